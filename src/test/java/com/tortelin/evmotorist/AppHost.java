package com.tortelin.evmotorist;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.tortelin.evmotorist.config.GlobalVars;
import com.tortelin.evmotorist.manager.PageManager;
import com.tortelin.evmotorist.service.CommonModelDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Plays the part of the Android host that Robolectric leaves out when the app starts, for the
 * tests and the launcher (run with @LazyApplication(ON), so that this runs before the application
 * exists): the system creates the download service that App binds in onCreate and hands its binder
 * to App's connection; it starts the activity that the app asks for and resumes the one below when
 * it finishes.
 */
public final class AppHost {

    private AppHost() {
    }

    public static App startApp() {
        Intent bind = new Intent("com.tortelin.evmotorist.service.CommonModelDownloadService")
                .setPackage("com.tortelin.evmotorist");
        CommonModelDownloadService service = new CommonModelDownloadService();
        ReflectionHelpers.callInstanceMethod(Shadow.extract(ShadowInstrumentation.getInstrumentation()),
                "setComponentNameAndServiceForBindServiceForIntent",
                ClassParameter.from(Intent.class, bind),
                ClassParameter.from(ComponentName.class,
                        new ComponentName("com.tortelin.evmotorist", CommonModelDownloadService.class.getName())),
                ClassParameter.from(IBinder.class, service.onBind(bind)));
        App app = (App) RuntimeEnvironment.getApplication();
        ServiceController.of(service, bind).create();
        return app;
    }

    /**
     * Starts the app at its launcher, lets the opening screen that it starts run until it closes
     * itself, and returns to the launcher activity.
     */
    public static ActivityController<MotoristActivity2> launch() {
        App app = startApp();
        ActivityController<MotoristActivity2> main = Robolectric.buildActivity(MotoristActivity2.class).setup();
        idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        ActivityController<OpeningActivity> opening = Robolectric.buildActivity(OpeningActivity.class, next);
        main.pause();
        opening.setup();
        main.stop();
        waitFor(() -> opening.get().isFinishing(), 10);
        opening.pause();
        main.restart().resume();
        opening.stop().destroy();
        return main;
    }

    /**
     * Plays the browser on the web page that the WebView of the current page shows (Robolectric's
     * WebView loads nothing): posts the form fields (name, value, name, value...) to the page's URL
     * and hands the redirect, if the server answers with one, to the page's own WebViewClient.
     * Returns the redirect URL, or null when the server answered with a page.
     */
    public static String submitWebForm(MotoristActivity2 activity, String... fields) throws IOException {
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection post = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = post.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        String redirect = post.getResponseCode() / 100 == 3 ? post.getHeaderField("Location") : null;
        try (InputStream in = post.getResponseCode() < 400 ? post.getInputStream() : post.getErrorStream()) {
            in.readAllBytes();
        }
        if (redirect != null) {
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
        }
        return redirect;
    }

    /** Logs a member of the stand-in's seed in through the login page, until the menu shows it. */
    public static void logIn(MotoristActivity2 activity, String mobile, String password) throws IOException {
        PageManager.getInstance().switchPage(PageManager.PAGE_LOGIN);
        idle();
        submitWebForm(activity, "mobile", mobile, "password", password);
        waitFor(() -> GlobalVars.getMember() != null && GlobalVars.getMember().wallet != null, 30);
    }

    /** Runs what is due on the main looper, moving its clock on by 100 ms. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Lets the main looper and the app's background work run until the condition holds. */
    public static void waitFor(Callable<Boolean> condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for the app");
                }
                idle();
                Thread.sleep(50);
            }
        } catch (AssertionError | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Collects the texts shown in a view tree, one line each. */
    public static void visibleTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE || view.getHeight() == 0) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                out.add(text.replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                visibleTexts(group.getChildAt(i), out);
            }
        }
    }
}
