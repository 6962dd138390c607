package com.tortelin.evmotorist.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tortelin.evmotorist.R;

/**
 * A page that shows one web page: subclasses set url in initVars and set up the WebView in
 * customizeWebView before url is loaded.
 */
public abstract class BaseFragmentWebView extends BaseFragment {

    protected String url;

    /**
     * Sets up the WebView (client, settings) before the page is loaded.
     */
    public abstract void customizeWebView(WebView webView);

    @Override
    public View bindViews(LayoutInflater inflater, ViewGroup container) {
        View ret = inflater.inflate(R.layout.fragment_webview, container, false);
        WebView webView = (WebView) ret.findViewById(R.id.webView);
        customizeWebView(webView);
        // customizeWebView runs first so its client and settings apply to this load. url is
        // whatever the subclass has set by now.
        webView.loadUrl(url);
        return ret;
    }
}
