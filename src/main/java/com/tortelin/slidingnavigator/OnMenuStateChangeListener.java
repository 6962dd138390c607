package com.tortelin.slidingnavigator;

/**
 * Receives a menu state value from a listener; the int has no named constants in these files.
 */
public interface OnMenuStateChangeListener
{
	void onMenuStateChanged(int state);
}
