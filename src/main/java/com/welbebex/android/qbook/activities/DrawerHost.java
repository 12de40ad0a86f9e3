/*
 * Lets a drawer layout query and close its host's drawer, read which submenu is open and report
 * logo taps.
 */
package com.welbebex.android.qbook.activities;

/**
 * The screen that owns a CustomDrawerLayout; the layout asks it about the drawer's state.
 */
public interface DrawerHost {

	public boolean isDrawerOpen();

	public void closeDrawer();

	/**
	 * The name of the open submenu, or "" when none is open.
	 */
	public String getOpenSubmenu();

	public void onLogoTapped();
}
