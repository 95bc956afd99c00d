/*
 * Stand-in for the FloatMenu library's FloatItem (com.yw.game.floatmenu). It is a stand-in, not
 * the library: one entry of FloatLogoMenu's items.
 */
package com.yw.game.floatmenu;

import android.graphics.Bitmap;

/**
 * A menu entry: title, title colour, icon and badge. The menu reads these fields each time it
 * opens; the background colour given is not drawn, so titles stand on the menu's background.
 */
public class FloatItem {

    final String title;
    final int titleColor;
    final Bitmap icon;

    /**
     * The badge: empty, null or "0" shows none.
     */
    public String dotNum;

    public FloatItem(String title, int titleColor, int bgColor, Bitmap icon) {
        this.title = title;
        this.titleColor = titleColor;
        this.icon = icon;
    }
}
