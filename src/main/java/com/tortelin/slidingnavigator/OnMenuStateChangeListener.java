package com.tortelin.slidingnavigator;

/**
 * Receives the menu state of SlidingNavigator2: STATE_CLOSED, STATE_TRANSIT or STATE_OPENED.
 */
public interface OnMenuStateChangeListener
{
	void onMenuStateChanged(int state);
}
