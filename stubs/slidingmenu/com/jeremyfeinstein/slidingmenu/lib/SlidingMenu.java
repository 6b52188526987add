/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which no package
 * registry serves. Written from the app's calls only: a left menu that opens and closes on
 * toggle()/showContent(), with the activity's content moved aside to reveal it. Dragging the
 * menu open is not supported (the app always disables sliding).
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A FrameLayout holding the menu container first and the activity's content after it, so the
 * content is drawn above the menu. Opening the menu makes the container visible and moves the
 * content right by the view's width minus the behind offset, leaving a strip of the content in
 * view. While closed, the menu container is GONE.
 */
public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;

    public static final int TOUCHMODE_FULLSCREEN = 1;

    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout menuContainer;

    private final FrameLayout contentContainer;

    private int behindOffset;

    public SlidingMenu(Context context) {
        super(context);
        menuContainer = new FrameLayout(context);
        menuContainer.setVisibility(View.GONE);
        contentContainer = new FrameLayout(context);
        addView(menuContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(contentContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Only the left menu is made. */
    public void setMode(int mode) {
    }

    /** The menu opens by toggle() only. */
    public void setTouchModeAbove(int touchModeAbove) {
    }

    /** The menu shows at once, without a fade. */
    public void setFadeDegree(float fadeDegree) {
    }

    /** Width in pixels of the strip of content that stays in view while the menu is open. */
    public void setBehindOffset(int behindOffset) {
        this.behindOffset = behindOffset;
        ((LayoutParams) menuContainer.getLayoutParams()).rightMargin = behindOffset;
    }

    /**
     * Moves the activity's content view into this layout and puts this layout in its place. The
     * content keeps its ids, so activity.findViewById still finds them (menu rows first, then
     * content).
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        while (contentParent.getChildCount() > 0) {
            View content = contentParent.getChildAt(0);
            contentParent.removeViewAt(0);
            contentContainer.addView(content);
        }
        contentParent.addView(this);

        // The content hides the menu below it, so both get the window background.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        contentContainer.setBackground(a.getDrawable(0));
        menuContainer.setBackground(a.getDrawable(0));
        a.recycle();
    }

    /** Inflates the layout as the menu, replacing the previous one. */
    public void setMenu(int res) {
        menuContainer.removeAllViews();
        LayoutInflater.from(getContext()).inflate(res, menuContainer, true);
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent(false);
        } else {
            // This stub opens the menu at once, while the library's toggle() slides the content
            // aside with an animation.
            menuContainer.setVisibility(View.VISIBLE);
            contentContainer.setTranslationX(Math.max(0, getWidth() - behindOffset));
        }
    }

    /** Closes the menu. */
    public void showContent(boolean animate) {
        // The animate argument is ignored here and the menu always closes at once, unlike the
        // SlidingMenu library, which slides the content back into place when animate is true.
        menuContainer.setVisibility(View.GONE);
        contentContainer.setTranslationX(0);
    }

    public boolean isMenuShowing() {
        return menuContainer.getVisibility() == View.VISIBLE;
    }

    /** The menu opens by toggle() only, either way. */
    public void setSlidingEnabled(boolean slidingEnabled) {
    }
}
