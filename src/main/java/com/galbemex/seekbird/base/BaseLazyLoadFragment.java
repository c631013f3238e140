/*
 * onResume and onHiddenChanged both call loadIfShown, which runs lazyLoad at most once per
 * fragment instance.
 */
package com.galbemex.seekbird.base;

/**
 * Calls lazyLoad once, the first time the fragment is shown.
 */
public abstract class BaseLazyLoadFragment extends BaseFragment {
    private boolean mLoaded = false;

    protected abstract void lazyLoad();

    @Override
    public void onResume() {
        super.onResume();
        loadIfShown();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        loadIfShown();
    }

    private void loadIfShown() {
        // Both conditions are needed: a fragment added hidden is resumed but not shown, and a
        // hidden fragment that is shown later gets only onHiddenChanged. The flag is set before
        // lazyLoad, so a reentrant call cannot load twice.
        if (!mLoaded && isResumed() && !isHidden()) {
            mLoaded = true;
            lazyLoad();
        }
    }
}
