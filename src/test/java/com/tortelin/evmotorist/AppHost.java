package com.tortelin.evmotorist;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortelin.evmotorist.service.CommonModelDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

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
