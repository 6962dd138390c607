/*
 * Drives the web login and registration pages the way a user reaches them: from the menu header,
 * or from "Me", which offers log in (0) or register (1) in a dialog. Forms are filled through
 * AppHost.submitWebForm, whose result is the success redirect URL or null when none came. The
 * tests check the member shown in the menu header, the stored token, the page id PageManager
 * reports, and which URLs the page's WebViewClient intercepts. Each test sets the activity field
 * before text or shown read views from it. The @After reset clears the member and token before the
 * next test.
 */
package com.tortelin.evmotorist.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortelin.evmotorist.AppHost;
import com.tortelin.evmotorist.MotoristActivity2;
import com.tortelin.evmotorist.R;
import com.tortelin.evmotorist.config.GlobalVars;
import com.tortelin.evmotorist.manager.PageManager;
import com.tortelin.evmotorist.model.member.ModelMember;
import com.tortelin.evmotorist.util.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Logging in (page 144) and registering (page 145) on their web pages, reached as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginRegisterTest {

    /**
     * Set by each test, directly or through openFromMine, before text or shown reads from it.
     */
    private MotoristActivity2 activity;

    @After
    public void newProcess() {
        // Runs after each test, so the next launch starts without the previous member, token or
        // page.
        AppHost.newProcess();
    }

    @Test
    public void logInFromTheMenuHeaderShowsTheMemberAndTheCarList() throws Exception {
        activity = AppHost.launch().get();
        activity.findViewById(R.id.menu_btn).performClick();
        AppHost.idle();
        // Before login the header shows the login hint, and tapping it opens the same
        // log-in-or-register dialog.
        assertEquals(activity.getString(R.string.login_hint), text(R.id.tv_username));
        activity.findViewById(R.id.tv_username).performClick();
        choose(0, PageManager.PAGE_LOGIN);

        AppHost.submitWebForm(activity, "mobile", "13800000003", "password", "123456");
        // Member, photo and grade picture arrive separately, so the test waits for all three
        // before checking the header.
        AppHost.waitFor(() -> GlobalVars.getMember() != null && GlobalVars.getMember().getPhoto() != null
                && GlobalVars.getMember().bean.getGradePic() != null, 30);
        AppHost.idle();
        ModelMember member = GlobalVars.getMember();
        assertEquals(member.nickName, text(R.id.tv_username));
        // The mobile is masked: the first four and last two of its eleven digits stay, and the
        // middle five become stars.
        assertEquals("1380*****03", text(R.id.tv_mobile));
        assertEquals("2000.0", text(R.id.tv_credit));
        Bitmap portrait = shown(R.id.miv_portrait), photo = member.getPhoto();
        // Compares only the centre pixel, so the shown bitmap need not have the same size as the
        // photo.
        assertEquals(photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2),
                portrait.getPixel(portrait.getWidth() / 2, portrait.getHeight() / 2));
        // The grade picture is shown as it is, so the whole bitmaps compare equal.
        assertTrue(shown(R.id.ivBeanImg).sameAs(member.bean.getGradePic()));

        // A successful login lands on the car-picking page.
        assertEquals(PageManager.PAGE_PICK_CAR, PageManager.getInstance().getPageId());
        ListView cars = (ListView) activity.findViewById(R.id.lv_car);
        AppHost.waitFor(() -> cars.getChildCount() > 1, 30);
    }

    @Test
    public void aWrongPasswordKeepsTheUserOnTheLoginPage() throws Exception {
        openFromMine(0, PageManager.PAGE_LOGIN);
        // A null result means no success redirect came, which is what a wrong password gives.
        assertNull(AppHost.submitWebForm(activity, "mobile", "13800000000", "password", "654321"));
        AppHost.idle();
        assertEquals(PageManager.PAGE_LOGIN, PageManager.getInstance().getPageId());
        assertNull(GlobalVars.getToken());
    }

    @Test
    public void registeringCreatesTheMemberAndOpensTheAuthenticationPage() throws Exception {
        openFromMine(1, PageManager.PAGE_REGISTER);
        // A fixed prefix plus the last seven digits of the current millisecond time gives an
        // eleven-digit number that changes on each run.
        String mobile = "1370" + String.valueOf(System.currentTimeMillis()).substring(6);
        AppHost.submitWebForm(activity, "mobile", mobile, "password", "pass12", "nickname", "新会员");
        // A progress dialog shows while registration runs and is closed once the page switches to
        // authentication.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        AppHost.waitFor(() -> PageManager.getInstance().getPageId() == PageManager.PAGE_AUTHENTICATE, 30);
        assertFalse(loading.isShowing());
        AppHost.idle();
        assertTrue(activity.findViewById(R.id.spinnerIDType).isShown());
        assertEquals(activity.getString(R.string.ma_id_none), text(R.id.txtViewDriverImgAuthenticate));
        // The member info fetched after registering carries the new mobile.
        assertEquals(mobile, Utils.getMemberInfo().mobile);
        assertEquals("新会员", text(R.id.tv_username));
    }

    @Test
    public void aTokenIsTakenOnlyFromARedirectOnTheRegistrationHost() throws Exception {
        openFromMine(1, PageManager.PAGE_REGISTER);
        // a mobile already registered: the page shows again, no redirect
        assertNull(AppHost.submitWebForm(activity, "mobile", "13800000000", "password", "pass12", "nickname", "重复"));
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        // A success-shaped URL handed by hand, on a host other than the registration page's, sets
        // no token and leaves the page as it is.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "http://www.evportal.example/oauth.success.do?token=abcdefgh&appid=YOUR_APP_ID");
        AppHost.idle();
        assertNull(GlobalVars.getToken());
        assertEquals(PageManager.PAGE_REGISTER, PageManager.getInstance().getPageId());
    }

    @Test
    public void theLoginPageFollowsOrdinaryLinksAndTakesTheTokenWhereverItStands() throws Exception {
        openFromMine(0, PageManager.PAGE_LOGIN);
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // a link or a redirect without a token loads in the page
        assertFalse(client.shouldOverrideUrlLoading(webView, shadowOf(webView).getLastLoadedUrl()));
        assertEquals(PageManager.PAGE_LOGIN, PageManager.getInstance().getPageId());
        assertTokenTakenWhereverItStands(webView, AppHost.submitWebForm(activity, "mobile", "13800000000", "password", "123456"));
    }

    @Test
    public void theRegistrationTakesTheTokenWhereverItStands() throws Exception {
        openFromMine(1, PageManager.PAGE_REGISTER);
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        String mobile = "1372" + String.valueOf(System.currentTimeMillis()).substring(6);
        assertTokenTakenWhereverItStands(webView,
                AppHost.submitWebForm(activity, "mobile", mobile, "password", "pass12", "nickname", "新会员"));
        // Waits until registration reaches the authentication page before the test ends.
        AppHost.waitFor(() -> PageManager.getInstance().getPageId() == PageManager.PAGE_AUTHENTICATE, 30);
    }

    /** The success redirect (token, then appid) handed again with the token last, and with a parameter more. */
    private static void assertTokenTakenWhereverItStands(WebView webView, String redirect) {
        // The real redirect has already stored this token.
        String token = GlobalVars.getToken();
        assertTrue(redirect.contains("?token=" + token + "&appid="));
        // Two variants: cutting at the first '&' leaves only "?token=T", and appending "&from=app"
        // adds a trailing parameter after appid.
        for (String url : new String[] {redirect.substring(0, redirect.indexOf('&')), redirect + "&from=app"}) {
            // The token is cleared first so the assertion shows this URL set it again.
            GlobalVars.setToken(null);
            // True means the client consumes the redirect instead of loading it.
            assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
            assertEquals(token, GlobalVars.getToken());
        }
    }

    /** "Me" needs a member, so the app offers to log in (0) or register (1). */
    private void openFromMine(int choice, int page) {
        activity = AppHost.launch().get();
        // Menu index 4 is "Me", which asks a visitor without a member to log in or register.
        AppHost.menu(activity, 4);
        choose(choice, page);
    }

    private static void choose(int choice, int page) {
        // Clicks the chosen item of the latest alert dialog, then checks the page the app switched
        // to.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        AppHost.idle();
        assertEquals(page, PageManager.getInstance().getPageId());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Bitmap shown(int id) {
        // Expects a BitmapDrawable; any other drawable type throws ClassCastException here.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }
}
