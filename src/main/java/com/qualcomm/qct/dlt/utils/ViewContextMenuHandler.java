/*
 * Callbacks that fill a view's context menu and handle the picked item; both receive the Activity
 * hosting the menu.
 */
package com.qualcomm.qct.dlt.utils;

import android.app.Activity;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

public interface ViewContextMenuHandler {
	public void onCreateContextMenu (Activity activity, ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo);
	public boolean onContextItemSelected(Activity activity, MenuItem item);
}
