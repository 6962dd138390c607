/*
 * Callback that performs a page switch, given the target page id.
 */
package com.tortelin.evmotorist.manager;

public interface CallBackSwitchPage {
	
	public abstract void execute (Object...args);
}
