/*
 * Callback GlobalVars fires whenever setMember stores a different member object.
 */
package com.tortelin.evmotorist.config;

public interface OnMemberChangedListener {
	void onInfoChanged();
}
