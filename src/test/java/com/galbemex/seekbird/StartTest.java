/*
 * Tests the first-launch flow under Robolectric. The splash either asks for privacy consent
 * through a screen started for a result, or goes straight to the main screen once consent is
 * stored in shared preferences. Tests read started intents off the activity's shadow and feed the
 * privacy screen's result code back to the splash. They also advance the main looper so delayed
 * steps run. The last test builds every manifest activity through a full lifecycle.
 */
package com.galbemex.seekbird;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.galbemex.seekbird.ui.activity.MainActivity;
import com.galbemex.seekbird.ui.activity.PrivacyDlgActivity;
import com.galbemex.seekbird.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Opens the preference file named "seekbird_sp" in private mode (0), where the consent flag
     * "PrivacyPolicy" is kept.
     */
    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("seekbird_sp", 0);
    }

    /** The class names of the activities the activity started, most recent first. */
    private static List<String> started(Activity activity) {
        List<String> names = new java.util.ArrayList<>();
        // Each call removes one intent from the shadow's record, so the loop drains it and a
        // second call returns an empty list.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    /**
     * Moves the main looper's clock forward by ms, running anything posted with a delay up to
     * then.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the splash up to the privacy screen, answers it with the given button, hands the result back. */
    private SplashActivity answerPrivacy(int buttonId) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(splash).getNextStartedActivityForResult();
        // Request code 1000 identifies the privacy request. The dialog is then built from that
        // same intent so it sees what the splash sent.
        assertEquals(1000, request.requestCode);
        assertEquals(PrivacyDlgActivity.class.getName(), request.intent.getComponent().getClassName());
        Activity dlg = Robolectric.buildActivity(PrivacyDlgActivity.class, request.intent).setup().get();
        dlg.findViewById(buttonId).performClick();
        assertTrue(dlg.isFinishing());
        // Hands the dialog's own result code back to the splash, as the framework would when the
        // dialog finishes.
        shadowOf(splash).receiveResult(request.intent, shadowOf(dlg).getResultCode(), null);
        // Two seconds covers the splash's delayed step before the caller checks what it started.
        idle(2000);
        return splash;
    }

    @Test
    public void firstRunAgreeStoresConsentAndOpensMain() {
        assertEquals(SeekBirdApp.class, RuntimeEnvironment.getApplication().getClass());
        SplashActivity splash = answerPrivacy(R.id.agree_tv);
        assertTrue(prefs().getBoolean("PrivacyPolicy", false));
        // The most recent launch comes first: main after the privacy screen.
        assertEquals(Arrays.asList(MainActivity.class.getName(), PrivacyDlgActivity.class.getName()), started(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refuseClosesTheAppAndStoresNothing() {
        SplashActivity splash = answerPrivacy(R.id.disagree_tv);
        assertTrue(splash.isFinishing());
        // Refusal leaves the key absent, not stored as false.
        assertFalse(prefs().contains("PrivacyPolicy"));
        assertEquals(Collections.singletonList(PrivacyDlgActivity.class.getName()), started(splash));
    }

    @Test
    public void cancelledPrivacyScreenIsNoAgreement() {
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent request = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        // RESULT_CANCELED, as from Back on the privacy screen, is handled like a refusal: the
        // splash finishes and no consent is stored.
        shadowOf(c.get()).receiveResult(request, Activity.RESULT_CANCELED, null);
        idle(2000);
        assertTrue(c.get().isFinishing());
        assertFalse(prefs().contains("PrivacyPolicy"));
    }

    @Test
    public void laterRunSkipsThePrivacyScreen() {
        prefs().edit().putBoolean("PrivacyPolicy", true).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With consent stored, no result request is made.
        assertNull(shadowOf(splash).getNextStartedActivityForResult());
        idle(2000);
        assertEquals(Collections.singletonList(MainActivity.class.getName()), started(splash));
    }

    @Test
    public void everyManifestActivityCanBeCreated() throws Exception {
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(BuildConfig.APPLICATION_ID, PackageManager.GET_ACTIVITIES).activities;
        // The manifest declares 12 activities; adding or removing one changes this count.
        assertEquals(12, activities.length);
        for (ActivityInfo info : activities) {
            Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
            // Each activity must survive creation through destruction with no extras in its
            // intent.
            Robolectric.buildActivity(cls).setup().pause().stop().destroy();
        }
    }
}
