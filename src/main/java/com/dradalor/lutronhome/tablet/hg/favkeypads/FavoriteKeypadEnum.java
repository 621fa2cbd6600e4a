/*
 * Screen choices for keypad paging; the editor passes EDITING_SCREEN.
 */
package com.dradalor.lutronhome.tablet.hg.favkeypads;

public enum FavoriteKeypadEnum {
    HOME_GLANCE_FAVORITE_KEYPAD,
    HOME_GLANCE_FAVORITE_KEYPAD_EDITING_SCREEN
}
