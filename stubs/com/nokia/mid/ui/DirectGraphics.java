/*
 * Stand-in for the phone maker's UI API (com.nokia.mid.ui), which no package registry serves.
 * Only the members that the game calls, drawn through the wrapped MIDP Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectGraphics
{
    public static final int FLIP_HORIZONTAL = 0x2000;
    public static final int FLIP_VERTICAL = 0x4000;
    public static final int TYPE_USHORT_4444_ARGB = 4444;

    private final Graphics g;

    DirectGraphics(Graphics g)
    {
        this.g = g;
    }

    /** Sets the colour of the next fill on the wrapped Graphics (MIDP keeps the RGB part only). */
    public void setARGBColor(int argb)
    {
        g.setColor(argb & 0xFFFFFF);
    }

    /** Draws ARGB 4444 pixels, flipped by FLIP_HORIZONTAL / FLIP_VERTICAL in manipulation. */
    public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
                           int x, int y, int width, int height, int manipulation, int format)
    {
        if (format != TYPE_USHORT_4444_ARGB)
            throw new IllegalArgumentException("format " + format);
        int[] argb = new int[width * height];
        for (int row = 0; row < height; row++)
        {
            int dstRow = (manipulation & FLIP_VERTICAL) != 0 ? height - 1 - row : row;
            for (int col = 0; col < width; col++)
            {
                int dstCol = (manipulation & FLIP_HORIZONTAL) != 0 ? width - 1 - col : col;
                int p = pixels[offset + row * scanlength + col] & 0xFFFF;
                int a = transparency ? ((p >> 12) & 0xF) * 17 : 0xFF;
                int r = ((p >> 8) & 0xF) * 17;
                int gr = ((p >> 4) & 0xF) * 17;
                int b = (p & 0xF) * 17;
                argb[dstRow * width + dstCol] = (a << 24) | (r << 16) | (gr << 8) | b;
            }
        }
        g.drawRGB(argb, 0, width, x, y, width, height, true);
    }
}
