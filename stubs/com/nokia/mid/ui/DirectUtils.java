/*
 * Stand-in for the phone maker's UI API (com.nokia.mid.ui), which no package registry serves.
 * Only the member that the game calls: it wraps a Graphics in a DirectGraphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils
{
    public static DirectGraphics getDirectGraphics(Graphics g)
    {
        return new DirectGraphics(g);
    }
}
