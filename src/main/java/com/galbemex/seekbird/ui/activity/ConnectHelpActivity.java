/*
 * A TextPageActivity showing the connect help title and text; start() opens it with an explicit
 * intent.
 */
package com.galbemex.seekbird.ui.activity;

import android.content.Context;
import android.content.Intent;

import com.galbemex.seekbird.R;

public class ConnectHelpActivity extends TextPageActivity {

    public static void start(Context context) {
        // The intent carries no extras or flags.
        context.startActivity(new Intent(context, ConnectHelpActivity.class));
    }

    @Override
    protected int getTitleRes() {
        return R.string.connect_help;
    }

    @Override
    protected int getTextRes() {
        return R.string.connect_help_content;
    }
}
