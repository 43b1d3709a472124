// Stand-in for the SlidingMenu library's SlidingMenu (com.slidingmenu.lib): no menu is drawn; it
// keeps the touch mode and whether the menu is showing.
package com.slidingmenu.lib;

public class SlidingMenu {
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_NONE = 2;

    private int touchModeAbove = TOUCHMODE_MARGIN;
    private boolean menuShowing;

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    /**
     * The animate flag is ignored here, unlike the library, which slides the menu in when it is
     * true.
     */
    public void showMenu(boolean animate) {
        menuShowing = true;
    }

    public void showContent(boolean animate) {
        menuShowing = false;
    }
}
