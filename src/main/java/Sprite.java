/*
 * Loads one sprite sheet from a packed byte array and draws its frames, cells and text glyphs onto
 * a Graphics target. load parses frame sizes, tile and cell tables, animation records, palettes
 * and packed pixel bytes. decodePixels expands a frame's bytes into a shared buffer of 16-bit
 * colors, which is then copied into the per-sprite decodedCache or into one of three static slot
 * caches that all sprites share under one byte budget. drawTile looks frames up through cacheSet
 * and cacheBase, so setCacheSet with a set from 0 to 2 must run after load and before drawing any
 * frame not held in decodedCache. Drawing runs drawFrameTransformed, drawFrame, drawCellTile,
 * drawTile, and the text methods map characters to glyph cells drawn through drawFrame.
 */
import javax.microedition.lcdui.Graphics;

public final class Sprite {
   public int frameCount;
   public byte[] frameWidths;
   public byte[] frameHeights;
   public int cellCount;
   /**
    * Number of tile parts in each cell; drawFrame draws that many tiles for a cell.
    */
   public byte[] cellSizes;
   /**
    * Start of each cell's tiles in tileRecords, kept as an unsigned byte for cells below
    * cellOffsetSplit and in cellOffsetsHigh from that cell on; getCellOffset picks the right
    * array.
    */
   public byte[] cellOffsetsLow;
   public int cellOffsetSplit;
   public short[] cellOffsetsHigh;
   /**
    * Four bytes per entry: signed left, signed top, unsigned width, unsigned height.
    */
   public byte[] cellData;
   public int cellDataCount;
   public int subcellEnd;
   /**
    * Used only when hasExtendedCells is set: maps a cell's subcell position to a cellData entry,
    * in bytes when cellDataCount is at most 255 and in shorts otherwise.
    */
   public byte[] subcellIndexLow;
   public short[] subcellIndexHigh;
   /**
    * First subcell of each cell, split between a byte array and a short array at subcellStartSplit
    * in the same way as the cell offsets.
    */
   public byte[] subcellStartLow;
   public int subcellStartSplit;
   public short[] subcellStartHigh;
   /**
    * Two bits per tile, four tiles per byte, lowest bits first.
    */
   public byte[] tileFlags;
   /**
    * Three bytes per tile: target frame index, signed x step, signed y step.
    */
   public byte[] tileRecords;
   public byte[] frameTileCounts;
   /**
    * Index of each animation's first five-byte record in frameRecords.
    */
   public short[] frameIndex;
   /**
    * Five bytes per record: low eight cell bits, tile group, signed x offset, signed y offset, and
    * a byte whose top two bits are cell bits 8 and 9 and whose low four bits are a transform.
    */
   public byte[] frameRecords;
   public short[][] paletteTables;
   public int paletteCount;
   public int currentPalette;
   public boolean hasTransparency;
   public short packMode;
   public int indexMask;
   public int indexShift;
   public byte[] pixelData;
   /**
    * Start of each frame's packed bytes in pixelData, read as an unsigned 16-bit value.
    */
   public short[] pixelOffsets;
   /**
    * Indexed by palette, then frame; a frame stored here stays decoded and is drawn without using
    * the slot caches.
    */
   public short[][][] decodedCache;
   /**
    * Shared by every sprite: decodePixels writes into it and returns it, so callers copy the
    * pixels before the next decode.
    */
   public static short[] pixelBuffer;
   public boolean hasExtendedCells;
   public boolean cacheValid;
   /**
    * One bit per frame, bit frame & 7 of byte frame >> 3; a set bit marks a frame to be kept in
    * decodedCache.
    */
   public byte[] dirtyBits;
   /**
    * Slot cache set this sprite uses, or -1 before setCacheSet picks one.
    */
   private int cacheSet;
   /**
    * First entry of this sprite in its set's entry table; entry numbers are cacheBase + palette *
    * frameCount + frame.
    */
   private int cacheBase;
   private boolean pixelsCompacted;
   /**
    * Per set, the ring position of the next slot to release or fill.
    */
   public static int[] cacheCursor = new int[3];
   public static int[] cacheSlots = new int[3];
   /**
    * Per set, the entry held by each slot, or -1 for an empty slot.
    */
   public static int[][] slotToEntry = new int[3][];
   public static short[][][] cachedSlotData = new short[3][][];
   public static int[] cacheSize = new int[3];
   /**
    * Per set, the slot holding each entry, or -1 when the entry is not cached; stored as bytes, so
    * slot numbers stay within byte range.
    */
   public static byte[][] entryToSlot = new byte[3][];
   public static byte[] cachedEntryCount = new byte[3];
   /**
    * Bytes held by all slot caches and decodedCache arrays together, counted as two bytes per
    * pixel.
    */
   public static int totalCacheBytes = 0;
   /**
    * Results of measureText, read by drawText for anchoring.
    */
   public static int textWidth;
   public static int textHeight;
   /**
    * Height of the last text block laid out by layoutText.
    */
   public static int blockHeight;
   public int lineGap = 0;
   public int charSpacing = 0;
   /**
    * When non-negative, textStart and textEnd limit measureText and drawText to that character
    * window; layoutText sets them per line and resets them to -1.
    */
   public static int textStart = -1;
   public static int textEnd = -1;

   public Sprite() {
      this.cacheValid = false;
      this.cacheSet = -1;
   }

   /**
    * Three cases by set: -128 only performs the one-time decoding of marked frames, -1 decodes
    * every frame into decodedCache and then drops the packed data, and any other value reserves
    * slot cache entries in that set.
    */
   public final void setCacheSet(int set, int palette) {
      // Frames marked in dirtyBits are decoded into decodedCache, for one palette or for every
      // palette when palette is negative. This must happen before compactPixels, which removes
      // their packed bytes. This runs once per loaded pixel data.
      if(this.dirtyBits != null && this.pixelData != null && !this.pixelsCompacted) {
         for(int frame = 0; frame < this.frameCount; ++frame) {
            if((this.dirtyBits[frame >> 3] & 1 << (frame & 7)) != 0) {
               if(palette < 0) {
                  for(int p = 0; p < this.paletteCount; ++p) {
                     this.decodeFrameRange(p, frame, frame, -1);
                  }
               } else {
                  this.decodeFrameRange(palette, frame, frame, -1);
               }
            }
         }

         this.compactPixels();
         this.pixelsCompacted = true;
      }

      // With -128 no slot cache entries are reserved, so frames not decoded above cannot be drawn
      // through drawTile.
      if(set == -128) {
         return;
      }

      if(set == -1) {
         if(palette < 0) {
            for(int p = 0; p < this.paletteCount; ++p) {
               this.decodeFrameRange(p, 0, -1, -1);
            }
         } else {
            this.decodeFrameRange(palette, 0, -1, -1);
         }

         // Every frame now lives in decodedCache, so the packed bytes and their offsets are no
         // longer needed.
         this.clearPixelData();
         return;
      }

      // Each switch to another set reserves a fresh block of paletteCount * frameCount entries at
      // the end of that set's table; with 3 palettes and 10 frames, a set whose size was 40 gives
      // cacheBase 40 and grows to 70.
      if(set != this.cacheSet) {
         this.cacheBase = cacheSize[set];
         cacheSize[set] += this.paletteCount * this.frameCount;
         this.cacheSet = set;
         // The entry table is rebuilt only when it is missing or too small; the old slot contents
         // point at entries of the old table, so they are released first.
         if(entryToSlot[set] == null || cacheSize[set] > entryToSlot[set].length) {
            if(cacheSlots[set] > 0) {
               for(int slot = 0; slot < cacheSlots[set]; ++slot) {
                  releaseEntry(set, slot);
               }
            } else {
               // Slot count for a set comes from ByteConstants.codes, fixed for the life of the
               // set once created.
               byte slots = ByteConstants.codes[set];
               cacheSlots[set] = slots;
               slotToEntry[set] = new int[slots];

               for(int slot = 0; slot < slots; ++slot) {
                  slotToEntry[set][slot] = -1;
               }

               cachedSlotData[set] = new short[slots][];
            }

            cacheCursor[set] = 0;
            entryToSlot[set] = null;
            // The old table is dropped before the larger one is allocated so the collector can
            // reclaim it first.
            System.gc();
            entryToSlot[set] = new byte[cacheSize[set]];

            for(int entry = 0; entry < cacheSize[set]; ++entry) {
               entryToSlot[set][entry] = -1;
            }
         }
      }
   }

   /**
    * Empties whatever the ring cursor currently points at, ahead of reusing that slot.
    */
   private static void releaseCurrentSlot(int set) {
      releaseEntry(set, cacheCursor[set]);
   }

   private static void advanceCursor(int set) {
      // Wraps around, so with 4 slots the cursor goes 2, 3, 0, 1.
      cacheCursor[set] = (cacheCursor[set] + 1) % cacheSlots[set];
   }

   /**
    * Fills the slot under the cursor with pixels for entry and links both maps; a null pixels
    * array instead unlinks the slot and frees any data it held.
    */
   private static void storeSlot(int set, short[] pixels, int entry) {
      int slot = cacheCursor[set];
      if(pixels != null) {
         cachedSlotData[set][slot] = pixels;
         slotToEntry[set][slot] = entry;
         entryToSlot[set][entry] = (byte)slot;
         ++cachedEntryCount[set];
         totalCacheBytes += pixels.length * 2;
      } else {
         slotToEntry[set][slot] = -1;
         entryToSlot[set][entry] = -1;
         if(cachedSlotData[set][slot] != null) {
            --cachedEntryCount[set];
            totalCacheBytes -= cachedSlotData[set][slot].length * 2;
            cachedSlotData[set][slot] = null;
         }

      }
   }

   /**
    * Unlinks slot and its entry in both directions and subtracts the freed bytes from
    * totalCacheBytes; an empty slot is left as is.
    */
   private static void releaseEntry(int set, int slot) {
      int entry;
      if((entry = slotToEntry[set][slot]) >= 0) {
         slotToEntry[set][slot] = -1;
         byte cachedSlot;
         if((cachedSlot = entryToSlot[set][entry]) >= 0) {
            entryToSlot[set][entry] = -1;
            if(cachedEntryCount[set] > 0 && cachedSlotData[set][cachedSlot] != null) {
               --cachedEntryCount[set];
               totalCacheBytes -= cachedSlotData[set][cachedSlot].length * 2;
               cachedSlotData[set][cachedSlot] = null;
            }
         }
      }

   }

   /**
    * Releases this sprite's slot cache entries for palettes 0 through palette and drops
    * decodedCache for that one palette.
    */
   public final void clearFrameCache(int palette) {
      if(this.cacheSet >= 0) {
         // With cacheBase 40, frameCount 10 and palette 1, entries 40 through 59 are released.
         int entryEnd = this.cacheBase + (palette + 1) * this.frameCount;
         int released = 0;

         // At most frameCount slots are freed; the cursor is left on the last freed slot so the
         // next store reuses it.
         for(int slot = 0; released < this.frameCount && slot < cacheSlots[this.cacheSet]; ++slot) {
            int entry;
            if((entry = slotToEntry[this.cacheSet][slot]) >= this.cacheBase && entry < entryEnd) {
               releaseEntry(this.cacheSet, slot);
               cacheCursor[this.cacheSet] = slot;
               ++released;
            }
         }
      }

      if(this.decodedCache != null && palette >= 0 && palette < this.decodedCache.length && this.decodedCache[palette] != null) {
         for(int frame = 0; frame < this.decodedCache[palette].length; ++frame) {
            if(this.decodedCache[palette][frame] != null) {
               totalCacheBytes -= this.decodedCache[palette][frame].length * 2;
               this.decodedCache[palette][frame] = null;
            }
         }

         this.decodedCache[palette] = (short[][])null;
      }

      // Cleared for every palette, so drawTile stops trusting decodedCache until a later decode
      // sets it again.
      this.cacheValid = false;
   }

   /**
    * Frees pixel data and every cached frame of this sprite, then drops all tables, leaving it
    * ready for another load.
    */
   public final void reset() {
      this.clearPixelData();

      for(int palette = 0; palette < this.paletteCount; ++palette) {
         this.clearFrameCache(palette);
      }

      this.decodedCache = (short[][][])null;
      this.paletteTables = (short[][])null;
      this.frameWidths = null;
      this.frameHeights = null;
      this.cellSizes = null;
      this.cellOffsetsLow = null;
      this.cellOffsetsHigh = null;
      this.cellData = null;
      this.subcellIndexLow = null;
      this.subcellIndexHigh = null;
      this.subcellStartLow = null;
      this.subcellStartHigh = null;
      this.tileRecords = null;
      this.tileFlags = null;
      this.frameTileCounts = null;
      this.frameIndex = null;
      this.frameRecords = null;
      this.dirtyBits = null;
      this.cacheSet = -1;
      this.cacheBase = 0;
   }

   // Drops the packed data of frames that are kept decoded and moves the rest together
   private void compactPixels() {
      // Walks frames in order, collecting consecutive kept frames into a run starting at runStart;
      // a marked frame ends the run, which is then copied down to writePos. Offsets of kept frames
      // are rewritten to their new positions as they join a run.
      int writePos = 0;
      int runStart = -1;
      int runLength = 0;
      int dataLength = this.pixelData.length;
      int nextOffset = 0;

      for(int frame = 0; frame < this.frameCount; ++frame) {
         int start = nextOffset;
         if(frame < this.frameCount - 1) {
            // The end of each frame's bytes is the next frame's offset, or the end of pixelData
            // for the last frame.
            nextOffset = this.pixelOffsets[frame + 1] & '\uffff';
         } else {
            nextOffset = dataLength;
         }

         if((this.dirtyBits[frame >> 3] & 1 << (frame & 7)) != 0) {
            // A run starting at 0 can only be the first one, where writePos is also 0, so its
            // bytes are already in place.
            if(runStart > 0) {
               System.arraycopy(this.pixelData, runStart, this.pixelData, writePos, runLength);
            }

            writePos += runLength;
            runStart = -1;
            runLength = 0;
         } else {
            if(runStart < 0) {
               runStart = start;
            }

            // With frames of 30, 20 and 50 bytes and only frame 1 marked, frame 0 stays at 0 and
            // frame 2 moves from 50 to 30, giving 80 bytes in the end.
            this.pixelOffsets[frame] = (short)(writePos + runLength);
            runLength += nextOffset - start;
         }
      }

      if(runLength > 0) {
         if(runStart > 0) {
            System.arraycopy(this.pixelData, runStart, this.pixelData, writePos, runLength);
         }

         writePos += runLength;
      }

      if(writePos > 0) {
         byte[] compacted;
         // pixelData is copied into an array of exactly writePos bytes; when every frame is
         // marked, nothing remains and pixelData becomes null.
         System.arraycopy(this.pixelData, 0, compacted = new byte[writePos], 0, writePos);
         this.pixelData = null;
         this.pixelData = compacted;
      } else {
         this.pixelData = null;
      }

      GameScreen.flush();
   }

   private void clearPixelData() {
      this.pixelData = null;
      this.pixelOffsets = null;
      GameScreen.flush();
   }

   /**
    * Copies width * height values out of the shared decode buffer into a new array the caches can
    * keep.
    */
   private static short[] copyShorts(short[] source, int width, int height) {
      short[] copy = new short[width * height];
      System.arraycopy(source, 0, copy, 0, width * height);
      return copy;
   }

   /**
    * Fills decodedCache[palette] for frames first through last, with last -1 meaning the final
    * frame. A non-negative sourcePalette shares that palette's arrays instead of decoding.
    */
   private void decodeFrameRange(int palette, int first, int last, int sourcePalette) {
      if(this.frameCount == 0) {
         return;
      }

      if(last == -1) {
         last = this.frameCount - 1;
      }

      if(this.decodedCache == null) {
         this.decodedCache = new short[this.paletteCount][][];
      }

      if(this.decodedCache[palette] == null) {
         this.decodedCache[palette] = new short[this.frameCount][];
      }

      this.cacheValid = true;
      int frame;
      if(sourcePalette >= 0) {
         for(frame = first; frame <= last; ++frame) {
            this.decodedCache[palette][frame] = this.decodedCache[sourcePalette][frame];
         }

      } else {
         // decodePixels looks colors up through currentPalette, so it is switched to the target
         // palette for the loop and restored afterwards.
         int savedPalette = this.currentPalette;
         this.currentPalette = palette;

         for(frame = first; frame <= last; ++frame) {
            // Frames already decoded, and frames with a zero width or height, are left as they
            // are.
            if(this.decodedCache[palette][frame] == null) {
               int width = this.frameWidths[frame] & 255;
               int height = this.frameHeights[frame] & 255;
               if(width > 0 && height > 0) {
                  short[] pixels;
                  int pixelCount;
                  if((pixels = this.decodePixels(frame)) != null) {
                     pixelCount = width * height;
                     this.decodedCache[palette][frame] = copyShorts(pixels, width, height);
                     if(this.decodedCache[palette][frame] != null) {
                        totalCacheBytes += pixelCount * 2;
                     }
                  }
               }
            }
         }

         this.currentPalette = savedPalette;
      }
   }

   /**
    * Reads byte 1 of the index-th record of animation anim.
    */
   public final int getTileGroup(int anim, int index) {
      return this.frameRecords[(this.frameIndex[anim] + index) * 5 + 1] & 255;
   }

   public final int getFrameTileCount(int anim) {
      return this.frameTileCounts[anim] & 255;
   }

   /**
    * Returns the cellData entry for one part of a cell: the subcell position itself, or with
    * hasExtendedCells the value stored at that position in the index table.
    */
   private int getTileDataIndex(int cell, int part) {
      int start;
      if(cell < this.subcellStartSplit) {
         start = this.subcellStartLow[cell] & 255;
      } else {
         start = this.subcellStartHigh[cell - this.subcellStartSplit];
      }

      // The index table is read as shorts when cellDataCount exceeds 255 and as unsigned bytes
      // otherwise, matching how load filled it.
      return !this.hasExtendedCells?start + part:(this.cellDataCount > 255?this.subcellIndexHigh[start + part]:this.subcellIndexLow[start + part] & 255);
   }

   /**
    * These three helpers read the first part of a cell; the text methods use them as a glyph's
    * horizontal offset, advance and height, with cell 0 standing for the space.
    */
   private int getTileOffsetX(int cell) {
      int index = this.getTileDataIndex(cell, 0);
      return this.cellData[index << 2];
   }

   private int getTileAdvance(int cell) {
      int index = this.getTileDataIndex(cell, 0);
      return this.cellData[(index << 2) + 2] & 255;
   }

   private int getTileHeight(int cell) {
      int index = this.getTileDataIndex(cell, 0);
      return this.cellData[(index << 2) + 3] & 255;
   }

   private int getCellOffset(int cell) {
      // Offsets before the split fit in one unsigned byte; for example with sizes of 100 each,
      // offsets 0, 100 and 200 stay in bytes and cell 3 at 300 comes from cellOffsetsHigh[0].
      return cell < this.cellOffsetSplit?this.cellOffsetsLow[cell] & 255:this.cellOffsetsHigh[cell - this.cellOffsetSplit];
   }

   /**
    * Number of subcells in a cell, taken as the next cell's start minus its own start; the last
    * cell ends at subcellEnd.
    */
   private int getCellSpan(int cell) {
      int next = cell + 1;
      int start;
      int end;
      if(cell < this.subcellStartSplit) {
         start = this.subcellStartLow[cell] & 255;
         if(next < this.subcellStartSplit) {
            end = this.subcellStartLow[next] & 255;
         } else if(next < this.cellCount) {
            // When the next cell is the first one past the split, its start is the first entry of
            // the short array.
            end = this.subcellStartHigh[0];
         } else {
            end = this.subcellEnd;
         }
      } else {
         start = this.subcellStartHigh[cell - this.subcellStartSplit];
         if(next - this.subcellStartSplit < this.subcellStartHigh.length) {
            end = this.subcellStartHigh[next - this.subcellStartSplit];
         } else {
            end = this.subcellEnd;
         }
      }

      return end - start;
   }

   /**
    * Writes into bounds the left, top, right and bottom of one part of an animation frame's cell,
    * offset by the record's x and y; returns false when there is no cell data, the part is out of
    * range or the part has zero size.
    */
   public final boolean fillTileVertices(short[] bounds, int anim, int index, boolean flipped, int part) {
      if(this.cellData == null) {
         return false;
      }

      int record = (this.frameIndex[anim] + index) * 5;
      // The cell number is ten bits: with byte 0 at 16 and byte 4 at 64, the cell is 16 | 256 =
      // 272.
      int cell = (this.frameRecords[record] & 255) | (this.frameRecords[record + 4] & 192) << 2;
      if(this.getCellSpan(cell) < part + 1) {
         return false;
      }

      int pos = this.getTileDataIndex(cell, part) << 2;
      int left = this.cellData[pos++];
      int top = this.cellData[pos++];
      int width = this.cellData[pos++] & 255;
      int height = this.cellData[pos] & 255;
      int x = left + this.frameRecords[record + 2];
      int y = top + this.frameRecords[record + 3];
      if(!flipped) {
         bounds[0] = (short)x;
         bounds[2] = (short)(x + width);
         bounds[1] = (short)y;
         bounds[3] = (short)(y + height);
      } else {
         // Flipping mirrors the range around x = 0: x 3 and width 5 give 3 to 8 unflipped and -8
         // to -3 flipped.
         bounds[0] = (short)(-(x + width));
         bounds[2] = (short)(-x);
         bounds[1] = (short)y;
         bounds[3] = (short)(y + height);
      }

      return width == 0 && height == 0 ? false : true;
   }

   /**
    * Draws the index-th record of animation anim at x, y. Bit 1 of transform mirrors horizontally
    * and bit 2 vertically, so the record's offsets switch sign on each flipped axis before
    * drawFrame receives the cell.
    */
   public final void drawFrameTransformed(Graphics g, int anim, int index, int x, int y, int transform, int offsetX, int offsetY) {
      int record = (this.frameIndex[anim] + index) * 5;
      int cell = (this.frameRecords[record] & 255) | (this.frameRecords[record + 4] & 192) << 2;
      if((transform & 1) != 0) {
         offsetX += this.frameRecords[record + 2];
      } else {
         offsetX -= this.frameRecords[record + 2];
      }

      if((transform & 2) != 0) {
         offsetY += this.frameRecords[record + 3];
      } else {
         offsetY -= this.frameRecords[record + 3];
      }

      // The record's own low four transform bits are combined with the caller's transform by
      // exclusive or, so two flips on the same axis cancel.
      this.drawFrame(g, cell, x - offsetX, y - offsetY, transform ^ this.frameRecords[record + 4] & 15, offsetX, offsetY);
   }

   public final void drawFrame(Graphics g, int cell, int x, int y, int transform, int offsetX, int offsetY) {
      // A cell is drawn as its cellSizes many tiles, in order, so later tiles paint over earlier
      // ones.
      int parts = this.cellSizes[cell] & 255;

      for(int part = 0; part < parts; ++part) {
         this.drawCellTile(g, cell, part, x, y, transform, offsetX, offsetY);
      }

   }

   /**
    * Draws one tile of a cell: looks up its three-byte record, steps the position by the record's
    * dx and dy, mirrored on flipped axes, and draws the target frame.
    */
   private void drawCellTile(Graphics g, int cell, int part, int x, int y, int transform, int offsetX, int offsetY) {
      int tile = this.getCellOffset(cell) + part;
      int record = tile * 3;
      int dx = this.tileRecords[record + 1];
      int dy = this.tileRecords[record + 2];
      // Tile 5 reads byte 1 of tileFlags, shifted right by 2, keeping two bits.
      int tileFlag = this.tileFlags[tile >> 2] >>> ((tile & 3) << 1) & 3;
      int target = this.tileRecords[record] & 255;
      if((transform & 1) != 0) {
         x -= dx;
      } else {
         x += dx;
      }

      if((transform & 2) != 0) {
         y -= dy;
      } else {
         y += dy;
      }

      if((tileFlag & 16) != 0) {
         this.drawFrame(g, target, x, y, transform ^ tileFlag & 15, offsetX, offsetY);
      } else {
         // On a flipped axis the position marks the far edge of the tile, so the frame's own width
         // or height is subtracted to find where its pixels start.
         if((transform & 1) != 0) {
            x -= this.frameWidths[target] & 255;
         }

         if((transform & 2) != 0) {
            y -= this.frameHeights[target] & 255;
         }

         this.drawTile(g, target, x, y, transform ^ tileFlag & 15);
      }
   }

   /**
    * Draws one frame only when it overlaps the clip rectangle. Pixels are found in decodedCache,
    * then in the slot cache, and are otherwise decoded, copied and stored in the slot under the
    * cursor, evicting slots first if needed.
    */
   public final void drawTile(Graphics g, int frame, int x, int y, int transform) {
      int width = this.frameWidths[frame] & 255;
      int height = this.frameHeights[frame] & 255;
      if(width > 0 && height > 0) {
         int clipX = g.getClipX();
         int clipY = g.getClipY();
         int clipRight = clipX + g.getClipWidth();
         int clipBottom = clipY + g.getClipHeight();
         if(x < clipRight && y < clipBottom && x + width >= clipX && y + height > clipY) {
            short[] pixels = null;
            if(this.cacheValid && this.decodedCache[this.currentPalette] != null) {
               pixels = this.decodedCache[this.currentPalette][frame];
            }

            if(pixels == null && this.cacheSet >= 0) {
               // Same entry numbering as setCacheSet reserves: base, then one block of frameCount
               // entries per palette.
               int entry = this.cacheBase + this.currentPalette * this.frameCount + frame;
               if(entryToSlot[this.cacheSet][entry] >= 0) {
                  pixels = cachedSlotData[this.cacheSet][entryToSlot[this.cacheSet][entry]];
               }
            }

            if(!this.cacheValid || pixels == null) {
               System.currentTimeMillis();
               // Two bytes per pixel, so a 16 by 16 frame needs 512 bytes.
               int byteSize = width * height * 2;
               int entry = this.cacheBase + this.currentPalette * this.frameCount + frame;
               if(entryToSlot[this.cacheSet][entry] >= 0) {
                  pixels = cachedSlotData[this.cacheSet][entryToSlot[this.cacheSet][entry]];
               }

               if(pixels == null) {
                  int set = this.cacheSet;

                  // Free cached frames until the new one fits into the shared memory budget
                  while(true) {
                     releaseCurrentSlot(set);
                     // With 225000 bytes held and a 512-byte frame the total would be 225512, over
                     // 225280, so more slots are freed. When this set has nothing left, eviction
                     // continues in the first other set that still holds entries, and stops once
                     // all are empty.
                     if(totalCacheBytes + byteSize <= 225280) {
                        break;
                     }

                     if(cachedEntryCount[set] > 0) {
                        advanceCursor(set);
                     } else if(set != 0 && cachedEntryCount[0] > 0) {
                        set = 0;
                     } else if(set != 1 && cachedEntryCount[1] > 0) {
                        set = 1;
                     } else if(set != 2 && cachedEntryCount[2] > 0) {
                        set = 2;
                     } else {
                        break;
                     }
                  }

                  // The decoded frame is stored in this sprite's own set even when eviction moved
                  // on to other sets.
                  pixels = copyShorts(this.decodePixels(frame), width, height);
                  storeSlot(this.cacheSet, pixels, entry);
                  advanceCursor(this.cacheSet);
                  // Marked frames are also kept in decodedCache; they share the array with the
                  // slot and are counted in totalCacheBytes a second time.
                  if(this.dirtyBits != null && (this.dirtyBits[frame >> 3] & 1 << (frame & 7)) != 0) {
                     if(this.decodedCache == null) {
                        this.decodedCache = new short[this.paletteCount][this.frameCount][];
                     }

                     if(this.decodedCache[this.currentPalette] == null) {
                        this.decodedCache[this.currentPalette] = new short[this.frameCount][];
                     }

                     this.cacheValid = true;
                     this.decodedCache[this.currentPalette][frame] = pixels;
                     totalCacheBytes += byteSize;
                  }
               }
            }

            // 8192 and 16384 are the horizontal and vertical flip flags, 4444 the ARGB 4444 pixel format
            int manipulation = ((transform & 1) != 0?8192:0) + ((transform & 2) != 0?16384:0);
            if(g == GameScreen.bufferGraphics) {
               GameScreen.bufferDirect.drawPixels(pixels, this.hasTransparency, 0, width, x, y, width, height, manipulation, 4444);
            } else {
               GameScreen.directGraphics.drawPixels(pixels, this.hasTransparency, 0, width, x, y, width, height, manipulation, 4444);
            }

         }
      }
   }

   /**
    * Expands a frame's packed bytes into the shared pixelBuffer through the current palette, using
    * the decoder chosen by packMode. Returns null when the packed data has been dropped or the
    * palette table is missing.
    */
   private short[] decodePixels(int frame) {
      if(this.pixelData != null && this.pixelOffsets != null) {
         int width = this.frameWidths[frame] & 255;
         int height = this.frameHeights[frame] & 255;
         if(pixelBuffer == null) {
            pixelBuffer = new short[2560];
         }

         short[] buffer = pixelBuffer;
         short[] palette;
         if((palette = this.paletteTables[this.currentPalette]) == null) {
            return null;
         } else {
            byte[] data = this.pixelData;
            int src = this.pixelOffsets[frame] & '\uffff';
            int dst = 0;
            int count = width * height;
            if(this.packMode == 25840) {
               // Palette index in the low bits, extra repeat count in the high bits
               while(dst < count) {
                  int value = data[src++] & 255;
                  short color = palette[value & this.indexMask];
                  int run = value >> this.indexShift;
                  // The loop runs run + 1 times: with indexMask 15 and indexShift 4, byte 0x35
                  // writes palette entry 5 four times.
                  while(run-- >= 0) {
                     buffer[dst++] = color;
                  }
               }
            } else if(this.packMode == 10225) {
               // Values above 127 repeat the following index, others are single indices
               while(dst < count) {
                  int value = data[src++] & 255;
                  if(value > 127) {
                     short color = palette[data[src++] & 255];
                     value -= 128;
                     // A byte of 131 followed by 9 writes palette entry 9 three times.
                     while(value-- > 0) {
                        buffer[dst++] = color;
                     }
                  } else {
                     buffer[dst++] = palette[value];
                  }
               }
            } else if(this.packMode == 22258) {
               // Values above 127 are followed by that many literal indices, others repeat the next index
               while(dst < count) {
                  int value = data[src++] & 255;
                  if(value > 127) {
                     value -= 128;
                     while(value-- > 0) {
                        buffer[dst++] = palette[data[src++] & 255];
                     }
                  } else {
                     short color = palette[data[src++] & 255];
                     while(value-- > 0) {
                        buffer[dst++] = color;
                     }
                  }
               }
            } else if(this.packMode == 5632) {
               // Two four-bit indices per byte, high nibble first.
               while(dst < count) {
                  buffer[dst++] = palette[data[src] >> 4 & 15];
                  buffer[dst++] = palette[data[src] & 15];
                  ++src;
               }
            } else if(this.packMode == 1024) {
               // Four two-bit indices per byte, highest bits first.
               while(dst < count) {
                  buffer[dst++] = palette[data[src] >> 6 & 3];
                  buffer[dst++] = palette[data[src] >> 4 & 3];
                  buffer[dst++] = palette[data[src] >> 2 & 3];
                  buffer[dst++] = palette[data[src] & 3];
                  ++src;
               }
            } else if(this.packMode == 512) {
               // Eight one-bit indices per byte, highest bit first.
               while(dst < count) {
                  buffer[dst++] = palette[data[src] >> 7 & 1];
                  buffer[dst++] = palette[data[src] >> 6 & 1];
                  buffer[dst++] = palette[data[src] >> 5 & 1];
                  buffer[dst++] = palette[data[src] >> 4 & 1];
                  buffer[dst++] = palette[data[src] >> 3 & 1];
                  buffer[dst++] = palette[data[src] >> 2 & 1];
                  buffer[dst++] = palette[data[src] >> 1 & 1];
                  buffer[dst++] = palette[data[src] & 1];
                  ++src;
               }
            } else if(this.packMode == 22018) {
               // One full byte index per pixel.
               while(dst < count) {
                  buffer[dst++] = palette[data[src++] & 255];
               }
            }

            return buffer;
         }
      } else {
         return null;
      }
   }

   /**
    * Sets textWidth to the widest line and textHeight to the line count times the glyph height
    * plus lineGap between lines. Within the text window, a space adds cell 0's advance, a bar
    * starts a new line, and a caret skips itself and the next character.
    */
   public final void measureText(String text) {
      int lineHeight = this.getTileHeight(0);
      int spaceAdvance = this.getTileAdvance(0);
      textWidth = 0;
      textHeight = lineHeight;
      int lineWidth = 0;
      int start = textStart >= 0?textStart:0;
      int end = textEnd >= 0?textEnd:text.length();

      for(int pos = start; pos < end; ++pos) {
         int ch;
         if((ch = text.charAt(pos)) == 32) {
            lineWidth += this.charSpacing + spaceAdvance;
         } else if(ch == 124) {
            if(lineWidth > textWidth) {
               textWidth = lineWidth;
            }

            lineWidth = 0;
            textHeight += this.lineGap + lineHeight;
         } else if(ch == 94) {
            ++pos;
         } else {
            // Map the character to its glyph cell
            if(ch == 161) {
               ch = 64;
            } else if(ch == 174) {
               ch = 130;
            } else if(ch >= 1040) {
               if(ch >= 1072 && ch <= 1103) {
                  ch -= 32;
               }

               ch = ch - 1040 + 98;
            } else if(ch >= 191) {
               if(ch >= 224 && ch <= 255) {
                  ch -= 32;
               }

               ch = ch - 191 + 65;
            } else if(ch > 32) {
               if(ch >= 97 && ch <= 122) {
                  ch -= 32;
               }

               ch -= 32;
            }

            // A glyph advances by its width byte plus its signed left offset plus charSpacing.
            lineWidth += this.charSpacing + this.getTileAdvance(ch) + this.getTileOffsetX(ch);
         }
      }

      if(lineWidth > textWidth) {
         textWidth = lineWidth;
      }

   }

   /**
    * Draws text with its top-left at x and the top shifted up by the first tile record's y step.
    * Anchor bits follow the Graphics constants: RIGHT and HCENTER shift by the measured width,
    * BOTTOM and VCENTER by the measured height.
    */
   public final void drawText(Graphics g, String text, int x, int y, int anchor) {
      int top = y - this.tileRecords[2];
      // 43 covers HCENTER, VCENTER, RIGHT and BOTTOM; without any of them the text is not
      // measured.
      if((anchor & 43) != 0) {
         this.measureText(text);
         if((anchor & 8) != 0) {
            x -= textWidth;
         } else if((anchor & 1) != 0) {
            x -= textWidth >> 1;
         }

         if((anchor & 32) != 0) {
            top -= textHeight;
         } else if((anchor & 2) != 0) {
            top -= textHeight >> 1;
         }
      }

      int penX = x;
      int penY = top;
      int savedPalette = this.currentPalette;
      int start = textStart >= 0?textStart:0;
      int end = textEnd >= 0?textEnd:text.length();
      int spaceAdvance = this.getTileAdvance(0);
      int lineHeight = this.getTileHeight(0);

      for(int pos = start; pos < end; ++pos) {
         int ch;
         if((ch = text.charAt(pos)) == 32) {
            penX += this.charSpacing + spaceAdvance;
         } else if(ch == 124) {
            penX = x;
            penY += this.lineGap + lineHeight;
         } else if(ch == 94) {
            // '^' followed by a digit selects the palette
            ++pos;
            // The digit after the caret sets currentPalette, so "^2" draws following glyphs with
            // palette 2 until the next caret; the old palette is restored after the loop.
            this.currentPalette = text.charAt(pos) - 48;
         } else {
            if(ch == 161) {
               ch = 64;
            } else if(ch == 174) {
               ch = 130;
            } else if(ch >= 1040) {
               if(ch >= 1072 && ch <= 1103) {
                  ch -= 32;
               }

               ch = ch - 1040 + 98;
            } else if(ch >= 191) {
               if(ch >= 224 && ch <= 255) {
                  ch -= 32;
               }

               ch = ch - 191 + 65;
            } else if(ch > 32) {
               if(ch >= 97 && ch <= 122) {
                  ch -= 32;
               }

               ch -= 32;
            }

            this.drawFrame(g, ch, penX, penY, 0, 0, 0);
            penX += this.charSpacing + this.getTileAdvance(ch) + this.getTileOffsetX(ch);
         }
      }

      this.currentPalette = savedPalette;
   }

   /**
    * Splits text into lines no wider than maxWidth, breaking at the last space or at each bar, and
    * stores the block height. Mode 0 also draws each visible line; the result is the line count
    * for mode 2 and the block height otherwise.
    */
   private int layoutText(Graphics g, String text, int x, int y, int maxWidth, int anchor, int mode) {
      int lines = 0;
      int length = text.length();
      // lineEnds holds the character position that ends each line: the last space seen or a bar,
      // with the text length closing the final line.
      int[] lineEnds = new int[150];
      int lineWidth = 0;
      int lastSpaceWidth = 0;
      int spaceAdvance = this.getTileAdvance(0);
      int glyphHeight = this.getTileHeight(0);

      for(int pos = 0; pos < length; ++pos) {
         int ch;
         if((ch = text.charAt(pos)) == 32) {
            // The width up to this space is kept so that wrapping can carry the part after it onto
            // the next line.
            lastSpaceWidth = lineWidth;
            lineEnds[lines] = pos;
            lineWidth += this.charSpacing + spaceAdvance;
         } else if(ch == 124) {
            lineWidth = 0;
            lastSpaceWidth = 0;
            lineEnds[lines++] = pos;
         } else if(ch == 94) {
            ++pos;
         } else {
            if(ch == 161) {
               ch = 64;
            } else if(ch == 174) {
               ch = 130;
            } else if(ch >= 1040) {
               if(ch >= 1072 && ch <= 1103) {
                  ch -= 32;
               }

               ch = ch - 1040 + 98;
            } else if(ch >= 191) {
               if(ch >= 224 && ch <= 255) {
                  ch -= 32;
               }

               ch = ch - 191 + 65;
            } else if(ch > 32) {
               if(ch >= 97 && ch <= 122) {
                  ch -= 32;
               }

               ch -= 32;
            }

            // Wrap at the last space once the line gets too wide
            if((lineWidth += this.charSpacing + this.getTileAdvance(ch) + this.getTileOffsetX(ch)) > maxWidth) {
               // The new line starts with the width added after the last space, less one
               // charSpacing; the line's end position already sits at that space.
               lineWidth = lineWidth - lastSpaceWidth - this.charSpacing;
               lastSpaceWidth = 0;
               ++lines;
            }
         }
      }

      lineEnds[lines++] = length;
      int lineHeight = this.lineGap + glyphHeight;
      // Three lines of 10-pixel glyphs with lineGap 2 give 36 pixels: no gap after the last line.
      int totalHeight = lineHeight * lines - this.lineGap;
      blockHeight = totalHeight;
      if(mode == 0) {
         if((anchor & 2) != 0) {
            y -= totalHeight >> 1;
         } else if((anchor & 32) != 0) {
            y -= totalHeight;
         }

         int lineY = y;

         for(int line = 0; line < lines; ++line) {
            // Each line is drawn through the static text window, starting just past the previous
            // line's ending space or bar.
            textStart = line > 0?lineEnds[line - 1] + 1:0;
            textEnd = lineEnds[line];
            // Lines entirely above 0 or starting at 208 and below are skipped but still advance
            // lineY.
            if(lineY > -lineHeight && lineY < 208) {
               // Vertical anchoring is already applied here, so drawText keeps only the horizontal
               // bits (13) and gets TOP (16).
               this.drawText(g, text, x, y + line * lineHeight, anchor & 13 | 16);
            }

            lineY += lineHeight;
         }

         textStart = -1;
         textEnd = -1;
      }

      return mode == 2?lines:totalHeight;
   }

   public final void drawTextLines(Graphics g, String text, int x, int y, int maxWidth, int anchor) {
      this.layoutText(g, text, x, y, maxWidth, anchor, 0);
   }

   /**
    * Parses a sprite starting at offset: two skipped bytes, a four-byte little-endian flag word,
    * then the sections the flags select, each count read as two little-endian bytes. Any exception
    * is rethrown as a RuntimeException naming the cause.
    */
   public final void load(byte[] data, int offset) {
      try {
         GameScreen.flush();
         ++offset;
         ++offset;
         int flags = (data[offset++] & 255) + ((data[offset++] & 255) << 8) + ((data[offset++] & 255) << 16) + ((data[offset++] & 255) << 24);
         // Bit 29 of the flags selects the indirect subcell index table read further below.
         this.hasExtendedCells = (flags & 536870912) != 0;
         if((flags & 1) != 0) {
            this.frameCount = (data[offset++] & 255) + ((data[offset++] & 255) << 8);
            if(this.frameCount > 0) {
               this.frameWidths = new byte[this.frameCount];
               this.frameHeights = new byte[this.frameCount];

               for(int frame = 0; frame < this.frameCount; ++frame) {
                  this.frameWidths[frame] = data[offset++];
                  this.frameHeights[frame] = data[offset++];
               }
            }
         }

         // Flag 256 adds the tile table and cell table: tileFlags as one byte per four tiles,
         // three bytes per tile record, then cell sizes.
         if((flags & 256) != 0) {
            int tileCount = (data[offset++] & 255) + ((data[offset++] & 255) << 8);
            if(tileCount > 0) {
               this.tileFlags = new byte[tileCount + 3 >> 2];
               System.arraycopy(data, offset, this.tileFlags, 0, this.tileFlags.length);
               int recordStart = offset + this.tileFlags.length;
               this.tileRecords = new byte[tileCount * 3];
               System.arraycopy(data, recordStart, this.tileRecords, 0, this.tileRecords.length);
               offset = recordStart + this.tileRecords.length;
            }

            this.cellCount = (data[offset++] & 255) + ((data[offset++] & 255) << 8);
            this.cellOffsetSplit = -1;
            int cells;
            if((cells = this.cellCount) > 0) {
               this.cellSizes = new byte[cells];
               short[] offsets = new short[cells];
               int total = 0;
               // Without flag 2048, each cell size is followed by a byte that is skipped.
               boolean skipPadding = (flags & 2048) == 0;

               for(int cell = 0; cell < cells; ++cell) {
                  this.cellSizes[cell] = data[offset++];
                  if(skipPadding) {
                     ++offset;
                  }

                  offsets[cell] = (short)total;
                  total += this.cellSizes[cell];
                  // Offsets only grow with non-negative sizes, so after the first offset above 255
                  // the rest go to the short array as well.
                  if(this.cellOffsetSplit == -1 && offsets[cell] > 255) {
                     this.cellOffsetSplit = cell;
                  }
               }

               if(this.cellOffsetSplit != -1) {
                  this.cellOffsetsLow = new byte[this.cellOffsetSplit];

                  for(int cell = 0; cell < this.cellOffsetSplit; ++cell) {
                     this.cellOffsetsLow[cell] = (byte)offsets[cell];
                  }

                  if(this.cellOffsetSplit < cells) {
                     this.cellOffsetsHigh = new short[cells - this.cellOffsetSplit];
                     System.arraycopy(offsets, this.cellOffsetSplit, this.cellOffsetsHigh, 0, this.cellOffsetsHigh.length);
                  }
               } else {
                  this.cellOffsetsHigh = null;
                  this.cellOffsetsLow = new byte[cells];

                  for(int cell = 0; cell < cells; ++cell) {
                     this.cellOffsetsLow[cell] = (byte)offsets[cell];
                  }

                  // When every offset fits in a byte, the split equals the cell count and
                  // cellOffsetsHigh is never read.
                  this.cellOffsetSplit = cells;
               }

               // Flag 32768 adds cellData at four bytes per entry, then one subcell count byte per
               // cell, from which running starts are built.
               if((flags & 32768) != 0) {
                  this.subcellStartSplit = -1;
                  this.cellDataCount = (short)((data[offset++] & 255) + ((data[offset++] & 255) << 8));
                  if(this.cellDataCount > 0) {
                     int size = this.cellDataCount << 2;
                     this.cellData = new byte[size];
                     System.arraycopy(data, offset, this.cellData, 0, size);
                     offset += size;
                  }

                  short[] starts = new short[cells];
                  int subcells = 0;

                  for(int cell = 0; cell < cells; ++cell) {
                     starts[cell] = (short)subcells;
                     subcells += data[offset++] & 255;
                     if(this.subcellStartSplit == -1 && starts[cell] > 255) {
                        this.subcellStartSplit = cell;
                     }
                  }

                  this.subcellEnd = subcells;
                  if(this.subcellStartSplit != -1) {
                     this.subcellStartLow = new byte[this.subcellStartSplit];

                     for(int cell = 0; cell < this.subcellStartSplit; ++cell) {
                        this.subcellStartLow[cell] = (byte)starts[cell];
                     }

                     if(this.subcellStartSplit < cells) {
                        this.subcellStartHigh = new short[cells - this.subcellStartSplit];
                        System.arraycopy(starts, this.subcellStartSplit, this.subcellStartHigh, 0, this.subcellStartHigh.length);
                     }
                  } else {
                     this.subcellStartHigh = null;
                     this.subcellStartLow = new byte[cells];

                     for(int cell = 0; cell < cells; ++cell) {
                        this.subcellStartLow[cell] = (byte)starts[cell];
                     }

                     this.subcellStartSplit = cells;
                  }

                  if(this.hasExtendedCells) {
                     // The index table width follows cellDataCount: two little-endian bytes per
                     // subcell above 255, otherwise the low byte with its high byte skipped.
                     if(this.cellDataCount > 255) {
                        this.subcellIndexHigh = new short[this.subcellEnd];

                        for(int sub = 0; sub < this.subcellEnd; ++sub) {
                           this.subcellIndexHigh[sub] = (short)((data[offset++] & 255) | (data[offset++] & 255) << 8);
                        }
                     } else {
                        this.subcellIndexLow = new byte[this.subcellEnd];

                        for(int sub = 0; sub < this.subcellEnd; ++sub) {
                           this.subcellIndexLow[sub] = (byte)(data[offset++] & 255);
                           ++offset;
                        }
                     }
                  }
               }
            }
         }

         // Flag 65536 adds five-byte frame records, then per animation a tile count, an optional
         // padding byte when flag 524288 is clear, and a two-byte first record index.
         if((flags & 65536) != 0) {
            int recordCount;
            if((recordCount = (data[offset++] & 255) + ((data[offset++] & 255) << 8)) > 0) {
               this.frameRecords = new byte[recordCount * 5];
               System.arraycopy(data, offset, this.frameRecords, 0, this.frameRecords.length);
               offset += this.frameRecords.length;
            }

            int animCount;
            if((animCount = (data[offset++] & 255) + ((data[offset++] & 255) << 8)) > 0) {
               this.frameTileCounts = new byte[animCount];
               this.frameIndex = new short[animCount];
               boolean skipPadding = (flags & 524288) == 0;

               for(int anim = 0; anim < animCount; ++anim) {
                  this.frameTileCounts[anim] = data[offset++];
                  if(skipPadding) {
                     ++offset;
                  }

                  this.frameIndex[anim] = (short)((data[offset++] & 255) + ((data[offset++] & 255) << 8));
               }
            }
         }

         // A palette and pixel section follows only when frames were read.
         if(this.frameCount > 0) {
            short paletteFormat = (short)((data[offset++] & 255) + ((data[offset++] & 255) << 8));
            this.paletteCount = data[offset++] & 255;
            int colors;
            // A color count byte of 0 means 256 colors.
            if((colors = data[offset++] & 255) == 0) {
               colors = 256;
            }

            this.paletteTables = new short[this.paletteCount][];

            for(int palette = 0; palette < this.paletteCount; ++palette) {
               this.paletteTables[palette] = new short[colors];
               // Only palette format 17476 reads two-byte little-endian colors; any color whose
               // top four bits are not all set marks the sprite as having transparency.
               if(paletteFormat == 17476) {
                  for(int color = 0; color < colors; ++color) {
                     int value;
                     if(((value = (data[offset++] & 255) + ((data[offset++] & 255) << 8)) & 61440) != 61440) {
                        this.hasTransparency = true;
                     }

                     this.paletteTables[palette][color] = (short)value;
                  }
               }
            }

            this.packMode = (short)((data[offset++] & 255) + ((data[offset++] & 255) << 8));
            // For this pack mode indexShift is the bit count of colors - 1 and indexMask its
            // all-ones mask: 16 colors give 15 with shift 4, 5 colors give 7 with shift 3.
            if(this.packMode == 25840) {
               int bits = colors - 1;
               this.indexMask = 1;
               this.indexShift = 0;

               while(bits != 0) {
                  bits >>= 1;
                  this.indexMask <<= 1;
                  ++this.indexShift;
               }

               --this.indexMask;
            }

            if(this.frameCount > 0) {
               this.pixelOffsets = new short[this.frameCount];
               int total = 0;
               // A first pass over the size-prefixed frame blocks totals their sizes and records
               // offsets, so pixelData can be allocated once before the second pass copies the
               // bytes.
               int scan = offset;

               for(int frame = 0; frame < this.frameCount; ++frame) {
                  int size = (data[scan++] & 255) + ((data[scan++] & 255) << 8);
                  this.pixelOffsets[frame] = (short)total;
                  scan += size;
                  total += size;
               }

               this.pixelData = new byte[total];
               this.pixelsCompacted = false;

               for(int frame = 0; frame < this.frameCount; ++frame) {
                  int size = (data[offset++] & 255) + ((data[offset++] & 255) << 8);
                  System.arraycopy(data, offset, this.pixelData, this.pixelOffsets[frame] & '\uffff', size);
                  offset += size;
               }
            }

            // Any bytes left after the pixel data are read as the per-frame dirty bits, one byte
            // per eight frames: 10 frames take 2 bytes.
            if(offset < data.length - 1) {
               this.dirtyBits = new byte[this.frameCount + 7 >> 3];
               System.arraycopy(data, offset, this.dirtyBits, 0, this.dirtyBits.length);
            }

            GameScreen.flush();
         } else {
            GameScreen.flush();
         }
      } catch (Exception e) {
         throw new RuntimeException("Sprite.load: " + e.toString());
      }

   }
}
