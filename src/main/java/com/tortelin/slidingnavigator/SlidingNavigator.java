/*
 * Lays out two children, a menu (child 0) and a content view (child 1), and slides the content
 * sideways to uncover the menu beneath it. onMeasure binds the children, the optional shadow and
 * the listeners, and onLayout pins the menu at the left with the content 10 px further left. A
 * button click or a finger release starts a fixed-rate task on one background thread that moves
 * the content 100 px every 30 ms. Each step is posted to the main thread, which clamps the
 * position and cancels the task once an edge is reached; the non-animated paths place the content
 * directly.
 */
package com.tortelin.slidingnavigator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class SlidingNavigator extends ViewGroup {

	public static final String TAG = SlidingNavigator.class.getSimpleName();

	LayoutInflater layoutInflater;
	View menuLayout;
	View contentLayout;
	View menuBtn;
	Context ctx;
	int menuBtnId;
	Drawable menuShadow;
	Handler uiHandler;
	/**
	 * The running open or close animation; a new animation, a direct placement or an edge hit
	 * cancels it.
	 */
	ScheduledFuture scheduledFuture;
	ScheduledExecutorService scheduledExecutorService;
	/**
	 * Raw screen position of the previous touch event, used for per-move deltas.
	 */
	float x;
	float y;
	/**
	 * Raw position at ACTION_DOWN; ACTION_UP compares against it to pick open or close.
	 */
	float touchX;
	float touchY;
	boolean menuOpened = false;
	boolean edgeReached = false;
	Runnable runnableOpen;
	Runnable runnableClose;
	/**
	 * Content sits 10 px left of this view's edge, so its shadow-painted left padding is off
	 * screen when closed.
	 */
	static final int SHADOW_OFFSET = -10;
	/**
	 * In dp; the open content stops this far short of the right edge, e.g. 60 dp at 480 dpi is 180
	 * px, so with width 1080 the open left edge is 900.
	 */
	static final int EDGE_RIGHT_OFFSET = -60;
	/**
	 * Pixels per step and step period in ms; going from -10 to 900 takes ten steps, the last one
	 * clamped.
	 */
	static final float MENU_TRANSLATE_DX = 100;
	static final long MENU_TRANSLATION_FREQ = 30;
	

	public SlidingNavigator(Context context, AttributeSet attrs) {

		super(context, attrs);
		initViews(context, attrs);
		initVars();
	}

	@Override
	protected void onAttachedToWindow() {

		Log.d(TAG, "onAttachedToWindow()");
		super.onAttachedToWindow();
		// A view attached again after onDetachedFromWindow needs a new animation thread.
		if (scheduledExecutorService.isShutdown()) {
			scheduledExecutorService = Executors.newScheduledThreadPool(1);
		}
	}

	@Override
	protected void onDetachedFromWindow() {

		// The animation thread ends with the window, so it does not outlive the activity.
		scheduledExecutorService.shutdownNow();
		super.onDetachedFromWindow();
	}

	private Point getScreenDimension() {

		WindowManager wm = (WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point ret = new Point();
		display.getSize(ret);
		return ret;
	}

	public int dpToPx(int dp) {

		// densityDpi over the 160 dpi baseline gives the scale: 60 dp at 480 dpi is 60 * 3 = 180
		// px, and -60 dp gives -180; fractions are truncated.
		float density = ctx.getResources().getDisplayMetrics().densityDpi;
		float px = dp * (density / DisplayMetrics.DENSITY_DEFAULT);
		return (int) px;
	}

	public int pxToDp(int px) {

		float density = ctx.getResources().getDisplayMetrics().densityDpi;
		// Inverse of dpToPx, also truncated, so a round trip can lose a pixel.
		float dp = px / (density / DisplayMetrics.DENSITY_DEFAULT);
		return (int) dp;
	}

	private void prepareMenuShadow() {

		// Without a menu_shadow drawable nothing changes; otherwise the content is widened to
		// screen width plus 10 px and padded 10 px on the left so the shadow background shows in
		// that strip.
		if (menuShadow != null) {

			Point screenSize = getScreenDimension();
			Log.d(TAG, String.format("screenSize[%d, %d]", screenSize.x,
					screenSize.y));

			ViewGroup.LayoutParams layoutParams = new LayoutParams(
					screenSize.x + (-SHADOW_OFFSET), LayoutParams.MATCH_PARENT);
			contentLayout.setPadding(-SHADOW_OFFSET, 0, 0, 0);
			contentLayout.setBackgroundDrawable(menuShadow);
			contentLayout.setLayoutParams(layoutParams);

			// contentLayout must be a ViewGroup here; its first child is widened too, but only
			// inside a RelativeLayout or LinearLayout, since other parent types get no new params.
			View child = ((ViewGroup) contentLayout).getChildAt(0);

			if (child != null) {

				LayoutParams lp = null;

				if (contentLayout instanceof RelativeLayout) {

					lp = new RelativeLayout.LayoutParams(screenSize.x
							+ (-SHADOW_OFFSET), LayoutParams.MATCH_PARENT);
				} else if (contentLayout instanceof LinearLayout) {

					lp = new LinearLayout.LayoutParams(screenSize.x
							+ (-SHADOW_OFFSET), LayoutParams.MATCH_PARENT);
				}

				if (lp != null) {

					child.setLayoutParams(lp);
				}
			}
		}
	}

	private void initViews(Context context, AttributeSet attrs) {

		Log.d(TAG, "initViews()");
		ctx = context;
		setWillNotDraw(false);

		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.SlidingNavigator);
		// A missing attribute yields 0.
		menuBtnId = a
				.getResourceId(R.styleable.SlidingNavigator_menu_btn, 0);

		int shadowId = a.getResourceId(
				R.styleable.SlidingNavigator_menu_shadow, 0);

		if (shadowId != 0) {

			menuShadow = ctx.getResources().getDrawable(shadowId);
		}

		a.recycle();
	}

	private void bindViews() {

		Log.d(TAG,
				String.format("bindViews() childcount=%d", this.getChildCount()));
		// Child order is fixed: the first child is the menu, the second the sliding content, and
		// the menu button must be found inside the content.
		menuLayout = this.getChildAt(0);
		contentLayout = this.getChildAt(1);
		menuBtn = contentLayout.findViewById(menuBtnId);
		// Called from onMeasure, so the shadow setup and listener registration repeat on every
		// measure pass.
		prepareMenuShadow();
		bindEvents();
	}

	private void initVars() {
		
		// Layout changes happen on the main thread, so steps run on the executor thread post
		// through this handler.
		uiHandler = new Handler(Looper.getMainLooper());
		scheduledExecutorService = Executors.newScheduledThreadPool(1);
		
		// Each run moves one step, the open runnable right and the close runnable left, until
		// translateContentLayout reports an edge.
		final float dx = MENU_TRANSLATE_DX;
		
		runnableOpen = new Runnable() {

			@Override
			public void run() {

				translateContentLayout(dx);
				Log.d(TAG, String.format(
						"runnableOpen.touchedEdge=%b", edgeReached));
			}
			
		};
		
		runnableClose = new Runnable() {

			@Override
			public void run() {

				translateContentLayout(-dx);
				Log.d(TAG, String.format(
						"runnableClose.touchedEdge=%b", edgeReached));
			}
			
		};
	}

	private void bindEvents() {

		menuBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isMenuOpened()) {

					menuClose(true);
				} else {

					menuOpen(true);
				}
			}
		});

		contentLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				Log.d(TAG, "onTouchEvent()");

				boolean ret = true;
				final int action = event.getAction();

				switch (action) {

				case MotionEvent.ACTION_MOVE:

					// x and y are updated even when the move is ignored, so a drag made only of
					// steps of 10 px or less never moves the content.
					final float dx = event.getRawX() - x;
					final float dy = event.getRawY() - y;
					x = event.getRawX();
					y = event.getRawY();
					Log.d(TAG, String.format("onTouchEvent() ACTION_MOVE dx=%f", dx));

					if (Math.abs(dx) > 10) {

						translateContentLayout(dx);
					} else {

						// A small move is reported as not consumed.
						ret = false;
					}
					break;

				case MotionEvent.ACTION_UP:

					float dxUp = event.getRawX() - touchX;
					float dyUp = event.getRawY() - touchY;
					Log.d(TAG, String.format("onTouchEvent() ACTION_UP dx=%f", dxUp));

					// Net horizontal travel since ACTION_DOWN decides: any rightward drag opens;
					// leftward or none, as in a plain tap giving 0, closes.
					if (dxUp <= 0) {

						menuClose(true);
					} else {

						menuOpen(true);
					}
					break;

				case MotionEvent.ACTION_DOWN:

					Log.d(TAG, "onTouchEvent() ACTION_DOWN");
					x = event.getRawX();
					y = event.getRawY();
					touchX = x;
					touchY = y;
					break;
				}

				return ret;
			}
		});
	}

	private void translateContentLayout(float dx) {

		// Cleared on the calling thread; the posted step sets it again when the clamp lands on a
		// bound.
		setEdgeReached(false);

		uiHandler.post(new Runnable() {

			@Override
			public void run() {

				int edgetLeft = SHADOW_OFFSET;
				// With width 1080 and 480 dpi this is 1080 - 180 = 900.
				int edgeRight = SlidingNavigator.this.getWidth()
						+ dpToPx(EDGE_RIGHT_OFFSET);
				int l = contentLayout.getLeft() + ((int) dx);

				if (l < edgetLeft) {

					l = edgetLeft;
				}

				if (l > edgeRight) {

					l = edgeRight;
				}

				// Landing on either bound cancels the running animation through setEdgeReached;
				// any left other than -10 counts as open.
				setEdgeReached(l == edgetLeft || l == edgeRight);
				setMenuOpened(l != edgetLeft);
				int t = contentLayout.getTop();
				int r = l + contentLayout.getWidth();
				int b = contentLayout.getBottom();
				Log.d(TAG, String.format(
						"translateContentLayout(%f) translateContentLayout [%d, %d, %d, %d]",
						dx, l, t, r, b));
				// Moves the content directly; onLayout re-places it only when this view's bounds
				// change.
				contentLayout.layout(l, t, r, b);				

			}
		});
	}

	private void locateContentLayout(float x) {

		// A direct placement stops any running animation first.
		if(scheduledFuture != null) {
			
			scheduledFuture.cancel(true);
		}		
		
		int edgetLeft = SHADOW_OFFSET;
		// Both bounds and the input are shifted by SHADOW_OFFSET: input 0 gives -10 (closed), and
		// input 900 gives 890 against an upper bound of 890.
		int edgeRight = SlidingNavigator.this.getWidth()
				+ dpToPx(EDGE_RIGHT_OFFSET) + SHADOW_OFFSET;
		int l = ((int) x) + SHADOW_OFFSET;

		if (l < edgetLeft) {

			l = edgetLeft;
		}
		
		if (l > edgeRight) {

			l = edgeRight;
		}
		
		int t = contentLayout.getTop();
		int r = l + contentLayout.getWidth();
		int b = contentLayout.getBottom();
		Log.d(TAG, String.format("locateContentLayout(%f) [%d, %d, %d, %d]",
				x, l, t, r, b));
		contentLayout.layout(l, t , r, b);
	}
	
	public boolean isMenuOpened() {
		
		return menuOpened;
	}

	private void setEdgeReached(boolean edgeReached) {

		this.edgeReached = edgeReached;

		// Only reaching an edge cancels; clearing the flag does not.
		if (this.edgeReached && scheduledFuture != null) {

			scheduledFuture.cancel(true);
			Log.d(TAG, String.format(
					"setEdgeReached(%b) scheduledFuture.cancel(true)",
					edgeReached));
		}
	}

	public void menuOpen(boolean withAnimation) {

		Log.d(TAG, "menuOpen()");

		if (withAnimation) {
			
			if(scheduledFuture != null) {
				
				scheduledFuture.cancel(true);
			}
			
			// The first step runs at once, then every 30 ms on the single executor thread, until
			// an edge is hit or another call cancels it.
			scheduledFuture = scheduledExecutorService
					.scheduleAtFixedRate(runnableOpen, 0,
							MENU_TRANSLATION_FREQ, TimeUnit.MILLISECONDS);
		} else {

			// locateContentLayout subtracts 10 px from this, so the direct open position is 10 px
			// left of where the animation stops.
			final float edgeRight = getWidth() + dpToPx(EDGE_RIGHT_OFFSET);
			locateContentLayout(edgeRight);
			setMenuOpened(true);
		}
	}

	public void menuClose(boolean withAnimation) {

		Log.d(TAG, "menuClose()");

		if (withAnimation) {
			
			if(scheduledFuture != null) {
				
				scheduledFuture.cancel(true);
			}
			
			scheduledFuture = scheduledExecutorService
					.scheduleAtFixedRate(runnableClose, 0,
							MENU_TRANSLATION_FREQ, TimeUnit.MILLISECONDS);
		} else {

			float edgeLeft = 0;
			locateContentLayout(edgeLeft);
			setMenuOpened(false);
		}
	}

	public void setMenuOpened(boolean menuOpened) {

		// Only a real change is stored and logged.
		if (this.menuOpened != menuOpened) {

			this.menuOpened = menuOpened;
			Log.d(TAG, String.format("setMenuOpened(%b)", menuOpened));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		// Children are placed only when this view's bounds change, so a slid content offset
		// survives ordinary relayouts.
		if (changed) {
			Log.d(TAG, String.format("onLayout(%d, %d, %d, %d) ", l, t, r, b));

			menuLayout.layout(l, t, l + menuLayout.getMeasuredWidth(), b);
			Log.d(TAG, String.format("onLayout.menuLayout(%d, %d, %d, %d) ",
					l, t, l + menuLayout.getMeasuredWidth(), b));
			// Content starts 10 px left of the menu's left, hiding the shadow strip.
			l = l + (SHADOW_OFFSET);
			contentLayout.layout(l, t, l + contentLayout.getMeasuredWidth(), b);
			Log.d(TAG, String.format("onLayout.contentLayout(%d, %d, %d, %d) ",
					l, t, l + menuLayout.getMeasuredWidth(), b));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		bindViews();
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		Log.d(TAG, String.format("onMeasure() [%d, %d]",
				width, height));

		// The menu may take up to the full width, and its height is forced to this view's height.
		int widthMeasure = MeasureSpec.makeMeasureSpec(width,
				MeasureSpec.AT_MOST);
		int heightMeasure = MeasureSpec.makeMeasureSpec(height,
				MeasureSpec.EXACTLY);
		menuLayout.measure(widthMeasure, heightMeasure);

		// Content width is unconstrained so it can take the widened width set by
		// prepareMenuShadow; its height follows its own params within the exact height.
		int widthMeasure2 = MeasureSpec.makeMeasureSpec(width,
				MeasureSpec.UNSPECIFIED);
		LayoutParams lp = contentLayout.getLayoutParams();
		int childWidthSpec = getChildMeasureSpec(widthMeasure2, 0, lp.width);
		int childHeightSpec = getChildMeasureSpec(heightMeasure, 0, lp.height);
		contentLayout.measure(childWidthSpec, childHeightSpec);

		setMeasuredDimension(width, height);
	}

}
