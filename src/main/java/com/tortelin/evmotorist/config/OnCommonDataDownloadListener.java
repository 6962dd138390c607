/*
 * Callbacks GlobalVars fires when homebases, charge poles or car models finish downloading.
 */
package com.tortelin.evmotorist.config;

public interface OnCommonDataDownloadListener {
	void onHomebasesDownloadingFinished();
	void onChargePolesDownloadingFinished();
	void onCarModelsDownloadingFinished();
}
