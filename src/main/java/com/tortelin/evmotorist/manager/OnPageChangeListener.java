/*
 * Notified with the new page id after the current page changes.
 */
package com.tortelin.evmotorist.manager;

public interface OnPageChangeListener {
	
	public void onPageChanged (int pageId);
}
