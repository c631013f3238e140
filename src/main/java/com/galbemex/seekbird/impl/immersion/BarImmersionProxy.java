/*
 * The fragment forwards its callbacks here, and each one may run the fragment's status bar setup.
 * mCreated holds the setup back until onActivityCreated and stops it again after onDestroy. Setup
 * runs only while the fragment reports that immersion is enabled.
 */
package com.galbemex.seekbird.impl.immersion;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Sets up a fragment's status bar whenever the fragment becomes visible to the user.
 */
public class BarImmersionProxy {
    private final Fragment mFragment;
    private final IBarImmersion mImmersion;
    private boolean mCreated = false;

    public BarImmersionProxy(Fragment fragment) {
        mFragment = fragment;
        // The cast throws ClassCastException unless the fragment implements IBarImmersion.
        mImmersion = (IBarImmersion) fragment;
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser && mCreated) {
            initIfEnabled();
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        mCreated = true;
        // Both checks keep a hidden fragment, or a pager page the user cannot see, from setting
        // the status bar.
        if (mFragment.getUserVisibleHint() && !mFragment.isHidden()) {
            initIfEnabled();
        }
    }

    public void onHiddenChanged(boolean hidden) {
        if (!hidden && mCreated) {
            initIfEnabled();
        }
    }

    /**
     * A configuration change such as a rotation applies the setup again to a shown fragment.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (mCreated && !mFragment.isHidden()) {
            initIfEnabled();
        }
    }

    public void onDestroy() {
        mCreated = false;
    }

    private void initIfEnabled() {
        if (mImmersion.immersionBarEnabled()) {
            mImmersion.initImmersionBar();
        }
    }
}
