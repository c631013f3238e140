/*
 * Runs the app under Robolectric as a JUnit test, either through a test runner or as a plain
 * program via main. start() resolves the launcher activity from the package manager, builds it,
 * and then repeatedly takes the next intent that the current activity started. A start with a
 * request code is answered by tapping agree and sending the result back, and the loop stays on the
 * same activity. Any other start becomes the new current screen. Each activity built goes through
 * start(Intent), which captures it with shoot; the shots counter numbers the PNG files in the
 * order the screens were reached.
 */
package com.galbemex.seekbird;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on Robolectric, its host here, as a user does: the manifest's launcher activity,
 * "Agree" on the first-run privacy screen, the countdown, then every screen that is started,
 * each written as a PNG into target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    /**
     * Relative path, so the folder is resolved against the working directory of the process.
     */
    private static final File SCREENS = new File("target/screens");
    private int shots = 0;

    public static void main(String[] args) {
        // Runs this class through JUnitCore so it also works outside a test runner; the process
        // exits 0 when the test passed and 1 otherwise.
        Result result = JUnitCore.runClasses(Launcher.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        SCREENS.mkdirs();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) below throws when this list is empty, so the manifest must declare a launcher
        // activity in this package.
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        Intent intent = launch.setClassName(launch.getPackage(), launchers.get(0).activityInfo.name);
        Activity current = start(intent);
        while (current != null) {
            ShadowActivity shadow = shadowOf(current);
            // Activity.startActivity goes through startActivityForResult with request code -1, so
            // every start is recorded here, and the request code tells plain starts from result
            // requests.
            ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
            Intent next = forResult != null ? forResult.intent : null;
            // Stops when nothing more was started or the intent names no component, since
            // start(Intent) needs a class name.
            if (next == null || next.getComponent() == null) {
                break;
            }
            Activity started = start(next);
            // For example, a start with request code -1 moves on to that screen, while one with
            // code 0 or more is treated as the consent screen.
            if (forResult.requestCode >= 0) {
                // First-run privacy screen: the user agrees, and the result goes back.
                started.findViewById(R.id.agree_tv).performClick();
                // Delivers the code that the agree tap set to the current activity's
                // onActivityResult, as the system would on return.
                shadow.receiveResult(next, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
                // Lets two seconds of delayed main-thread work run, such as the countdown, so the
                // screen it starts is recorded for the next pass on the same activity.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                continue;
            }
            current = started;
        }
        System.out.println("Screens written to " + SCREENS.getAbsolutePath());
    }

    /**
     * Loads the activity class from the intent's component, and setup() runs it through create,
     * start and resume. Idling 500 ms then lets posted work run before the capture.
     */
    private Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        shoot(activity);
        System.out.println("Reached " + cls.getSimpleName());
        return activity;
    }

    private void shoot(Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws for a zero width or height, which a decor view that has not
        // been laid out reports; 0 by 0 becomes 1 by 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The third screen reached is written as "03-" plus its simple class name plus ".png";
        // from the hundredth screen on, %02d gives three digits.
        File file = new File(SCREENS, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
