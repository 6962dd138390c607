/*
 * Shows the grade remark web page. initVars, called from BaseFragment's onAttach, sets the
 * inherited url from Urls and logs it. customizeWebView enables JavaScript and sets a plain
 * WebViewClient, so links load inside the view.
 */
package com.tortelin.evmotorist.fragment;

import android.app.Activity;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tortelin.evmotorist.config.Urls;

public class FragmentGradeRemark extends BaseFragmentWebView {

    private static final String TAG = FragmentGradeRemark.class.getSimpleName();

    @Override
    public void initVars(Activity activity) {
        this.url = Urls.getGradeRemarkUrl();

        Log.d(TAG, "URL: " + url);
    }

    @Override
    public void customizeWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {});
    }

}
