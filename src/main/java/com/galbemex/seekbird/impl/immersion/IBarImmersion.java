package com.galbemex.seekbird.impl.immersion;

/**
 * A screen part that sets up the status bar itself.
 */
public interface IBarImmersion {
    boolean immersionBarEnabled();

    void initImmersionBar();
}
