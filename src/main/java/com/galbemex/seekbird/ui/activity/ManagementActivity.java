/*
 * A TextPageActivity showing the management title and text; start() opens it with an explicit
 * intent.
 */
package com.galbemex.seekbird.ui.activity;

import android.content.Context;
import android.content.Intent;

import com.galbemex.seekbird.R;

public class ManagementActivity extends TextPageActivity {

    public static void start(Context context) {
        // The intent carries no extras or flags.
        context.startActivity(new Intent(context, ManagementActivity.class));
    }

    @Override
    protected int getTitleRes() {
        return R.string.management;
    }

    @Override
    protected int getTextRes() {
        return R.string.management_content;
    }
}
