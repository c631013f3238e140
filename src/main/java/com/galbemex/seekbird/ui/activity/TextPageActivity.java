/*
 * Subclasses supply only two string resource ids. init sets the title bar with its closing back
 * arrow and puts the text in the content view. initImmersionBar colours the status bar from
 * R.color.c_FFFFFF.
 */
package com.galbemex.seekbird.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.galbemex.seekbird.R;
import com.galbemex.seekbird.base.BaseActivity;
import com.galbemex.seekbird.helper.ImmersionBarHelper;
import com.galbemex.seekbird.helper.TitlebarHelper;

/**
 * A page of text under a title bar.
 */
public abstract class TextPageActivity extends BaseActivity {

    protected abstract int getTitleRes();

    protected abstract int getTextRes();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_text_page;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // TitlebarHelper also makes the back arrow finish this screen.
        TitlebarHelper.init(getAct(), getString(getTitleRes()));
        ((TextView) findViewById(R.id.content_tv)).setText(getTextRes());
    }

    @Override
    protected void initData() {
    }

    @Override
    public void initImmersionBar() {
        // The base setup runs first, so the colour set next overrides it.
        super.initImmersionBar();
        ImmersionBarHelper.create(getAct()).initColorTitle(R.color.c_FFFFFF);
    }
}
