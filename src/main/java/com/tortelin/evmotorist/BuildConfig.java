package com.tortelin.evmotorist;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
