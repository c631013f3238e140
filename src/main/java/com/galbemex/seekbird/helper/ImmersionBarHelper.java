package com.galbemex.seekbird.helper;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

/**
 * Colours the status bar to match the screen, or lays the screen under a transparent one.
 */
public class ImmersionBarHelper {
    private final Activity mActivity;

    private ImmersionBarHelper(Activity activity) {
        mActivity = activity;
    }

    public static ImmersionBarHelper create(Activity activity) {
        return new ImmersionBarHelper(activity);
    }

    /**
     * Transparent status bar with the content drawn beneath it.
     */
    public void init() {
        Window window = mActivity.getWindow();
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * As init(), with the title bar moved down below the status bar.
     */
    public void initTitle(int titleBarId) {
        init();
        View titleBar = mActivity.findViewById(titleBarId);
        int id = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? mActivity.getResources().getDimensionPixelSize(id) : 0;
        titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + height,
                titleBar.getPaddingRight(), titleBar.getPaddingBottom());
    }

    /**
     * Status bar in the given colour, with dark icons on a light colour.
     */
    public void initColorTitle(int colorRes) {
        Window window = mActivity.getWindow();
        int color = mActivity.getResources().getColor(colorRes, mActivity.getTheme());
        window.setStatusBarColor(color);
        boolean light = Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 > 128000;
        window.getDecorView().setSystemUiVisibility(light ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0);
    }
}
