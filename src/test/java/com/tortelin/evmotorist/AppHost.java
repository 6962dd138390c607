package com.tortelin.evmotorist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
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
import java.util.function.Function;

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
        // Action and package must match the intent App binds with, or the shadow will not hand
        // this binder to App's connection.
        Intent bind = new Intent("com.tortelin.evmotorist.service.CommonModelDownloadService")
                .setPackage("com.tortelin.evmotorist");
        CommonModelDownloadService service = new CommonModelDownloadService();
        // Calls a Robolectric shadow method by name through reflection. It must run before the
        // application exists, because App binds in onCreate.
        ReflectionHelpers.callInstanceMethod(Shadow.extract(ShadowInstrumentation.getInstrumentation()),
                "setComponentNameAndServiceForBindServiceForIntent",
                ClassParameter.from(Intent.class, bind),
                ClassParameter.from(ComponentName.class,
                        new ComponentName("com.tortelin.evmotorist", CommonModelDownloadService.class.getName())),
                ClassParameter.from(IBinder.class, service.onBind(bind)));
        // With lazy loading on, this first call creates the application and runs its onCreate,
        // which binds the service.
        App app = (App) RuntimeEnvironment.getApplication();
        // The service itself is created only after the application.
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
        // Lets the launcher's posted work run, which starts the opening screen.
        idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        ActivityController<OpeningActivity> opening = Robolectric.buildActivity(OpeningActivity.class, next);
        // Android's order for a new activity: pause the old one, create and resume the new one,
        // then stop the old one. The steps after the wait undo it in Android's order.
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
        // Fields come in name/value pairs, and an odd count throws at fields[i + 1]. Only values
        // are encoded. For example, ("mobile", "1", "password", "a b") gives
        // mobile=1&password=a+b.
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection post = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        // The redirect is not followed here so that the WebViewClient gets it, as it would when
        // the page navigates.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = post.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Any 3xx answer counts as a redirect, since 302 / 100 == 3.
        String redirect = post.getResponseCode() / 100 == 3 ? post.getHeaderField("Location") : null;
        // getInputStream throws for codes of 400 and up, so the error stream is read instead. The
        // body is read to the end either way.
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
        // 30 seconds of wall time, since the login goes over the network.
        waitFor(() -> GlobalVars.getMember() != null && GlobalVars.getMember().wallet != null, 30);
    }

    /** Opens the side menu if it is closed (the content slid back) and taps its entry, which closes it. */
    public static void menu(MotoristActivity2 activity, int position) {
        // The banner's grandparent is the sliding content. A negative translation is taken as a
        // closed menu. At zero or more the button is not tapped, since the tap would toggle the
        // menu shut.
        if (((View) activity.findViewById(R.id.rl_banner).getParent().getParent()).getTranslationX() < 0) {
            activity.findViewById(R.id.menu_btn).performClick();
            idle();
        }
        ListView menu = (ListView) activity.findViewById(R.id.lv_menu);
        // performItemClick needs a row view, so the adapter builds a fresh one. The position also
        // serves as the id.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        idle();
    }

    /** Runs what is due on the main looper, moving its clock on by 100 ms. */
    public static void idle() {
        // Moves the looper's clock, not real time, so posts delayed by up to 100 ms run now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Lets the main looper and the app's background work run until the condition holds. */
    public static void waitFor(Callable<Boolean> condition, int seconds) {
        // Real time, because the app's background threads run on the wall clock. 1000L keeps the
        // product from overflowing int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for the app");
                }
                idle();
                // Gives background threads real time to progress between idles.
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
        // A view with no height counts as not shown. The children of a hidden group are skipped
        // with it.
        if (view.getVisibility() != View.VISIBLE || view.getHeight() == 0) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                // Newlines are flattened so that each view gives exactly one entry.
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

    /**
     * Forgets what the app keeps in static fields between test methods (the page manager, the
     * token, the member and its listeners, the page flags), as a new process of the app would.
     */
    public static void newProcess() {
        // The names must match the app's static fields. A renamed field fails here only at run
        // time. The token goes back to "" rather than null.
        ReflectionHelpers.setStaticField(PageManager.class, "instance", null);
        ReflectionHelpers.setStaticField(GlobalVars.class, "memberListeners", null);
        ReflectionHelpers.setStaticField(GlobalVars.class, "member", null);
        ReflectionHelpers.setStaticField(GlobalVars.class, "token", "");
        ReflectionHelpers.setStaticField(GlobalVars.class, "isRegister", 0);
        ReflectionHelpers.setStaticField(GlobalVars.class, "lastPageId", -1);
    }

    /**
     * Plays the app that the launcher started for a result (the camera, the gallery, the crop
     * step): the launcher is paused and stopped while that app runs, then gets its result and is
     * resumed, as Android delivers results. answer gets the request and returns the result's data,
     * or null when the user cancels. Returns the request.
     */
    public static Intent answerActivity(ActivityController<MotoristActivity2> main, Function<Intent, Intent> answer) {
        Intent request = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        main.pause().stop();
        Intent data = answer.apply(request);
        // A null answer becomes RESULT_CANCELED, as when the user backs out.
        shadowOf(main.get()).receiveResult(request, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        main.restart().resume();
        idle();
        return request;
    }

    /** The camera: takes a picture of one colour into the file that the request names. */
    public static Function<Intent, Intent> camera(int colour) {
        return request -> {
            // The picture goes to the path in EXTRA_OUTPUT. The result data is an empty intent.
            writeJpeg(picture(640, 480, colour), ((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            return new Intent();
        };
    }

    /** The gallery: the user picks a picture of one colour from the device's pictures. */
    public static Function<Intent, Intent> gallery(int colour) {
        return request -> {
            File file = new File(Environment.getExternalStorageDirectory(), "DCIM/picked.jpg");
            // DCIM may not exist yet in the test's external storage.
            file.getParentFile().mkdirs();
            writeJpeg(picture(800, 600, colour), file.getPath());
            return new Intent().setData(Uri.fromFile(file));
        };
    }

    /** The crop step: scales the picture to the size asked, writes it to "output", returns it as "data". */
    public static final Function<Intent, Intent> CROP = request -> {
        try (InputStream in = new FileInputStream(request.getData().getPath())) {
            Bitmap cropped = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(in),
                    request.getIntExtra("outputX", 0), request.getIntExtra("outputY", 0), true);
            writeJpeg(cropped, ((Uri) request.getParcelableExtra("output")).getPath());
            return new Intent().putExtra("data", cropped);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    };

    private static Bitmap picture(int width, int height, int colour) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return bitmap;
    }

    private static void writeJpeg(Bitmap bitmap, String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The device's network provider reports the user at this place. */
    public static void locate(Context context, double latitude, double longitude) {
        ShadowLocationManager locations = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        // Both the wall time and the elapsed-realtime time are set, as a complete fix has both.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locations.simulateLocation(fix);
        idle();
    }
}
