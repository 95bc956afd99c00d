/*
 * Stand-in for the FloatMenu library's FloatMenuView (com.yw.game.floatmenu). It is a stand-in,
 * not the library: here it only holds the menu's click listener type.
 */
package com.yw.game.floatmenu;

/**
 * Holder of OnMenuClickListener.
 */
public class FloatMenuView {

    /**
     * Told when an item of the float menu is tapped.
     */
    public interface OnMenuClickListener {

        /**
         * The item at position, with its title, was tapped (the items are already closed).
         */
        void onItemClick(int position, String title);

        /**
         * Called after onItemClick.
         */
        void dismiss();
    }
}
