/*
 * Carries a ViewContextMenuHandler inside Android context menu info, so code that gets the menu
 * info can reach that handler.
 */
package com.qualcomm.qct.dlt.utils;

import android.view.ContextMenu;

public class ViewContextMenuInfo         
implements ContextMenu.ContextMenuInfo
{
	/**
	 * Holds whatever the constructor was given, null included.
	 */
	protected ViewContextMenuHandler viewContextMenuHandler = null;
	 public ViewContextMenuHandler getViewContextMenuHandler() {
		return viewContextMenuHandler;
	}
	public ViewContextMenuInfo(ViewContextMenuHandler viewContextMenuHandler)
	{
		this.viewContextMenuHandler = viewContextMenuHandler;
	}
}
