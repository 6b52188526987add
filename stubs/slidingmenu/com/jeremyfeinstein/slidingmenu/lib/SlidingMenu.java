/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which no package
 * registry serves. Written from the app's calls only: a left menu that opens and closes on
 * toggle()/showContent(), with the activity's content sliding aside to reveal it. Dragging the
 * menu open is not supported (the app always disables sliding).
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A FrameLayout holding the menu container first and the activity's content after it, so the
 * content is drawn above the menu. Opening the menu makes the container visible and moves the
 * content right by the menu's width (the view's width minus the behind offset), leaving a strip of
 * the content in view; touching that strip closes the menu. While closed, the menu container is
 * GONE.
 */
public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;

    public static final int TOUCHMODE_FULLSCREEN = 1;

    public static final int SLIDING_CONTENT = 1;

    private static final int ANIMATION_DURATION_MS = 250;

    private final FrameLayout menuContainer;

    private final FrameLayout contentContainer;

    private int mode = LEFT;

    private int touchModeAbove = TOUCHMODE_FULLSCREEN;

    private float fadeDegree;

    private int behindOffset;

    private boolean slidingEnabled = true;

    private boolean menuShowing;

    public SlidingMenu(Context context) {
        super(context);
        menuContainer = new FrameLayout(context);
        menuContainer.setVisibility(View.GONE);
        contentContainer = new FrameLayout(context);
        addView(menuContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(contentContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Only LEFT is supported. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /** Kept for the callers; the menu does not open by touch. */
    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    /** How far the menu is dimmed (0..1) while it slides in and out. */
    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = Math.max(0f, Math.min(1f, fadeDegree));
    }

    /** Width in pixels of the strip of content that stays in view while the menu is open. */
    public void setBehindOffset(int behindOffset) {
        this.behindOffset = Math.max(0, behindOffset);
        LayoutParams params = (LayoutParams) menuContainer.getLayoutParams();
        params.rightMargin = this.behindOffset;
        menuContainer.setLayoutParams(params);
        if (menuShowing) {
            contentContainer.setTranslationX(getMenuWidth());
        }
    }

    /**
     * Moves the activity's content view into this layout and puts this layout in its place. The
     * content keeps its ids, so activity.findViewById still finds them (menu rows first, then
     * content). Only SLIDING_CONTENT is supported: the slide style is not read.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        if (getParent() != null) {
            throw new IllegalStateException("This SlidingMenu appears to already be attached");
        }
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        while (contentParent.getChildCount() > 0) {
            View content = contentParent.getChildAt(0);
            contentParent.removeViewAt(0);
            contentContainer.addView(content);
        }
        contentParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The content must hide the menu below it, so it gets the window background.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        int background = a.getResourceId(0, 0);
        a.recycle();
        if (background != 0) {
            contentContainer.setBackgroundResource(background);
        } else {
            contentContainer.setBackgroundColor(0xFFFFFFFF);
        }
        if (menuContainer.getBackground() == null) {
            if (background != 0) {
                menuContainer.setBackgroundResource(background);
            } else {
                menuContainer.setBackgroundColor(0xFFFFFFFF);
            }
        }
    }

    /** Inflates the layout as the menu, replacing the previous one. */
    public void setMenu(int res) {
        menuContainer.removeAllViews();
        LayoutInflater.from(getContext()).inflate(res, menuContainer, true);
    }

    public void toggle() {
        if (menuShowing) {
            showContent(true);
        } else {
            showMenu(true);
        }
    }

    private void showMenu(boolean animate) {
        menuShowing = true;
        menuContainer.setVisibility(View.VISIBLE);
        slide(getMenuWidth(), 1f, animate);
    }

    /** Closes the menu. */
    public void showContent(boolean animate) {
        menuShowing = false;
        slide(0, 1f - fadeDegree, animate);
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    /** Kept for the callers; the menu does not open by touch either way. */
    public void setSlidingEnabled(boolean slidingEnabled) {
        this.slidingEnabled = slidingEnabled;
    }

    private int getMenuWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    /**
     * Moves the content to x and brings the menu to the given alpha (dimmed by fadeDegree while
     * closing, full while open). The menu container is hidden once the content is back in place.
     */
    private void slide(float x, float menuAlpha, boolean animate) {
        contentContainer.animate().cancel();
        menuContainer.animate().cancel();
        if (animate && getWidth() > 0) {
            menuContainer.animate().alpha(menuAlpha).setDuration(ANIMATION_DURATION_MS);
            contentContainer.animate()
                    .translationX(x)
                    .setDuration(ANIMATION_DURATION_MS)
                    .setListener(new AnimatorListenerAdapter() {
                        private boolean cancelled;

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            cancelled = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            contentContainer.animate().setListener(null);
                            if (!cancelled) {
                                onSlideFinished();
                            }
                        }
                    });
        } else {
            contentContainer.setTranslationX(x);
            menuContainer.setAlpha(menuAlpha);
            onSlideFinished();
        }
    }

    private void onSlideFinished() {
        if (!menuShowing) {
            menuContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (menuShowing) {
            contentContainer.animate().cancel();
            contentContainer.setTranslationX(getMenuWidth());
        }
    }

    /** While the menu is open, touches on the strip of content close it instead of reaching it. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (menuShowing && ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && ev.getX() >= contentContainer.getTranslationX()) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (menuShowing) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                showContent(true);
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
