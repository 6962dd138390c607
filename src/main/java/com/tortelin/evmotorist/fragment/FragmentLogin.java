package com.tortelin.evmotorist.fragment;

import android.app.Activity;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tortelin.evmotorist.App;
import com.tortelin.evmotorist.MotoristActivity2;
import com.tortelin.evmotorist.config.GlobalVars;
import com.tortelin.evmotorist.manager.PageManager;
import com.tortelin.evmotorist.util.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Web login page. The token is taken from the redirect URL instead of being loaded as a page.
 */
public class FragmentLogin extends BaseFragmentWebView {
    private static final String TAG = FragmentLogin.class.getSimpleName();

    @Override
    public void initVars(Activity activity) {
        url = Utils.getAuthAPIurl();
        Log.d(TAG, "URL: " + url);
    }

    @Override
    public void customizeWebView(WebView view) {
        view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // the query string may carry the token, so it is left out of the log
                Log.d(TAG, "OverrideUrlloading: " + url.split("\\?")[0]);
                String token = null;
                // Captures the token's value, up to the next "&" or the end of the URL.
                String  tokenPattern ="oauth.success.do\\?token=([^&]+)";
                Pattern pattern = Pattern.compile(tokenPattern);
                Matcher matcher = pattern.matcher(url);
                boolean matchFound = matcher.find();
                if(matchFound) {
                    token = matcher.group(1);
                }
                Log.d(TAG, "Token found: " + (token != null));
                if(token != null) {
                    GlobalVars.setToken(token);
                    ((MotoristActivity2)App.getActivity()).openMenu();
                    PageManager.getInstance().switchPage(PageManager.PAGE_PICK_CAR);
                }
                // Only the success redirect is kept from loading; other links and redirects load.
                return token != null;
            }
        });
    }
}
