/*
 * Drives a side-menu layout by sliding a content view sideways over a menu view, using a button
 * click, a drag, or calls to openMenu and closeMenu. The constructor sizes the content view from
 * the screen width and adds an optional shadow drawable on its left edge. It then parks the view
 * at the closed position and binds the button and touch listeners. Drags set translationX
 * directly, while open, close and finger release start short animations whose end listener maps
 * the final translationX back to closed, opened or transit. All paths share the state field, and
 * the listener hears only real changes.
 */
package com.tortelin.slidingnavigator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 滑动菜单类
 * 
 * 本类主要实现了滑动菜单的滑出、滑入动画和相应的事件
 * 
 * 本类不依赖于ActionBarSherlock及其它第三方类；
 * 
 * 提供了滑动菜单状态监听器，详见：{@link OnMenuStateChangeListener}
 * 
 */
@SuppressLint("ClickableViewAccessibility")
@SuppressWarnings("deprecation")
public class SlidingNavigator2
{
	/** 打印调试信息用 */
	static final String TAG = SlidingNavigator2.class.getSimpleName();

	/** 动画时间 */
	static final long ANIMATION_DURATION = 20;

	/** 菜单打开状态的X轴位置 */
	static final int CONTENT_SLIDE_X = 200;
	/** 菜单关闭状态的X轴位置 */
	static final int SHADOW_OFFSET = -15;

	/** 菜单的状态：关闭（可打开） */
	public static final int STATE_CLOSED = 0;

	/** 菜单的状态：转换 */
	public static final int STATE_TRANSIT = STATE_CLOSED + 1;

	/** 菜单的状态：打开 */
	public static final int STATE_OPENED = STATE_TRANSIT + 1;

	/** 菜单的状态监听器，详见：{@link OnMenuStateChangeListener} */
	OnMenuStateChangeListener onMenuStateChangeListener;

	/** SlidingMenu需要被附着的Activity */
	Context ctx;

	

	/** 被SlidingMenu包含的原Activity的View，滑动时被移动 */
	View contentLayout;

	/** 菜单的View */
	View menuLayout;

	/** 点击此按钮时，会打开或关闭菜单 */
	View menuButton;

	/** 菜单内容固定端和浮动端之间的阴影 */
	Drawable contentShadow;

	/** Sliding过程中，手指触摸的X坐标 */
	float x;
	/** Sliding过程中，手指触摸的Y坐标 */
	float y;
	/** Sliding过程中，上一次手指触摸的X坐标 */
	float lastX;
	/** Sliding过程中，上一次手指触摸的Y坐标 */
	float lastY;
	/** Sliding过程开始时，手指触摸的X坐标 */
	float touchX;
	/** Sliding过程开始时，手指触摸的Y坐标 */
	float touchY;

	/** 当前SlidingNavigator实例的状态，必须是：closed丨transit丨opened */
	int state = STATE_CLOSED;

	/** 右侧内容变动区的显示区域的最大右极端位置 */
	int contentSlideX = CONTENT_SLIDE_X;

	/**
	 * Shared by every animation started here; on end or cancel it reads contentLayout.translationX
	 * and sets the state from it.
	 */
	Animator.AnimatorListener animatorListener;

	/**
	 * Replaced by each translateX2 call, so the isRunning and cancel checks always act on the
	 * latest animation only.
	 */
	AnimatorSet animatorSet;

	/**
	 * 构造函数
	 * 
	 * @param ctx
	 *            被SlidingNavigator所在的Activity
	 * @param menuLayout
	 *            SlidingMenu的菜单部分
	 * @param contentLayout
	 *            SlidingMenu的主要部分的Layout，拖放操作将作用于此View
	 * @param shadowId
	 *            SlidingMenu的主要部分与静态部分之间的Shadow形象
	 * @param menuButton
	 *            SlidingMenu的开关按钮
	 * @param openedContentRatio
	 *            菜单打开时，内容区向右移动的距离占屏幕宽度的比例
	 * */
	public SlidingNavigator2(Context ctx, View menuLayout, View contentLayout, int shadowId, View menuButton, float openedContentRatio)
	{
		// The context is kept for screen size, resources and the window service, all read later.
		this.ctx = ctx;
		this.menuLayout = menuLayout;
		this.contentLayout = contentLayout;

		// A shadowId of zero or less means no shadow, which also skips all resizing in
		// prepareMenuShadow.
		if (shadowId > 0)
		{
			contentShadow = ctx.getResources().getDrawable(shadowId);
		}

		this.menuButton = menuButton;
		// Opened translation in pixels, for example a 1080 px wide screen with ratio 0.6 gives
		// 648.
		contentSlideX = (int) (getScreenDimension().x * openedContentRatio);

		// Animation用
		animatorSet = new AnimatorSet();

		// Must run before locateContentLayout, which passes animatorListener to its animation.
		prepareAnimatorListeners();

		// 为contentLayout添加渐变阴影
		prepareMenuShadow();

		// Places the content at the closed translation of -15 with a zero-length animation; the
		// end listener then sets STATE_CLOSED, which is already the state, so no notification is
		// sent.
		locateContentLayout(SHADOW_OFFSET);

		// 绑定事件
		bindEvents();
	}

	private void prepareAnimatorListeners()
	{
		animatorListener = new Animator.AnimatorListener()
		{

			@Override
			public void onAnimationStart(Animator animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				// Exact float compares against the two ends. Android also calls onAnimationEnd
				// after a cancel, so a move interrupted midway falls through to STATE_TRANSIT.
				if (contentLayout.getTranslationX() == contentSlideX)
				{
					setMenuOpened(STATE_OPENED);
				}
				else if (contentLayout.getTranslationX() == SHADOW_OFFSET)
				{
					setMenuOpened(STATE_CLOSED);
				}
				else{
					setMenuOpened(STATE_TRANSIT);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{
			}
		};
	}

	private void debug()
	{
		Log.d(TAG, String.format("menu is opened, translationX=%f", contentLayout.getTranslationX()));
	}

	/**
	 * 设置菜单的状态监听器
	 */
	public void setOnMenuStateChangeListener(OnMenuStateChangeListener listener)
	{
		onMenuStateChangeListener = listener;
	}

	/**
	 * Width is the screen width plus the 15 px shadow strip, for example 1080 becomes 1095, with
	 * height matching the parent.
	 */
	public ViewGroup.LayoutParams getLayoutParams4ContentLayout()
	{
		Point screenSize = getScreenDimension();
		// 因为SHADOW_OFFSET=-15，计算时一定要注意
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(screenSize.x + (SHADOW_OFFSET < 0 ? SHADOW_OFFSET * (-1) : 0), ViewGroup.LayoutParams.MATCH_PARENT);

		return layoutParams;
	}

	/**
	 * The left padding of 15 px leaves room for the shadow background, and the closed translation
	 * of -15 pushes that strip just off the left edge of the screen.
	 */
	private void prepareMenuShadow()
	{
		// 阴影的宽度
		int excludeWidth = SHADOW_OFFSET < 0 ? SHADOW_OFFSET * (-1) : 0;

		// 绑定菜单关闭项的渐变色阴影
		if (contentShadow != null)
		{
			// 屏幕尺寸（px）
			Point screenSize = getScreenDimension();
			Log.d(TAG, String.format("screenSize[%d, %d]", screenSize.x, screenSize.y));

			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(screenSize.x + excludeWidth, ViewGroup.LayoutParams.MATCH_PARENT);

			contentLayout.setPadding(-SHADOW_OFFSET, 0, 0, 0);
			contentLayout.setBackgroundDrawable(contentShadow);
			contentLayout.setLayoutParams(layoutParams);

			// Here contentLayout must be a ViewGroup, or this cast throws; only a RelativeLayout
			// or LinearLayout parent gets its first child widened to the full width.
			View child = ((ViewGroup) contentLayout).getChildAt(0);
			if (child != null)
			{
				ViewGroup.LayoutParams childLayoutParamas = null;

				if (contentLayout instanceof RelativeLayout)
				{
					childLayoutParamas = new RelativeLayout.LayoutParams(screenSize.x + excludeWidth, ViewGroup.LayoutParams.MATCH_PARENT);
				}
				else if (contentLayout instanceof LinearLayout)
				{
					childLayoutParamas = new LinearLayout.LayoutParams(screenSize.x + excludeWidth, ViewGroup.LayoutParams.MATCH_PARENT);
				}

				if (childLayoutParamas != null)
				{
					child.setLayoutParams(childLayoutParamas);
				}
			}

		}

	}

	private void locateContentLayout(float x)
	{
		translateX2(contentLayout, SHADOW_OFFSET, 0, animatorListener);
	}

	/**
	 * 移动 contentLayout的实际方法
	 * 
	 * 比如在手动拖动的时候会不断的调用此方法
	 * 
	 * @param dx
	 *            要移动的偏移量（像素）
	 */
	private void translateContentLayout(float dx)
	{
		// A running animation is stopped first so it does not fight the drag; its end callback
		// then reports transit.
		if (animatorSet.isRunning())
		{
			animatorSet.cancel();
		}

		// 移动的左侧边界：SHADOW_OFFSET
		float edgetLeft = SHADOW_OFFSET;
		// 移动的右侧边界 contentSlideX
		float edgeRight = contentSlideX;

		// 当前的坐标
		float translationX = contentLayout.getTranslationX();
		// 要移动到的坐标
		float offset = translationX + dx;

		// 校正移动的坐标范围，不能超过左右边界
		if (offset < edgetLeft)
		{
			// 超过左侧边界
			offset = edgetLeft;
		}
		// Clamps the target to the range from -15 to contentSlideX, for example 640 plus 20
		// becomes 648 when contentSlideX is 648.
		if (offset > edgeRight)
		{
			// 超过右侧边界
			offset = edgeRight;
		}

		Log.d(TAG, String.format("translateContentLayout(%f) offset=%f", dx, offset));

		// Each drag step marks the state as transit; the final state is set only when the release
		// animation ends.
		setMenuOpened(STATE_TRANSIT);

		// 实际移动动作
		contentLayout.setTranslationX(offset);
	}

	/**
	 * 设置sliding menu的状态，状态改变时通知监听器
	 * 
	 * @param state
	 *            STATE_CLOSED丨STATE_TRANSIT丨STATE_OPENED
	 * 
	 * 
	 * */
	private void setMenuOpened(int state)
	{
		// Repeated calls with the same state are ignored, so the listener fires once per actual
		// change.
		if (this.state != state)
		{
			this.state = state;

			if (onMenuStateChangeListener != null)
			{
				onMenuStateChangeListener.onMenuStateChanged(state);
			}

			Log.d(TAG, String.format("setMenuOpened(%d)", state));
		}
	}

	/**
	 * 关闭提Fly out Menu
	 * */
	public void closeMenu()
	{
		// Cancelling first lets the end callback update state from the interrupted position before
		// the check below.
		if (animatorSet.isRunning())
		{
			animatorSet.cancel();
		}
		if (state != STATE_CLOSED)
		{
			// Animates from wherever the content is now to -15 over 20 ms; the end listener then
			// sets STATE_CLOSED.
			translateX2(contentLayout, contentLayout.getTranslationX(), SHADOW_OFFSET, ANIMATION_DURATION, animatorListener);
		}
	}

	/**
	 * 打开提Fly out Menu
	 * */
	public void openMenu()
	{
		if (animatorSet.isRunning())
		{
			animatorSet.cancel();
		}

		if (state != STATE_OPENED)
		{
			// Same as closeMenu, but toward contentSlideX, which ends in STATE_OPENED.
			translateX2(contentLayout, contentLayout.getTranslationX(), contentSlideX, ANIMATION_DURATION, animatorListener);
		}
	}

	/**
	 * 是否在显示菜单项
	 * 
	 * @return true[显示菜单项]，false[隐藏菜单项]
	 */
	public boolean isMenuOpened()
	{
		return state == STATE_OPENED;
	}

	public boolean isMenuClosed()
	{
		return state == STATE_CLOSED;
	}
	
	public boolean isMenuTransiting(){
		return state == STATE_TRANSIT;
	}

	/**
	 * 绑定必要的事件
	 */
	private void bindEvents()
	{
		// 绑定菜单按钮的点击事件
		menuButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Log.d(TAG, "onClick()");
				// Only a fully closed menu opens; from transit or opened the click closes it.
				if (SlidingNavigator2.this.state == STATE_CLOSED)
				{
					openMenu();
				}
				else
				{
					closeMenu();
				}
			}
		});

		// slidingNavigator为contentLayout添加拖动监听
		contentLayout.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Returning true for every event keeps the rest of the gesture, such as MOVE and
				// UP, coming to this listener.
				boolean ret = true;

				Log.d(TAG, "onTouchEvent()");
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						Log.d(TAG, "onTouchEvent() ACTION_DOWN");

						lastX = x;
						// Raw screen coordinates are used because the view itself moves during the
						// drag, which would shift view-relative positions.
						x = event.getRawX();
						y = event.getRawY();

						touchX = x;
						touchY = y;

						break;
					case MotionEvent.ACTION_MOVE:
						// The delta is measured from the previous event, so each move shifts the
						// content by only the finger's latest step.
						float dx = (event.getRawX() - x);
						float dy = (event.getRawY() - y);

						x = event.getRawX();
						y = event.getRawY();
						Log.d(TAG, String.format("onTouchEvent() ACTION_MOVE dx=%f", dx));

						translateContentLayout(dx);
						break;
					case MotionEvent.ACTION_UP:
						// The direction is judged from the down point. A net move right opens,
						// while any other result closes, including a tap with dx of 0.
						dx = (event.getRawX() - touchX);
						dy = (event.getRawY() - lastY);
						Log.d(TAG, String.format("onTouchEvent() ACTION_UP dx=%f", dx));
						if (dx <= 0)
						{
							closeMenu();
						}
						else
						{
							openMenu();
						}
						break;
				}

				return ret;
			}
		});
	}

	private Point getScreenDimension()
	{
		// The size comes from the default display, in pixels, not from the parent view.
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point ret = new Point();

		display.getSize(ret);
		return ret;
	}

	/**
	 * dp转化成像素
	 * */
	public int dpToPx(int dp)
	{
		DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
		// Scales by densityDpi over 160 and truncates, for example 10 dp at 480 dpi gives 30 px.
		int px = (int) (dp * (displayMetrics.densityDpi / 160F));
		return px;
	}

	/**
	 * 像素转化成dp
	 * */
	public int pxToDp(int px)
	{
		DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
		// The inverse of dpToPx, also truncated, for example 30 px at 480 dpi gives 10 dp.
		int dp = (int) (px / (displayMetrics.densityDpi / 160F));
		return dp;
	}

	/**
	 * The single-value holder animates from the view's current translationX to offset.
	 */
	public void translateX2(View target, float offset, long duration, Animator.AnimatorListener listener)
	{
		// 水平方向移动
		PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, offset);

		ObjectAnimator animX = ObjectAnimator.ofPropertyValuesHolder(target, pvhX);

		// Each move gets a new AnimatorSet, so the animators of earlier moves do not run again
		// with this one, and a new set has no listeners of earlier moves.
		animatorSet = new AnimatorSet();
		animatorSet.setDuration(duration);
		if (listener != null)
		{
			animatorSet.addListener(listener);
		}
		animatorSet.play(animX);
		animatorSet.start();
	}

	/**
	 * Starts from the given from value, so the view jumps there first if it differs from its
	 * current translation.
	 */
	public void translateX2(View target, float from, float to, long duration, Animator.AnimatorListener listener)
	{
		// 水平方向移动
		PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, from, to);

		ObjectAnimator animX = ObjectAnimator.ofPropertyValuesHolder(target, pvhX);

		animatorSet = new AnimatorSet();
		animatorSet.setDuration(duration);
		if (listener != null)
		{
			animatorSet.addListener(listener);
		}
		animatorSet.play(animX);
		animatorSet.start();
	}

}
