package com.galbemex.seekbird.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galbemex.seekbird.R;
import com.galbemex.seekbird.base.BaseActivity;
import com.galbemex.seekbird.helper.ImmersionBarHelper;
import com.galbemex.seekbird.helper.TitlebarHelper;

public class ConnectHelpActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, ConnectHelpActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_connect_help;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        TitlebarHelper.init(getAct(), getString(R.string.connect_help));
    }

    @Override
    protected void initData() {
    }

    @Override
    public void initImmersionBar() {
        super.initImmersionBar();
        ImmersionBarHelper.create(getAct()).initColorTitle(R.color.c_FFFFFF);
    }
}
