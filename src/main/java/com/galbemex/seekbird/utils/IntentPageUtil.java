/*
 * Starts an activity through a builder. The caller sets the target class, an optional bundle of
 * extras and whether a running instance should be reused, then calls create, which starts the
 * target from the given activity.
 */
package com.galbemex.seekbird.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens a screen with its extras.
 */
public class IntentPageUtil {

    public static class Builder {
        private final Activity mActivity;
        /**
         * This must be set before create, since the Intent is built from it.
         */
        private Class<? extends Activity> mTagActivity;
        private Bundle mBundle;
        private boolean mReuseInstance = false;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setTagActivity(Class<? extends Activity> tagActivity) {
            mTagActivity = tagActivity;
            return this;
        }

        public Builder setBundleData(Bundle bundle) {
            mBundle = bundle;
            return this;
        }

        /**
         * true brings a running instance of the screen to the front instead of opening another.
         */
        public Builder isReuseInstance(boolean reuseInstance) {
            mReuseInstance = reuseInstance;
            return this;
        }

        public void create() {
            Intent intent = new Intent(mActivity, mTagActivity);
            // With no bundle, no extras are added.
            if (mBundle != null) {
                intent.putExtras(mBundle);
            }
            if (mReuseInstance) {
                // REORDER_TO_FRONT brings an existing instance of the target in the task to the
                // front instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            mActivity.startActivity(intent);
        }
    }
}
