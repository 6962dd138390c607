/*
 * Tests the side-menu library and the menu portrait view on plain activities.
 * SlidingNatvigatorActivity's navigator is driven by its menu button and watched through the
 * content's left edge. SlidingNavigator2 is built by navigator() around a bare menu, a content
 * frame and a button, then driven by clicks and by drag's touch events, and each reported state is
 * collected in states. The last test inflates the menu layout and reads pixels of MaskImageView's
 * bitmap after each image change. waitFor and idle advance the main looper so that posted
 * animation steps run.
 */
package com.tortelin.evmotorist.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;

import com.tortelin.evmotorist.MotoristActivity2;
import com.tortelin.evmotorist.R;
import com.tortelin.evmotorist.view_components.MaskImageView;
import com.tortelin.slidingnavigator.SlidingNatvigatorActivity;
import com.tortelin.slidingnavigator.SlidingNavigator;
import com.tortelin.slidingnavigator.SlidingNavigator2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The side-menu library (its demo activity, SlidingNavigator2) and MaskImageView on plain views;
 * native graphics, so that bitmaps are really drawn.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryViewsTest {

    /** The demo's animation ticks on an executor thread and posts each step to the main looper. */
    private static void waitFor(BooleanSupplier condition) {
        // The wait runs in real time for up to five seconds. Each pass sleeps 10 ms so the
        // executor can post, then runs 10 ms of the main looper. The final assertion fails the
        // test on timeout.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            SystemClock.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void demoActivityOpensAndClosesItsMenuWithTheButton() {
        Activity demo = Robolectric.buildActivity(SlidingNatvigatorActivity.class).setup().get();
        // The navigator is the first child of the content frame; its child 0 is the menu and child
        // 1 the content.
        SlidingNavigator navigator = (SlidingNavigator) ((ViewGroup) demo.findViewById(android.R.id.content)).getChildAt(0);
        View menu = navigator.getChildAt(0);
        View content = navigator.getChildAt(1);
        View button = demo.findViewById(com.tortelin.slidingnavigator.R.id.menu_btn);
        assertEquals(0, menu.getLeft());
        // When closed, the content starts 10 px left of the navigator and is 10 px wider, so its
        // right edge still meets the navigator's.
        assertEquals(-10, content.getLeft());
        assertEquals(navigator.getWidth() + 10, content.getWidth());

        // When open, the content's left edge sits 60 dp short of the right edge: at 480 px wide
        // and density 1 that is 420.
        int opened = navigator.getWidth() - navigator.dpToPx(60);
        button.performClick();
        waitFor(() -> navigator.isMenuOpened() && content.getLeft() == opened);
        button.performClick();
        waitFor(() -> !navigator.isMenuOpened() && content.getLeft() == -10);

        Menu options = new RoboMenu(demo);
        // The options menu is filled through the panel callback into a RoboMenu, since no real
        // menu is shown.
        assertTrue(demo.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, options));
        assertEquals(demo.getString(R.string.action_settings),
                options.findItem(com.tortelin.slidingnavigator.R.id.action_settings).getTitle().toString());
        Intent launcher = demo.getPackageManager().getLaunchIntentForPackage(demo.getPackageName());
        // The package's launcher activity is MotoristActivity2, not the demo.
        assertEquals(MotoristActivity2.class.getName(), launcher.getComponent().getClassName());
    }

    private View content;
    private Button button;
    /**
     * The state listener set in navigator() fills this list, and the tests compare it with the
     * expected sequence.
     */
    private final List<Integer> states = new ArrayList<>();

    private SlidingNavigator2 navigator() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout menu = new FrameLayout(activity);
        content = new FrameLayout(activity);
        button = new Button(activity);
        ((FrameLayout) content).addView(button, new FrameLayout.LayoutParams(40, 40));
        // The content is the view that slides, and 0.8 is the share of the screen width it moves
        // when opened.
        SlidingNavigator2 navigator = new SlidingNavigator2(activity, menu, content,
                R.drawable.shadow2, button, 0.8f);
        // -1 is MATCH_PARENT; the content takes its size from the navigator's own layout params.
        activity.addContentView(menu, new ViewGroup.LayoutParams(-1, -1));
        activity.addContentView(content, navigator.getLayoutParams4ContentLayout());
        navigator.setOnMenuStateChangeListener(states::add);
        // Idling lets layout and the navigator's first positioning run before any test reads them.
        idle();
        return navigator;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void navigator2OpensAndClosesWithTheButton() {
        SlidingNavigator2 navigator = navigator();
        int width = content.getResources().getDisplayMetrics().widthPixels;
        // When closed, the content is shifted 15 px left and widened by 15 px to match.
        assertEquals(-15f, content.getTranslationX(), 0);
        assertEquals(width + 15, content.getLayoutParams().width);

        button.performClick();
        idle();
        assertTrue(navigator.isMenuOpened());
        // When open, the content moves by 0.8 of the screen width, truncated to whole pixels: 320
        // px gives 256.
        assertEquals((int) (width * 0.8f), content.getTranslationX(), 0);
        button.performClick();
        idle();
        assertTrue(navigator.isMenuClosed());
        assertEquals(-15f, content.getTranslationX(), 0);
        // A click reports only the settled states, with no transiting state between them.
        assertEquals(Arrays.asList(SlidingNavigator2.STATE_OPENED, SlidingNavigator2.STATE_CLOSED), states);
        // only the last move plays, not the earlier ones with it
        assertEquals(1, ((AnimatorSet) ReflectionHelpers.getField(navigator, "animatorSet")).getChildAnimations().size());
    }

    private void drag(float... xs) {
        for (int i = 0; i < xs.length; i++) {
            // The first x is the press, the last is the release and any between are moves; all are
            // at height 300 and time 0.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            content.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xs[i], 300, 0));
        }
        // 100 ms of looper time lets the settling animation finish.
        idle();
    }

    /** The content follows the finger; on release the drag's direction opens or closes the menu. */
    @Test
    public void navigator2DragSlidesTheContentAndSettlesByDirection() {
        SlidingNavigator2 navigator = navigator();
        content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 300, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 300, 0));
        // The finger moved 80 px right, and from the closed -15 the content follows to 65.
        assertEquals(65f, content.getTranslationX(), 0);
        assertTrue(navigator.isMenuTransiting());
        content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 300, 0));
        idle();
        // Released after a rightward move, the menu settles open.
        assertTrue(navigator.isMenuOpened());

        // A leftward drag closes the menu. The release repeats the last x, so the direction comes
        // from the moves before it.
        drag(300, 250, 200, 200);
        assertTrue(navigator.isMenuClosed());
        drag(20, 80, 150, 150);
        assertTrue(navigator.isMenuOpened());
        // Each drag reports transiting, then its settled state: 1 then 2 when opening, 1 then 0
        // when closing, in the order of the three drags.
        assertEquals(Arrays.asList(1, 2, 1, 0, 1, 2), states);
    }

    /** The menu header's portrait (layout_menu): the image through the round mask, under the ring. */
    @Test
    public void maskImageViewDrawsTheImageThroughTheMaskAndFrame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MaskImageView portrait = (MaskImageView) LayoutInflater.from(activity)
                .inflate(R.layout.layout_menu, null).findViewById(R.id.miv_portrait);
        Bitmap shown = ((BitmapDrawable) portrait.getDrawable()).getBitmap();
        // 64 px images, scaled to the screen's density
        int size = shown.getWidth();
        // The density is truncated to an integer before scaling, so a density of 1.5 would still
        // give 64.
        assertEquals(64 * (int) activity.getResources().getDisplayMetrics().density, size);
        // The corner lies outside the round mask and stays transparent. The centre shows the
        // default image, and a point 1/64 of the size below the top shows the ring.
        assertEquals(Color.TRANSPARENT, shown.getPixel(0, 0));
        assertEquals(0xff90a4ae, shown.getPixel(size / 2, size / 2));
        assertEquals(0xff0094f2, shown.getPixel(size / 2, size / 64));

        Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // A 160 by 120 image of another shape still fills the mask: the centre is red, the corner
        // clear and the ring drawn over it.
        portrait.setImageBmp(photo);
        shown = ((BitmapDrawable) portrait.getDrawable()).getBitmap();
        assertEquals(Color.TRANSPARENT, shown.getPixel(size - 1, size - 1));
        assertEquals(Color.RED, shown.getPixel(size / 2, size / 2));
        assertEquals(0xff0094f2, shown.getPixel(size / 2, size / 64));
        // The new bitmap is not recycled while it is shown.
        assertFalse(shown.isRecycled());

        // an image of another size (48 px) is scaled to the mask: its green reaches the lower right
        portrait.setImageRes(R.drawable.ic_launcher);
        shown = ((BitmapDrawable) portrait.getDrawable()).getBitmap();
        // A point three quarters across and down falls inside the scaled image.
        assertEquals(0xff2e7d32, shown.getPixel(size * 3 / 4, size * 3 / 4));
    }
}
