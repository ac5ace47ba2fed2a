/*
 * Renders a palette-indexed bitmap font and sprite set parsed from one packed byte array: load
 * fills the module, frame, rectangle, animation, palette and pixel tables, and drawText, drawCell
 * and drawFrameCells walk those tables down to drawSprite, which draws one module. A module's
 * image comes from the per-palette images array (filled by initCache with slot -1), from one of
 * three static slot rings shared by every instance, or from a fresh decode into the static buffer
 * px. Slot-ring images are evicted against a common byte budget. The text methods share static
 * textStart, textEnd, textWidth, textHeight and blockHeight, so layoutText narrows
 * textStart/textEnd before each drawText call and resets them afterwards. load must run before any
 * drawing, and initCache then decides how decoded images are kept.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Each instance holds one loaded font, while the static slot arrays and counters below are shared
 * by all instances, so binding a font to a slot reserves a key range inside a map that other fonts
 * may also use.
 */
public final class SpriteFont {

    /**
     * Starts with no built per-palette images and no slot binding, so drawSprite decodes modules
     * on demand until initCache is called.
     */
    public SpriteFont() {
        cacheValid = false;
        flSlot = -1;
    }

    // =========================================================================
    // CACHE SETUP
    // =========================================================================

    /**
     * Настроить кэш изображений.
     * slot == -128: ничего не делать; slot == -1: построить изображения для палитры
     * paletteIndex (или всех палитр, если paletteIndex < 0) и освободить пиксельные данные;
     * иначе привязать шрифт к общему слоту кэша slot.
     */
    public final void initCache(int slot, int paletteIndex) {
        // The value -128 leaves every cache setting as it is.
        if (slot == -128) {
            return;
        }
        // Slot -1 builds whole palettes into images. After that, stri and stris are dropped, so
        // decodePixels returns null, and any module missing from images can no longer be drawn.
        if (slot == -1) {
            if (paletteIndex < 0) {
                for (int p = 0; p < nPals; p++) {
                    buildImages(p, 0, -1, -1);
                }
            } else {
                buildImages(paletteIndex, 0, -1, -1);
            }
            releasePixelData();
            return;
        }
        // Binding to a different slot appends this font's key range to the slot map. For example,
        // with map size 120, 2 palettes and 50 modules, flashMarker becomes 120 and the size
        // becomes 220. Rebinding the same slot reserves nothing.
        if (slot != flSlot) {
            flashMarker = slotMapSize[slot];
            slotMapSize[slot] += nPals * nChars;
            flSlot = slot;
            // The map is rebuilt only when it is absent or too small. Cells of an already sized
            // ring are released first, because releaseImage looks keys up in the old map, which is
            // replaced just below.
            if (map[slot] == null || slotMapSize[slot] > map[slot].length) {
                if (slotCapacity[slot] > 0) {
                    for (int cell = 0; cell < slotCapacity[slot]; cell++) {
                        releaseImage(slot, cell);
                    }
                } else {
                    // The first use of a slot sizes its ring from CacheLimits.slotCapacities and
                    // marks every cell empty with key -1.
                    byte capacity = CacheLimits.slotCapacities[slot];
                    slotCapacity[slot] = capacity;
                    flashIdx[slot] = new int[capacity];
                    for (int cell = 0; cell < capacity; cell++) {
                        flashIdx[slot][cell] = -1;
                    }
                    flashImg[slot] = new Image[capacity];
                }
                slotCursor[slot] = 0;
                // Dropping the old map before System.gc lets its memory be reclaimed before the
                // larger map is allocated.
                map[slot] = null;
                System.gc();
                // Every key starts at -1, meaning no cached cell. Cell numbers are stored as
                // bytes, so they read back as non-negative only within 0..127.
                map[slot] = new byte[slotMapSize[slot]];
                for (int key = 0; key < slotMapSize[slot]; key++) {
                    map[slot][key] = -1;
                }
            }
        }
    }

    // =========================================================================
    // CACHE MAP
    // =========================================================================

    private static void releaseCurrentFrame(int slot) {
        // Frees the cell under the slot's ring cursor. drawSprite calls this before testing the
        // budget, so the cell about to be written is empty.
        releaseImage(slot, slotCursor[slot]);
    }

    /** Сдвинуть курсор слота по кругу. */
    private static void advanceFrame(int slot) {
        // Wraps to cell 0 after the last cell; for example, capacity 8 and cursor 7 give 0.
        // Capacity must be positive, or the modulo throws.
        slotCursor[slot] = (slotCursor[slot] + 1) % slotCapacity[slot];
    }

    /** Положить изображение в ячейку слота под курсором (null — очистить ячейку). */
    private static void storeImage(int slot, Image img, int key) {
        // Writes at the cursor without advancing it, since drawSprite advances afterwards.
        // Accounting counts two bytes per pixel, so a 12x16 image adds 384 to totalSize.
        int nextCell = slotCursor[slot];
        if (img != null) {
            flashImg[slot][nextCell] = img;
            flashIdx[slot][nextCell] = key;
            map[slot][key] = (byte) nextCell;
            nSize[slot]++;
            totalSize += img.getWidth() * img.getHeight() << 1;
            return;
        }
        // A null image clears both the key's mapping and the cell. The cell's old size is
        // subtracted only if the cell held an image.
        flashIdx[slot][nextCell] = -1;
        map[slot][key] = -1;
        if (flashImg[slot][nextCell] != null) {
            nSize[slot]--;
            totalSize -= flashImg[slot][nextCell].getWidth() * flashImg[slot][nextCell].getHeight() << 1;
            flashImg[slot][nextCell] = null;
        }
    }

    /** Пометить ячейку кэша как свободную (-1 в кэше и в карте). */
    private static void releaseImage(int slot, int index) {
        int key;
        // A negative key means the cell is already empty, so a second release has no effect.
        if ((key = flashIdx[slot][index]) >= 0) {
            flashIdx[slot][index] = -1;
            byte id;
            // The image is cleared at the cell the map names, which equals index while map and
            // flashIdx stay in step. The nSize check keeps the count from dropping below zero.
            if ((id = map[slot][key]) >= 0) {
                map[slot][key] = -1;
                if (nSize[slot] > 0 && flashImg[slot][id] != null) {
                    nSize[slot]--;
                    totalSize -= flashImg[slot][id].getWidth() * flashImg[slot][id].getHeight() << 1;
                    flashImg[slot][id] = null;
                }
            }
        }
    }

    /** Освободить закэшированные изображения палитры paletteIndex. */
    public final void releasePalette(int paletteIndex) {
        if (flSlot >= 0) {
            // This palette's keys are a run of nChars starting at flashMarker + paletteIndex *
            // nChars. For example, flashMarker 120, nChars 50 and palette 1 give keys 170..219.
            int start = flashMarker + paletteIndex * nChars;
            int end = start + nChars;
            int released = 0;
            // The scan stops after nChars releases or at the end of the ring. It leaves the cursor
            // on the last freed cell, so the next stored image reuses that cell.
            for (int cell = 0; released < nChars && cell < slotCapacity[flSlot]; cell++) {
                int key;
                if ((key = flashIdx[flSlot][cell]) >= start && key < end) {
                    releaseImage(flSlot, cell);
                    slotCursor[flSlot] = cell;
                    released++;
                }
            }
        }
        // The images built by buildImages for this palette are dropped too, and their bytes come
        // off totalSize. cacheValid is cleared even if other palettes are still built, so
        // drawSprite stops reading images until buildImages runs again.
        if (images != null && paletteIndex >= 0 && paletteIndex < images.length && images[paletteIndex] != null) {
            for (int i = 0; i < images[paletteIndex].length; i++) {
                if (images[paletteIndex][i] != null) {
                    totalSize -= images[paletteIndex][i].getWidth() * images[paletteIndex][i].getHeight() << 1;
                    images[paletteIndex][i] = null;
                }
            }
            images[paletteIndex] = null;
        }
        cacheValid = false;
    }

    // =========================================================================
    // LIFECYCLE
    // =========================================================================

    /** Освободить ресурсы */
    public final void dispose() {
        // Pixel data goes first, then every palette's cached images, so totalSize and the slot
        // rings lose this font's entries before its tables are dropped.
        releasePixelData();
        for (int i = 0; i < nPals; i++) {
            releasePalette(i);
        }
        images = null;
        pal = null;
        cw = null;
        ch = null;
        fmCnt = null;
        fmInd_B = null;
        fmInd_S = null;
        extRecs = null;
        sm_ext2 = null;
        sm_ext = null;
        smCondIdx = null;
        flash_b = null;
        frames = null;
        scriptFlags = null;
        flashBase = null;
        uiBytes = null;
        // Clearing the binding makes a later initCache on the same slot reserve a fresh key range.
        flSlot = -1;
        flashMarker = 0;
    }

    private void releasePixelData() {
        // Without stri and stris, decodePixels returns null, so only images built earlier can
        // still be drawn.
        stri = null;
        stris = null;
        GameScreen.collectGarbage();
    }

    private void buildImages(int paletteIndex, int startIndex, int endIndex, int fallbackPaletteIndex) {
        // An endIndex of -1 means the last module, and the range includes both ends.
        if (nChars == 0) {
            return;
        }

        if (endIndex == -1) {
            endIndex = nChars - 1;
        }

        // The outer array is sized from nPals, so this method must run after load has read the
        // palettes.
        if (images == null) {
            images = new Image[nPals][];
        }
        if (images[paletteIndex] == null) {
            images[paletteIndex] = new Image[nChars];
        }
        cacheValid = true;

        // With a fallback palette, image references are shared rather than decoded, so totalSize
        // does not grow for them.
        if (fallbackPaletteIndex >= 0) {
            for (int i = startIndex; i <= endIndex; i++) {
                images[paletteIndex][i] = images[fallbackPaletteIndex][i];
            }
        } else {
            // decodePixels reads curPal, so curPal is switched to the palette being built and
            // restored afterwards.
            int old = curPal;
            curPal = paletteIndex;
            for (int i = startIndex; i <= endIndex; i++) {
                if (images[paletteIndex][i] == null) {
                    int w = cw[i] & 0xFF;
                    int h = ch[i] & 0xFF;
                    int[] argb;
                    // Zero-size modules and failed decodes leave the entry null. Alpha is decided
                    // per image here, whereas drawSprite uses the font-wide hasAlpha.
                    if (w > 0 && h > 0 && (argb = decodePixels(i)) != null) {
                        boolean hasAlphaLocal = false;
                        int count = w * h;
                        for (int j = 0; j < count; j++) {
                            // Any pixel whose top byte is not 0xFF makes the image keep an alpha
                            // channel.
                            if ((argb[j] & 0xFF000000) != 0xFF000000) {
                                hasAlphaLocal = true;
                                break;
                            }
                        }
                        images[paletteIndex][i] = Image.createRGBImage(argb, w, h, hasAlphaLocal);
                        if (images[paletteIndex][i] != null) {
                            totalSize += count << 1;
                        }
                    }
                }
            }
            curPal = old;
        }
    }

    /** Байт 1 записи кадра frameIdx анимации animIndex. */
    public final int getCellHeight(int animIndex, int frameIdx) {
        // Animation frame records are five bytes each, and flashBase gives an animation's first
        // record. For example, flashBase 10 and frameIdx 2 read uiBytes[61].
        return uiBytes[(flashBase[animIndex] + frameIdx) * 5 + 1] & 0xFF;
    }

    /** Кол-во кадров анимации idx. */
    public final int getFrameFlags(int idx) {
        // Returns the stored byte unsigned, in 0..255.
        return scriptFlags[idx] & 0xFF;
    }

    // =========================================================================
    // INTERNAL FORMAT HELPERS
    // =========================================================================

    /** Индекс записи прямоугольника subIdx для кадра idx. */
    private int scByteIdx(int idx, int subIdx) {
        int base;
        // Frames below smCondMarker keep their start offset in the byte table, read unsigned, and
        // later frames keep it in the short table. For example, with smCondMarker 4, frame 6 reads
        // flash_b[2].
        if (idx < smCondMarker) {
            base = smCondIdx[idx] & 0xFF;
        } else {
            base = flash_b[idx - smCondMarker];
        }
        // Without EXTENDED, the offset indexes extRecs records directly. With it, the offset
        // indexes a table of record numbers, held as shorts when there are more than 255 records
        // and as unsigned bytes otherwise.
        if (!EXTENDED) {
            return base + subIdx;
        }
        if (extRecCnt > 255) {
            return sm_ext[base + subIdx];
        }
        return sm_ext2[base + subIdx] & 0xFF;
    }

    /** Смещение по X первого прямоугольника кадра idx (со знаком). */
    private int getGlyphOffset(int idx) {
        int scIdx = scByteIdx(idx, 0);
        // Each record is four bytes: signed X offset, signed Y offset, unsigned width and unsigned
        // height. Record n therefore starts at n*4.
        return extRecs[scIdx << 2];
    }

    /** Ширина первого прямоугольника кадра idx. */
    private int getGlyphWidth(int idx) {
        int scIdx = scByteIdx(idx, 0);
        return extRecs[(scIdx << 2) + 2] & 0xFF;
    }

    /** Высота первого прямоугольника кадра idx. */
    private int getGlyphHeight(int idx) {
        int scIdx = scByteIdx(idx, 0);
        return extRecs[(scIdx << 2) + 3] & 0xFF;
    }

    /** Индекс первой записи модуля кадра idx. */
    private int fmIndex(int idx) {
        // Uses the same split as scByteIdx: load kept offsets up to 255 as bytes and stored the
        // rest as shorts from fmMaxByteIdx on.
        if (idx < fmMaxByteIdx) {
            return fmInd_B[idx] & 0xFF;
        }
        return fmInd_S[idx - fmMaxByteIdx];
    }

    /** Младший байт индекса кадра для кадра frameIdx анимации animIndex. */
    public final int getCellX(int animIndex, int frameIdx) {
        // Only the low byte is returned. The upper bits of the frame number sit in bits 6-7 of
        // byte 4, as drawCell shows.
        int base = (flashBase[animIndex] + frameIdx) * 5;
        return uiBytes[base] & 0xFF;
    }

    /** Кол-во прямоугольников у кадра idx. */
    private int getAdvanceDelta(int idx) {
        // The count is the next frame's start offset minus this frame's, with the total
        // smCondLimit used after the last frame. For example, offsets 7 and 10 give 3 rectangles.
        int i0 = idx + 1;
        int v0;
        int v1;
        if (idx < smCondMarker) {
            v0 = smCondIdx[idx] & 0xFF;
            if (i0 < smCondMarker) {
                v1 = smCondIdx[i0] & 0xFF;
            } else if (i0 < fmBulkCnt) {
                // When idx is the last byte-table frame, the next offset is the first short-table
                // entry.
                v1 = flash_b[0];
            } else {
                v1 = smCondLimit;
            }
        } else {
            v0 = flash_b[idx - smCondMarker];
            if (i0 - smCondMarker < flash_b.length) {
                v1 = flash_b[i0 - smCondMarker];
            } else {
                v1 = smCondLimit;
            }
        }
        return v1 - v0;
    }

    /**
     * Прямоугольник subIdx кадра frameIdx анимации animIndex в out (x0, y0, x1, y1).
     * Возвращает false, если прямоугольника нет или он пустой.
     */
    public final boolean getCellBounds(short[] out, int animIndex, int frameIdx, boolean flipX, int subIdx) {
        // Rectangle data exists only when load found the rectangle flag in the frame sector.
        if (extRecs == null) {
            return false;
        }
        int cl = (flashBase[animIndex] + frameIdx) * 5;
        int fi = uiBytes[cl] & 0xFF;
        // Bits 6-7 of byte 4 become bits 8-9 of the frame number. For example, low byte 0x05 with
        // byte 4 equal to 0x40 gives frame 261.
        int scIdx = fi | ((uiBytes[cl + 4] & 0xC0) << 2);
        // subIdx must be below the frame's rectangle count.
        if (getAdvanceDelta(scIdx) < subIdx + 1) {
            return false;
        }
        int base = scByteIdx(scIdx, subIdx) << 2;
        byte wa = extRecs[base++];
        byte wb = extRecs[base++];
        int wc = extRecs[base++] & 0xFF;
        int wd = extRecs[base] & 0xFF;

        // Bytes 2 and 3 are the animation frame's signed offsets, which are added to the
        // rectangle's position.
        byte ma = uiBytes[cl + 2];
        byte mb = uiBytes[cl + 3];

        int x0 = wa + ma;
        int y0 = wb + mb;
        if (!flipX) {
            out[0] = (short) x0;
            out[2] = (short) (x0 + wc);
            out[1] = (short) y0;
            out[3] = (short) (y0 + wd);
        } else {
            // Mirroring negates and swaps the X edges, so out[0] stays the left edge. For example,
            // x0 3 and width 10 give -13..-3.
            out[0] = (short) (-(x0 + wc));
            out[2] = (short) (-x0);
            out[1] = (short) y0;
            out[3] = (short) (y0 + wd);
        }
        // out is filled even for an empty rectangle; the false result only tells the caller the
        // bounds have zero size.
        if (wc == 0 && wd == 0) {
            return false;
        }
        return true;
    }

    // =========================================================================
    // DRAWING
    // =========================================================================

    /**
     * Нарисовать кадр frameIdx анимации animIndex в точке (x, y) с
     * флагами отражения flags.
     */
    public final void drawCell(Graphics g, int animIndex, int frameIdx, int x, int y, int flags, int off2Add, int off3Add) {
        // The five-byte record holds the frame number's low byte, two signed offsets, and a flags
        // byte. That byte's top two bits extend the frame number and its low nibble holds flip
        // bits.
        int base = (flashBase[animIndex] + frameIdx) * 5;
        int fi = uiBytes[base] & 0xFF;
        int scIdx = fi | ((uiBytes[base + 4] & 0xC0) << 2);
        int o2, o3;
        // With a flip bit set, the frame offset is added instead of subtracted, so the offset
        // mirrors with the image. The net o2 and o3 are subtracted from x and y and also passed
        // down as frame adjustments.
        if ((flags & 1) != 0) {
            o2 = off2Add + uiBytes[base + 2];
        } else {
            o2 = off2Add - uiBytes[base + 2];
        }
        if ((flags & 2) != 0) {
            o3 = off3Add + uiBytes[base + 3];
        } else {
            o3 = off3Add - uiBytes[base + 3];
        }
        // XOR merges the caller's flips with the frame's own, so a frame flipped in the data and
        // flipped again by the caller draws unflipped.
        drawFrameCells(g, scIdx, x - o2, y - o3, flags ^ (uiBytes[base + 4] & 0x0F), o2, o3);
    }

    /** Нарисовать все модули кадра frameIdx в точке (x, y) с флагами отражения. */
    public final void drawFrameCells(Graphics g, int frameIdx, int x, int y, int cellFlags, int frameAdjX, int frameAdjY) {
        // The module count per frame is read unsigned, up to 255. frameAdjX and frameAdjY are only
        // passed down; the shown drawing code never uses them for placement.
        int nc = fmCnt[frameIdx] & 0xFF;
        for (int subCell = 0; subCell < nc; subCell++) {
            drawCellPart(g, frameIdx, subCell, x, y, cellFlags, frameAdjX, frameAdjY);
        }
    }

    /** Нарисовать модуль subCell кадра frameIdx. */
    private void drawCellPart(Graphics g, int frameIdx, int subCell, int x, int y, int cellFlags, int frameAdjX, int frameAdjY) {
        // fi is the frame's first module record, and subCell counts records from there.
        int fi = fmIndex(frameIdx);
        int off;
        short subX;
        short subY;
        int fq;
        if (isFrameBulkWord) {
            // 6 байт на запись, смещения — 16-битные со знаком
            off = (fi + subCell) * 6;
            // Offsets are little-endian, low byte first; for example, bytes 0xF6 0xFF give -10.
            subX = (short) ((frames[off + 1] & 0xFF) | ((frames[off + 2] & 0xFF) << 8));
            subY = (short) ((frames[off + 3] & 0xFF) | ((frames[off + 4] & 0xFF) << 8));
            fq = frames[off + 5] & 0xFF;
        } else {
            // Four-byte records hold the module number, signed X and Y bytes, and a flags byte.
            off = (fi + subCell) << 2;
            subX = frames[off + 1];
            subY = frames[off + 2];
            fq = frames[off + 3] & 0xFF;
        }
        // The top two flag bits extend the module number to ten bits, as they do for frames.
        int cellIdx = (frames[off] & 0xFF) | ((fq & 0xC0) << 2);
        // A flip mirrors the module's offset around the frame origin.
        int cellX = (cellFlags & 1) != 0 ? x - subX : x + subX;
        int cellY = (cellFlags & 2) != 0 ? y - subY : y + subY;

        // Флаг 0x10: запись ссылается на вложенный кадр
        if ((fq & 0x10) != 0) {
            // A nested frame inherits the combined flips and the same adjustments. A frame whose
            // records lead back to itself would recurse without end.
            drawFrameCells(g, cellIdx, cellX, cellY, cellFlags ^ (fq & 0x0F), frameAdjX, frameAdjY);
            return;
        }
        // When mirrored, the position names the module's far edge, so its width or height is
        // subtracted to get the top-left corner for drawing.
        if ((cellFlags & 1) != 0) {
            cellX -= cw[cellIdx] & 0xFF;
        }
        if ((cellFlags & 2) != 0) {
            cellY -= ch[cellIdx] & 0xFF;
        }
        drawSprite(g, cellIdx, cellX, cellY, cellFlags ^ (fq & 0x0F));
    }

    /** Нарисовать модуль cellIdx в точке (x, y) с флагами отражения. */
    public final void drawSprite(Graphics g, int cellIdx, int x, int y, int cellFlags) {
        int cellW = cw[cellIdx] & 0xFF;
        int cellH = ch[cellIdx] & 0xFF;
        if (cellW <= 0 || cellH <= 0) {
            return;
        }

        // Отсечение: пропускаем, если полностью вне области отсечения
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw2 = cx + g.getClipWidth();
        int ch2 = cy + g.getClipHeight();
        // Culls against the clip rectangle before any cache lookup or decoding is done.
        if (x >= cw2 || y >= ch2 || x + cellW < cx || y + cellH <= cy) {
            return;
        }

        boolean flipX = (cellFlags & 1) != 0;
        boolean flipY = (cellFlags & 2) != 0;

        Image img = null;
        int key = -1;
        // Lookup order is the per-palette images array while cacheValid is set, then the bound
        // slot's map, then a fresh decode.
        if (cacheValid && images[curPal] != null) {
            img = images[curPal][cellIdx];
        }
        if (!cacheValid || img == null) {
            // The budget estimate is two bytes per pixel, so a 16x16 module needs 512.
            int needSize = cellW * cellH << 1;
            if (flSlot >= 0) {
                // For example, flashMarker 0, nChars 100, curPal 2 and module 5 give key 205.
                key = flashMarker + curPal * nChars + cellIdx;
                if (map[flSlot][key] >= 0) {
                    img = flashImg[flSlot][map[flSlot][key]];
                }
            }
            if (img == null) {
                if (flSlot >= 0) {
                    // Освобождаем ячейки слотов, пока новое изображение не влезет в лимит
                    int sl = flSlot;
                    // Each pass frees the cell under the current slot's cursor and stops once the
                    // new image fits under CACHE_SIZE. Otherwise it advances the cursor while that
                    // slot still holds images, then switches to whichever of slots 0, 1 or 2 still
                    // has images. When none do, it gives up, and the image is created over budget.
                    while (true) {
                        releaseCurrentFrame(sl);
                        if (totalSize + needSize <= CACHE_SIZE) {
                            break;
                        }
                        if (nSize[sl] > 0) {
                            advanceFrame(sl);
                        } else if (sl != 0 && nSize[0] > 0) {
                            sl = 0;
                        } else if (sl != 1 && nSize[1] > 0) {
                            sl = 1;
                        } else if (sl != 2 && nSize[2] > 0) {
                            sl = 2;
                        } else {
                            break;
                        }
                    }
                }

                // Without a bound slot, the decoded image is drawn but not kept, so every draw
                // decodes again.
                int[] argb = decodePixels(cellIdx);
                if (argb == null) {
                    return;
                }
                // Uses the font-wide hasAlpha taken from the palettes, not a scan of this image.
                img = Image.createRGBImage(argb, cellW, cellH, hasAlpha);
                if (flSlot >= 0) {
                    storeImage(flSlot, img, key);
                    // The cursor moves past the new image, so the next eviction starts at the
                    // following cell.
                    advanceFrame(flSlot);
                }
            }
        }

        // Both flips together make a 180° rotation, and a vertical flip alone is drawn as a mirror
        // rotated 180°.
        if (flipX) {
            if (flipY) {
                g.drawRegion(img, 0, 0, cellW, cellH, Sprite.TRANS_ROT180, x, y, 0);
            } else {
                g.drawRegion(img, 0, 0, cellW, cellH, Sprite.TRANS_MIRROR, x, y, 0);
            }
        } else if (flipY) {
            g.drawRegion(img, 0, 0, cellW, cellH, Sprite.TRANS_MIRROR_ROT180, x, y, 0);
        } else {
            g.drawImage(img, x, y, 0);
        }
    }

    /** Декодировать пиксели модуля i в общий буфер ARGB. */
    private int[] decodePixels(int i) {
        // Returns null after releasePixelData, or before load has read any pixels.
        if (stri == null || stris == null) {
            return null;
        }

        int pw = cw[i] & 0xFF;
        int ph2 = ch[i] & 0xFF;
        // One static buffer serves every instance, so the returned array is overwritten by the
        // next decode and must be used first. A module's pixel count must fit PIXEL_BUFFER_SIZE.
        if (px == null) {
            px = new int[PIXEL_BUFFER_SIZE];
        }
        int[] argb = px;
        int[] palette = pal[curPal];
        if (palette == null) {
            return null;
        }

        // stris holds each module's start in stri, read back unsigned.
        int off = stris[i] & 0xFFFF;
        int k = 0;
        int total = pw * ph2;

        // Each branch writes pixels row by row until total is reached. A compression code that
        // matches no branch leaves the buffer as it was.
        if (compr == 0x64F0) {
            // Младшие биты — индекс цвета, старшие — длина повтора минус 1
            while (k < total) {
                int bv = stri[off++] & 0xFF;
                int colorVal = palette[bv & rleBits];
                // For example, with rleBits 15 and rleShift 4, byte 0x23 writes colour 3 three
                // times, because count-- >= 0 runs count + 1 times.
                int count = bv >> rleShift;
                while (count-- >= 0) {
                    argb[k++] = colorVal;
                }
            }
        } else if (compr == 0x27F1) {
            while (k < total) {
                int bv = stri[off++] & 0xFF;
                if (bv > 127) {
                    // RLE: следующий байт = цвет, bv - 128 = длина
                    int colorVal = palette[stri[off++] & 0xFF];
                    // For example, bytes 0x83 0x07 write colour 7 three times.
                    int count = bv - 128;
                    while (count-- > 0) {
                        argb[k++] = colorVal;
                    }
                } else {
                    // Bytes 0..127 are single pixels, and the byte itself is the palette index.
                    argb[k++] = palette[bv];
                }
            }
        } else if (compr == 0x56F2) {
            while (k < total) {
                int bv = stri[off++] & 0xFF;
                if (bv > 127) {
                    // Литералы: bv - 128 следующих байт = цвета
                    int count = bv - 128;
                    while (count-- > 0) {
                        argb[k++] = palette[stri[off++] & 0xFF];
                    }
                } else {
                    // RLE: следующий байт = цвет, bv = количество пикселей
                    int colorVal = palette[stri[off++] & 0xFF];
                    // For example, bytes 0x04 0x02 write colour 2 four times, while a literal run
                    // byte 0x82 is followed by two index bytes.
                    int count = bv;
                    while (count-- > 0) {
                        argb[k++] = colorVal;
                    }
                }
            }
        } else if (compr == 0x1600) {
            // 4 бита на пиксель: два пикселя в байте (старший нибл первый)
            while (k < total) {
                // Sign extension of the byte does not matter here, because both nibbles are
                // masked.
                argb[k++] = palette[stri[off] >> 4 & 0xF];
                argb[k++] = palette[stri[off] & 0xF];
                off++;
            }
        } else if (compr == 0x400) {
            // 2 бита на пиксель: 4 пикселя в байте
            while (k < total) {
                argb[k++] = palette[stri[off] >> 6 & 3];
                argb[k++] = palette[stri[off] >> 4 & 3];
                argb[k++] = palette[stri[off] >> 2 & 3];
                argb[k++] = palette[stri[off] & 3];
                off++;
            }
        } else if (compr == 0x200) {
            // 1 бит на пиксель: 8 пикселей в байте
            while (k < total) {
                argb[k++] = palette[stri[off] >> 7 & 1];
                argb[k++] = palette[stri[off] >> 6 & 1];
                argb[k++] = palette[stri[off] >> 5 & 1];
                argb[k++] = palette[stri[off] >> 4 & 1];
                argb[k++] = palette[stri[off] >> 3 & 1];
                argb[k++] = palette[stri[off] >> 2 & 1];
                argb[k++] = palette[stri[off] >> 1 & 1];
                argb[k++] = palette[stri[off] & 1];
                off++;
            }
        } else if (compr == 0x5602) {
            // Без сжатия: один байт = один индекс палитры
            while (k < total) {
                argb[k++] = palette[stri[off++] & 0xFF];
            }
        }

        return argb;
    }

    // =========================================================================
    // TEXT LAYOUT
    // =========================================================================

    /** Измерить текст без рисования — результат в textWidth/textHeight. */
    public final void measureText(String text) {
        // Glyph 0 supplies the width of a space and the height of every line.
        int baseH = getGlyphHeight(0);
        int baseW = getGlyphWidth(0);
        textWidth = 0;
        textHeight = baseH;
        int curWidth = 0;
        // Only text[textStart, textEnd) is measured when layoutText has narrowed the range.
        int start = textStart >= 0 ? textStart : 0;
        int end = textEnd >= 0 ? textEnd : text.length();

        for (int i = start; i < end; i++) {
            int charCode = text.charAt(i);
            if (charCode == 32) {
                curWidth += charSpacing + baseW;
            } else if (charCode == '|') {
                if (curWidth > textWidth) {
                    textWidth = curWidth;
                }
                curWidth = 0;
                textHeight += lineSpacing + baseH;
            } else if (charCode == '^') {
                // The palette digit after '^' takes no width.
                i++; // пропустить код палитры
            } else {
                int glyphIdx = charCode;
                // Characters map to glyph numbers. Two code points are special-cased. Cyrillic is
                // folded to upper case and offset so that 'А' (1040) is glyph 98. Code points from
                // 191 fold 224..255 down by 32 and start at glyph 65. ASCII folds a-z to upper
                // case and subtracts 32, so 'a' and 'A' are both glyph 33.
                if (glyphIdx == 161) {
                    glyphIdx = 64;
                } else if (glyphIdx == 174) {
                    glyphIdx = 130;
                } else if (glyphIdx >= 1040) {
                    // кириллица: строчные → прописные
                    if (glyphIdx >= 1072 && glyphIdx <= 1103) {
                        glyphIdx -= 32;
                    }
                    glyphIdx = glyphIdx - 1040 + 98;
                } else if (glyphIdx >= 191) {
                    if (glyphIdx >= 224 && glyphIdx <= 255) {
                        glyphIdx -= 32;
                    }
                    glyphIdx = glyphIdx - 191 + 65;
                } else if (glyphIdx > 32) {
                    // строчные a-z → прописные
                    if (glyphIdx >= 97 && glyphIdx <= 122) {
                        glyphIdx -= 32;
                    }
                    glyphIdx -= 32;
                }

                // The advance is spacing plus the glyph's first rectangle width plus its signed X
                // offset.
                curWidth += charSpacing + getGlyphWidth(glyphIdx) + getGlyphOffset(glyphIdx);
            }
        }
        if (curWidth > textWidth) {
            textWidth = curWidth;
        }
    }

    /** Нарисовать текст в точке (x, y) с выравниванием align. */
    public final void drawText(Graphics g, String text, int x, int y, int align) {
        int adjY;
        if (isFrameBulkWord) {
            // The pen's Y is shifted by the Y offset of the very first module record, read in the
            // same width that drawCellPart uses.
            adjY = y - ((frames[3] & 0xFF) | ((frames[4] & 0xFF) << 8));
        } else {
            adjY = y - frames[2];
        }

        // Measurement runs only when an alignment needs the size. Right wins over horizontal
        // centre and bottom over vertical centre; for example, width 60 centred moves x left by
        // 30.
        if ((align & 0x2B) != 0) { // HCENTER(1) | VCENTER(2) | RIGHT(8) | BOTTOM(32)
            measureText(text);
            if ((align & 8) != 0) {
                x -= textWidth;
            } else if ((align & 1) != 0) {
                x -= textWidth >> 1;
            }
            if ((align & 32) != 0) {
                adjY -= textHeight;
            } else if ((align & 2) != 0) {
                adjY -= textHeight >> 1;
            }
        }

        int curX = x, curY = adjY;
        // '^' codes change curPal for the rest of this call, and the saved palette is restored at
        // the end.
        int saved = curPal;
        int start = textStart >= 0 ? textStart : 0;
        int end = textEnd >= 0 ? textEnd : text.length();

        int spaceW = getGlyphWidth(0);
        int lineH = getGlyphHeight(0);
        for (int i = start; i < end; i++) {
            int c = text.charAt(i);
            if (c == 32) {
                curX += charSpacing + spaceW;
            } else if (c == '|') {
                // Перенос строки
                curX = x;
                curY += lineSpacing + lineH;
            } else if (c == '^') {
                // Управляющий код палитры
                i++;
                // The next character is a digit giving the palette, so '^2' selects palette 2.
                curPal = text.charAt(i) - '0';
            } else {
                int idx = c;
                if (idx == 161) {
                    idx = 64;
                } else if (idx == 174) {
                    idx = 130;
                } else if (idx >= 1040) {
                    if (idx >= 1072 && idx <= 1103) {
                        idx -= 32;
                    }
                    idx = idx - 1040 + 98;
                } else if (idx >= 191) {
                    if (idx >= 224 && idx <= 255) {
                        idx -= 32;
                    }
                    idx = idx - 191 + 65;
                } else if (idx > 32) {
                    if (idx >= 97 && idx <= 122) {
                        idx -= 32;
                    }
                    idx -= 32;
                }

                // Each glyph is drawn as frame idx with no flips, its top-left corner at the pen
                // position.
                drawFrameCells(g, idx, curX, curY, 0, 0, 0);
                curX += charSpacing + getGlyphWidth(idx) + getGlyphOffset(idx);
            }
        }
        curPal = saved;
    }

    /**
     * Разбить текст на строки шириной maxWidth и (при mode == 0) нарисовать.
     * Возвращает кол-во строк при mode == 2, иначе высоту блока.
     */
    private int layoutText(Graphics g, String text, int x, int y, int maxWidth, int align, int mode) {
        // Wrapping works on running widths. At each space, the width so far and the space's index
        // are recorded. When a glyph pushes the line past maxWidth, the line breaks at the last
        // recorded space and the width after that space carries to the new line.
        int lineCount = 0;
        int max = text.length();
        // At most 150 lines fit in lineEnds.
        int[] lineEnds = new int[150];
        int line = 0;
        int lastSpaceWidth = 0;
        int spaceW = getGlyphWidth(0);
        int glyphH = getGlyphHeight(0);
        int clipY = g.getClipY();
        int clipBottom = clipY + g.getClipHeight();
        for (int i = 0; i < max; i++) {
            int c = text.charAt(i);
            if (c == 32) {
                // lastSpaceWidth keeps the width before this space, so line - lastSpaceWidth -
                // charSpacing is the width of the words after it.
                lastSpaceWidth = line;
                lineEnds[lineCount] = i;
                line += charSpacing + spaceW;
            } else if (c == '|') {
                line = 0;
                lastSpaceWidth = 0;
                // An explicit '|' ends the line at its own index and resets both widths.
                lineEnds[lineCount++] = i;
            } else if (c == '^') {
                i++;
            } else {
                int idx = c;
                if (idx == 161) {
                    idx = 64;
                } else if (idx == 174) {
                    idx = 130;
                } else if (idx >= 1040) {
                    if (idx >= 1072 && idx <= 1103) {
                        idx -= 32;
                    }
                    idx = idx - 1040 + 98;
                } else if (idx >= 191) {
                    if (idx >= 224 && idx <= 255) {
                        idx -= 32;
                    }
                    idx = idx - 191 + 65;
                } else if (idx > 32) {
                    if (idx >= 97 && idx <= 122) {
                        idx -= 32;
                    }
                    idx -= 32;
                }

                // For example, with maxWidth 50, a space at width 30 and a glyph taking the line
                // to 54, the new line starts at 54 - 30 - charSpacing and the break index stays at
                // the space.
                if ((line += charSpacing + getGlyphWidth(idx) + getGlyphOffset(idx)) > maxWidth) {
                    line = line - lastSpaceWidth - charSpacing;
                    lastSpaceWidth = 0;
                    lineCount++;
                }
            }
        }

        // The last line ends at the end of the string.
        lineEnds[lineCount++] = max;
        int lineStep = lineSpacing + glyphH;
        // Height is lineCount steps minus the trailing spacing; 3 lines of height 8 with spacing 2
        // give 28. blockHeight keeps this value for callers.
        int totalHeight = lineStep * lineCount - lineSpacing;
        // A line is drawn only when its top is below clipY - lineStep and above the clip bottom.
        int minY = clipY - lineStep;
        blockHeight = totalHeight;
        if (mode == 0) {
            if ((align & 2) != 0) {
                y -= totalHeight >> 1;
            } else if ((align & 32) != 0) {
                y -= totalHeight;
            }

            int lineY = y;
            for (int i = 0; i < lineCount; i++) {
                // Each line is drawn through drawText by narrowing the static textStart/textEnd.
                // The start is one past the previous break, so the space or '|' there is skipped.
                textStart = i > 0 ? lineEnds[i - 1] + 1 : 0;
                textEnd = lineEnds[i];
                // Рисуем только строки, попадающие в область отсечения
                if (lineY > minY && lineY < clipBottom) {
                    // The vertical centre and bottom bits are dropped and 16 is set, because y was
                    // already adjusted here. The horizontal bits stay, so drawText aligns each
                    // line on its own.
                    drawText(g, text, x, y + i * lineStep, align & 13 | 16);
                }
                lineY += lineStep;
            }

            // The range is reset so later measureText or drawText calls cover whole strings.
            textStart = -1;
            textEnd = -1;
        }

        // Mode 2 returns the line count. Other modes return the height, and only mode 0 draws.
        if (mode == 2) {
            return lineCount;
        }
        return totalHeight;
    }

    public final void drawWrapped(Graphics g, String str, int x, int y, int width, int align) {
        // Mode 0 lays out and draws. The result is discarded, but blockHeight still holds the
        // block's height.
        layoutText(g, str, x, y, width, align, 0);
    }

    // =========================================================================
    // LOADING
    // =========================================================================

    /** Загрузить шрифт из сырого байтового массива по смещению */
    public final void load(byte[] data, int off) {
        try {
            int p = off;
            // Values are read little-endian, with p advancing past each field in file order, so
            // the sectors must be read in exactly this sequence.
            GameScreen.collectGarbage();

            p++; // пропустить два байта заголовка
            p++;

            // Флаги формата
            int flags = (data[p++] & 0xFF)
                    | ((data[p++] & 0xFF) << 8)
                    | ((data[p++] & 0xFF) << 16)
                    | ((data[p++] & 0xFF) << 24);

            EXTENDED = (flags & 0x20000000) != 0;

            // [СЕКТОР 1] Размеры модулей
            if ((flags & 0x01) != 0) {
                // Each module contributes a width byte followed by a height byte.
                nChars = (data[p++] & 0xFF) | ((data[p++] & 0xFF) << 8);
                if (nChars > 0) {
                    cw = new byte[nChars];
                    ch = new byte[nChars];
                    for (int i = 0; i < nChars; i++) {
                        cw[i] = data[p++];
                        ch[i] = data[p++];
                    }
                }
            }

            // [СЕКТОР 2] Кадры
            if ((flags & 0x100) != 0) {

                int nf = (data[p++] & 0xFF) | ((data[p++] & 0xFF) << 8);
                if (nf > 0) {
                    // Flag 0x400 selects six-byte module records; otherwise records are four
                    // bytes.
                    isFrameBulkWord = (flags & 0x400) != 0;
                    if (isFrameBulkWord) {
                        frames = new byte[nf * 6];
                    } else {
                        frames = new byte[nf * 4];
                    }
                    System.arraycopy(data, p, frames, 0, frames.length);
                    p += frames.length;
                }

                // Per-frame module counts become running start offsets. For example, counts 200
                // and 100 give offsets 0, 200 and 300, so frame 2 is the first above 255 and
                // fmMaxByteIdx becomes 2.
                fmBulkCnt = (data[p++] & 0xFF) | ((data[p++] & 0xFF) << 8);
                fmMaxByteIdx = -1;

                if (fmBulkCnt > 0) {
                    fmCnt = new byte[fmBulkCnt];
                    short[] tmp = new short[fmBulkCnt];
                    int acc = 0;
                    // Without flag 0x800, each count is followed by a byte that is skipped.
                    int hasPadding = ((flags & 0x800) == 0) ? 1 : 0;

                    for (int i = 0; i < fmBulkCnt; i++) {
                        fmCnt[i] = data[p++];
                        if (hasPadding != 0) {
                            p++;
                        }

                        tmp[i] = (short) acc;
                        acc += fmCnt[i];

                        if (fmMaxByteIdx == -1 && tmp[i] > 255) {
                            fmMaxByteIdx = i;
                        }
                    }

                    // Смещения до 255 хранятся байтами, остальные — short
                    if (fmMaxByteIdx != -1) {
                        // Only offsets before the first one above 255 go into the byte table. From
                        // there on, every offset goes to the short table, even those that would
                        // fit a byte.
                        fmInd_B = new byte[fmMaxByteIdx];
                        for (int i = 0; i < fmMaxByteIdx; i++) {
                            fmInd_B[i] = (byte) tmp[i];
                        }

                        if (fmMaxByteIdx < fmBulkCnt) {
                            fmInd_S = new short[fmBulkCnt - fmMaxByteIdx];
                            System.arraycopy(tmp, fmMaxByteIdx, fmInd_S, 0, fmInd_S.length);
                        }
                    } else {
                        fmInd_S = null;
                        fmInd_B = new byte[fmBulkCnt];
                        for (int i = 0; i < fmBulkCnt; i++) {
                            fmInd_B[i] = (byte) tmp[i];
                        }
                        // When every offset fits a byte, the boundary is placed past the last
                        // frame, so fmIndex never reaches fmInd_S.
                        fmMaxByteIdx = fmBulkCnt;
                    }

                    // Flag 0x8000 adds rectangle data. It holds the record list, then one count
                    // byte per frame, turned into running offsets with the same byte/short split
                    // and with smCondLimit as the total.
                    if ((flags & 0x8000) != 0) {
                        smCondMarker = -1;

                        extRecCnt = (short) ((data[p++] & 0xFF) | ((data[p++] & 0xFF) << 8));
                        if (extRecCnt > 0) {
                            int extRecSz = extRecCnt * 4;
                            extRecs = new byte[extRecSz];
                            System.arraycopy(data, p, extRecs, 0, extRecSz);
                            p += extRecSz;
                        }

                        short[] tmpSm = new short[fmBulkCnt];
                        int accSm = 0;

                        for (int i = 0; i < fmBulkCnt; i++) {
                            tmpSm[i] = (short) accSm;
                            accSm += data[p++] & 0xFF;
                            if (smCondMarker == -1 && tmpSm[i] > 255) {
                                smCondMarker = i;
                            }
                        }
                        smCondLimit = accSm;

                        if (smCondMarker != -1) {
                            smCondIdx = new byte[smCondMarker];
                            for (int i = 0; i < smCondMarker; i++) {
                                smCondIdx[i] = (byte) tmpSm[i];
                            }
                            if (smCondMarker < fmBulkCnt) {
                                flash_b = new short[fmBulkCnt - smCondMarker];
                                System.arraycopy(tmpSm, smCondMarker, flash_b, 0, flash_b.length);
                            }
                        } else {
                            flash_b = null;
                            smCondIdx = new byte[fmBulkCnt];
                            for (int i = 0; i < fmBulkCnt; i++) {
                                smCondIdx[i] = (byte) tmpSm[i];
                            }
                            smCondMarker = fmBulkCnt;
                        }

                        // With EXTENDED, each of the smCondLimit references is a two-byte record
                        // number. It is kept as a short only when there are more than 255 records.
                        if (EXTENDED) {
                            if (extRecCnt > 255) {
                                sm_ext = new short[smCondLimit];
                                for (int i = 0; i < smCondLimit; i++) {
                                    int lo = data[p++] & 0xFF;
                                    int hi = data[p++] & 0xFF;
                                    sm_ext[i] = (short) (lo | (hi << 8));
                                }
                            } else {
                                sm_ext2 = new byte[smCondLimit];
                                for (int i = 0; i < smCondLimit; i++) {
                                    sm_ext2[i] = (byte) (data[p++] & 0xFF);
                                    p++; // старший байт не используется
                                }
                            }
                        }
                    }
                }
            }

            // [СЕКТОР 3] Анимации
            if ((flags & 0x10000) != 0) {
                // Animation frame records are five bytes each and are copied as one block.
                int nu = (data[p++] & 0xFF) | ((data[p++] & 0xFF) << 8);
                if (nu > 0) {
                    uiBytes = new byte[nu * 5];
                    System.arraycopy(data, p, uiBytes, 0, uiBytes.length);
                    p += uiBytes.length;
                }

                int nh = (data[p++] & 0xFF) | ((data[p++] & 0xFF) << 8);
                if (nh > 0) {
                    scriptFlags = new byte[nh];
                    flashBase = new short[nh];
                    // Without flag 0x80000, a skipped byte follows each per-animation byte, before
                    // the two-byte first-frame index.
                    int hasPadding2 = ((flags & 0x80000) == 0) ? 1 : 0;
                    for (int i = 0; i < nh; i++) {
                        scriptFlags[i] = data[p++];
                        if (hasPadding2 != 0) {
                            p++;
                        }
                        flashBase[i] = (short) ((data[p++] & 0xFF) | ((data[p++] & 0xFF) << 8));
                    }
                }
            }

            // A font without modules stops here, leaving palettes and pixels unread.
            if (nChars <= 0) {
                GameScreen.collectGarbage();
                return;
            }

            // [СЕКТОР 4] Палитры
            short pm = (short) ((data[p++] & 0xFF) | ((data[p++] & 0xFF) << 8));
            // A palette length byte of 0 means 256 entries, and every palette has the same length.
            nPals = data[p++] & 0xFF;
            int count = data[p++] & 0xFF;
            if (count == 0) {
                count = 256;
            }
            pal = new int[nPals][];

            for (int i = 0; i < nPals; i++) {
                pal[i] = new int[count];
                // Entries are decoded according to the format code pm; an unmatched code leaves
                // the palette filled with zeros. hasAlpha becomes true if any entry of any palette
                // is not fully opaque.
                if (pm == (short) 0x8888) {
                    // ARGB 8888
                    for (int j = 0; j < count; j++) {
                        int rgba = (data[p++] & 0xFF) | ((data[p++] & 0xFF) << 8)
                                | ((data[p++] & 0xFF) << 16) | ((data[p++] & 0xFF) << 24);
                        if ((rgba & 0xFF000000) != 0xFF000000) {
                            hasAlpha = true;
                        }
                        pal[i][j] = rgba;
                    }
                } else if (pm == 0x4444) {
                    // ARGB 4444
                    for (int j = 0; j < count; j++) {
                        int v16 = (data[p++] & 0xFF) | ((data[p++] & 0xFF) << 8);
                        if ((v16 & 0xF000) != 0xF000) {
                            hasAlpha = true;
                        }
                        // Each 4-bit channel is repeated into both nibbles of its byte, so 0xF0A5
                        // becomes 0xFF00AA55.
                        pal[i][j] = ((v16 & 0xF000) << 16) | ((v16 & 0xF000) << 12)
                                | ((v16 & 0x0F00) << 12) | ((v16 & 0x0F00) << 8)
                                | ((v16 & 0x00F0) << 8) | ((v16 & 0x00F0) << 4)
                                | ((v16 & 0x000F) << 4) | (v16 & 0x000F);
                    }
                } else if (pm == 0x5515) {
                    // ARGB 1555
                    for (int j = 0; j < count; j++) {
                        int v16 = (data[p++] & 0xFF) | ((data[p++] & 0xFF) << 8);
                        int ar = 0xFF000000;
                        if ((v16 & 0x8000) != 0x8000) {
                            ar = 0;
                            hasAlpha = true;
                        }
                        // Five-bit channels are shifted into the top of each byte, so their low
                        // three bits stay zero.
                        pal[i][j] = ar | ((v16 & 0x7C00) << 9) | ((v16 & 0x03E0) << 6) | ((v16 & 0x001F) << 3);
                    }
                } else if (pm == 0x6505) {
                    // RGB 565, цвет 0xF81F прозрачный
                    for (int j = 0; j < count; j++) {
                        int v16 = (data[p++] & 0xFF) | ((data[p++] & 0xFF) << 8);
                        int ar = 0xFF000000;
                        if (v16 == 0xF81F) {
                            ar = 0;
                            hasAlpha = true;
                        }
                        // Red and blue keep 5 bits and green keeps 6, each shifted into the top of
                        // its byte.
                        pal[i][j] = ar | ((v16 & 0xF800) << 8) | ((v16 & 0x07E0) << 5) | ((v16 & 0x001F) << 3);
                    }
                }
            }

            // [СЕКТОР 5] Тип сжатия пикселей
            compr = (short) ((data[p++] & 0xFF) | ((data[p++] & 0xFF) << 8));
            // For this code, the colour index takes as many low bits as the palette length needs.
            // For example, 16 entries give rleBits 15 and rleShift 4, leaving four bits for the
            // run length.
            if (compr == 0x64F0) {
                int tmpCount = count - 1;
                rleBits = 1;
                rleShift = 0;
                while (tmpCount != 0) {
                    tmpCount >>= 1;
                    rleBits <<= 1;
                    rleShift++;
                }
                rleBits--;
            }

            // [СЕКТОР 6] Пиксели
            if (nChars > 0) {
                // Two passes run over the same length-prefixed blocks. The first totals the
                // lengths and records each start offset, and the second copies the blocks into one
                // exactly sized stri.
                stris = new short[nChars];
                int totalLen = 0;
                int off2 = p;
                for (int i = 0; i < nChars; i++) {
                    int ll = (data[off2++] & 0xFF) | ((data[off2++] & 0xFF) << 8);
                    stris[i] = (short) totalLen;
                    off2 += ll;
                    totalLen += ll;
                }
                stri = new byte[totalLen];
                for (int i = 0; i < nChars; i++) {
                    int ll = (data[p++] & 0xFF) | ((data[p++] & 0xFF) << 8);
                    System.arraycopy(data, p, stri, stris[i] & 0xFFFF, ll);
                    p += ll;
                }
            }

            GameScreen.collectGarbage();
        } catch (Exception e) {
            // Any failure, including reading past the end of data, surfaces as a RuntimeException
            // carrying the original exception's text.
            throw new RuntimeException("SpriteFont.load: " + e.toString());
        }
    }

    // ============ ПОЛЯ ============
    public static int[] px;              // общий рабочий буфер пикселей

    public boolean isFrameBulkWord;      // записи кадров по 6 байт (иначе по 4)
    public int nChars;                   // кол-во модулей
    public byte[] cw;                    // ширины модулей
    public byte[] ch;                    // высоты модулей
    public int fmBulkCnt;                // кол-во кадров
    public byte[] fmCnt;                 // кол-во модулей в кадре
    public byte[] fmInd_B;               // смещения модулей кадра, байтовая часть
    public int fmMaxByteIdx;             // граница байтовой части
    public short[] fmInd_S;              // смещения модулей кадра, продолжение
    public byte[] extRecs;               // прямоугольники, 4 байта на запись
    public int extRecCnt;                // кол-во прямоугольников
    public int smCondLimit;              // общее кол-во ссылок на прямоугольники
    public byte[] sm_ext2;               // индексы прямоугольников (байты)
    public short[] sm_ext;               // индексы прямоугольников (short)
    public byte[] smCondIdx;             // смещения прямоугольников кадра, байтовая часть
    public int smCondMarker;             // граница байтовой части
    public short[] flash_b;              // смещения прямоугольников кадра, продолжение
    public byte[] frames;                // записи модулей кадров
    public byte[] scriptFlags;           // кол-во кадров в анимации
    public short[] flashBase;            // первый кадр анимации
    public byte[] uiBytes;               // кадры анимаций, 5 байт на запись
    public int[][] pal;                  // палитры
    public int nPals;                    // кол-во палитр
    public int curPal;                   // текущий индекс палитры
    public boolean hasAlpha;             // в палитрах есть прозрачность
    public short compr;                  // тип сжатия пикселей
    public int rleBits;                  // маска индекса цвета
    public int rleShift;                 // сдвиг длины повтора
    public byte[] stri;                  // сжатые пиксели всех модулей
    public short[] stris;                // смещения пикселей модулей в stri
    public Image[][] images;             // готовые изображения [палитра][модуль]
    public boolean EXTENDED;             // индексы прямоугольников через таблицу
    /**
     * Set by buildImages and cleared by releasePalette; drawSprite reads images only while it is
     * set.
     */
    public boolean cacheValid;
    private int flSlot;                  // слот общего кэша (-1 — нет)
    private int flashMarker;             // начало ключей шрифта в карте слота

    private static final int MAX_SLOTS = 3;              // кол-во слотов кэша
    /**
     * Compared with totalSize in drawSprite's eviction loop.
     */
    private static final int CACHE_SIZE = 400 * 1024;    // лимит памяти кэша изображений
    /**
     * Pixel count of px; a module's width times height must fit within it.
     */
    private static final int PIXEL_BUFFER_SIZE = 20480;  // размер буфера пикселей

    public static int[] slotCursor = new int[MAX_SLOTS];       // текущая ячейка слота
    public static int[] slotCapacity = new int[MAX_SLOTS];     // кол-во ячеек слота
    public static int[][] flashIdx = new int[MAX_SLOTS][];     // ключ изображения в ячейке
    public static Image[][] flashImg = new Image[MAX_SLOTS][]; // изображения ячеек
    /**
     * Keys handed out so far; each initCache binding to a new slot appends nPals * nChars.
     */
    public static int[] slotMapSize = new int[MAX_SLOTS];      // занятый размер карты слота
    public static byte[][] map = new byte[MAX_SLOTS][];        // ключ → ячейка
    /**
     * Images held in the slot; drawSprite's eviction loop moves on from a slot once this reaches
     * zero.
     */
    public static byte[] nSize = new byte[MAX_SLOTS];          // кол-во занятых ячеек
    public static int totalSize = 0;                           // память изображений в байтах

    /**
     * Set by measureText and shared by all instances.
     */
    public static int textWidth;
    public static int textHeight;
    /**
     * Height of the last block laid out by layoutText.
     */
    public static int blockHeight;
    /**
     * Extra pixels added to every line step and every character advance.
     */
    public int lineSpacing = 0;
    public int charSpacing = 0;

    // Отрицательное значение — граница не задана.
    public static int textStart = -1;
    public static int textEnd = -1;
}
