package com.galbemex.seekbird.helper;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbemex.seekbird.R;

/**
 * Sets up the screen's title bar: its title, and the back arrow that closes the screen.
 */
public class TitlebarHelper {

    public static void init(Activity activity, String title) {
        TextView titleTv = activity.findViewById(R.id.title_tv);
        titleTv.setText(title);
        activity.findViewById(R.id.back_iv).setOnClickListener(v -> activity.finish());
    }

    /**
     * As init(activity, title), with the title and the arrow in the given colour.
     */
    public static void init(Activity activity, String title, int colorRes) {
        init(activity, title);
        int color = activity.getResources().getColor(colorRes, activity.getTheme());
        ((TextView) activity.findViewById(R.id.title_tv)).setTextColor(color);
        ((ImageView) activity.findViewById(R.id.back_iv)).setColorFilter(color);
    }
}
