/*
 * Hosts the registration web page and watches its navigations for a success URL that carries a
 * token. When such a URL is on the same host as the start page, it stores the token, opens the
 * activity's menu, sets the register flag to 1, shows the loading indicator, and stops the WebView
 * from loading that URL.
 */
package com.tortelin.evmotorist.fragment;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tortelin.evmotorist.App;
import com.tortelin.evmotorist.MotoristActivity2;
import com.tortelin.evmotorist.config.GlobalVars;
import com.tortelin.evmotorist.util.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FragmentRegister extends BaseFragmentWebView {

    private static final String TAG = FragmentRegister.class.getSimpleName();

    @Override
    public void initVars(Activity activity) {
        // url is the inherited start address; isRegisterHost also uses it as the reference host.
        url = Utils.getAuthRegsterAPIurl();
        Log.d(TAG, "URL: " + url);
    }

    @Override
    public void customizeWebView(WebView view) {
        view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "OverrideUrlloading: " + url);
                boolean handled = false;
                String token = null;
                // Captures the token's value, up to the next "&" or the end of the URL.
                String tokenPattern = "oauth.success.do\\?token=([^&]+)";
                Pattern pattern = Pattern.compile(tokenPattern);
                Matcher matcher = pattern.matcher(url);
                boolean matchFound = matcher.find();

                // For example, a URL on the start page's host ending in
                // oauth.success.do?token=ab12&x=1 yields "ab12"; the same path on another host
                // leaves token null.
                if (matchFound && isRegisterHost(url)) {
                    token = matcher.group(1);
                }

                Log.d(TAG, "Token: " + token);

                if (token != null) {
                    GlobalVars.setToken(token);
                    ((MotoristActivity2) App.getActivity()).openMenu();
                    GlobalVars.setIsRegister(1);
                    App.showLoading(true);
                    handled = true;
                }

                // False lets the WebView load every other URL itself; true is returned only when a
                // token was captured.
                return handled;
            }
        });
    }

    /**
     * Compares hosts case-insensitively. A null target, a null start url, or a target with no host
     * returns false.
     */
    private boolean isRegisterHost(String target) {
        if (target == null || url == null) {
            return false;
        }
        String expectedHost = Uri.parse(url).getHost();
        String host = Uri.parse(target).getHost();
        return host != null && host.equalsIgnoreCase(expectedHost);
    }

}
