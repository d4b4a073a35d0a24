/*
 * Stand-in for the Nokia phone's UI API (served by no registry): wraps a MIDP Graphics and draws
 * through it.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A final class here, whereas Nokia's DirectGraphics is an interface.
 */
public final class DirectGraphics {
    private final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    /**
     * Draws the image unturned; MIDP 2 has no flips without a sprite, and the game asks for none.
     */
    public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
        graphics.drawImage(image, x, y, anchor);
    }

    /** 888: 24-bit RGB, the pixels of a MIDP mutable image. */
    public int getNativePixelFormat() {
        return 888;
    }
}
