package com.allevan.android.goevent.root.mobile.menubar;

/**
 * An activity that owns a MenuBar, which its fragments read and customize.
 */
public interface MenuBarOwner {

    /**
     * @return the MenuBar of the activity, null while it has none.
     */
    MenuBar getMenuBar();

    /**
     * Puts back the default center view and custom buttons of the MenuBar.
     */
    void resetMenuBar();
}
