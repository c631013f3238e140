/*
 * Tests the camera live-view screen. Before each test the phone is put on a camera-named Wi-Fi,
 * the shutter sound is registered with the media-player shadow, and the activity is opened and
 * waited on until a frame and the battery level show. Tests render the view into bitmaps to check
 * roundness, mirroring, rotation and cropping. They push synthetic frames straight into the
 * activity's private camera callback by reflection. They also inspect the picture and video files
 * written to both folders. Other tests check that leaving the Wi-Fi, Back and the back arrow stop
 * a recording first.
 */
package com.galbemex.seekbird;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtebex.CameraImageView;
import com.evtebex.camera.BKCameraClient;
import com.evtebex.camera.callback.CameraCallback;
import com.galbemex.seekbird.helper.FileInfoHelper;
import com.galbemex.seekbird.mamager.BitmapOperatingManager;
import com.galbemex.seekbird.ui.activity.VideoActivity;
import com.galbemex.seekbird.utils.BaseTools;

import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Objects;

import static com.galbemex.seekbird.Host.app;
import static com.galbemex.seekbird.Host.idle;
import static com.galbemex.seekbird.Host.settle;
import static com.galbemex.seekbird.Host.settleUntil;
import static com.galbemex.seekbird.Host.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    private ActivityController<VideoActivity> controller;
    private VideoActivity video;
    /**
     * Shadow of the most recently created MediaPlayer, caught by the create listener; the picture
     * test checks it is playing after a shot.
     */
    private ShadowMediaPlayer shutter;

    @Before
    public void setUp() throws Exception {
        // The host's part: the phone is on the camera's Wi-Fi and knows the shutter sound.
        wifi("SeekBird-42");
        // Registers the raw shutter resource with a 100 ms duration and no preparation delay, so
        // playing it works under the shadow.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + R.raw.kacha),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shutter = shadow);
        open();
    }

    /** Opens the live view and waits for the camera's first frame and battery. */
    private void open() throws InterruptedException {
        controller = Robolectric.buildActivity(VideoActivity.class).setup();
        video = controller.get();
        // Ready means the battery frame is visible and the view's centre pixel is fully opaque, so
        // a camera frame has been drawn.
        settleUntil(() -> video.findViewById(R.id.battery_fl).getVisibility() == View.VISIBLE
                && Color.alpha(drawn().getPixel(drawn().getWidth() / 2, drawn().getHeight() / 2)) == 255);
    }

    @After
    public void tearDown() {
        // Some tests destroy or finish the activity themselves; only one still alive is driven
        // through destroy here.
        if (!video.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Renders the view into a new bitmap of its current size, so pixels can be read as they would
     * appear on screen.
     */
    private Bitmap drawn() {
        View view = video.findViewById(R.id.vedio_view);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void click(int id) throws InterruptedException {
        // Waits 110 ms before every click, so consecutive clicks in a test are never closer
        // together than that.
        Thread.sleep(110);
        video.findViewById(id).performClick();
    }

    private static File[] files(String dir) {
        // A missing folder gives a NullPointerException here rather than a null array.
        return Objects.requireNonNull(new File(dir).listFiles());
    }

    @Test
    public void liveViewDrawsTheCameraFramesRoundUntilStop() throws Exception {
        CameraImageView view = video.findViewById(R.id.vedio_view);
        // The live view is square; together with the transparent corner and opaque centre below,
        // this shows the picture is drawn as a circle.
        assertEquals(view.getWidth(), view.getHeight());
        Bitmap first = drawn();
        assertEquals("outside the circle", 0, Color.alpha(first.getPixel(1, 1)));
        assertEquals(255, Color.alpha(first.getPixel(first.getWidth() / 2, first.getHeight() / 2)));
        // Waits for a later frame that differs from the first, showing the live feed keeps
        // updating.
        settleUntil(() -> !first.sameAs(drawn()));
        assertFalse("the picture moves", first.sameAs(drawn()));

        assertEquals(View.VISIBLE, video.findViewById(R.id.battery_fl).getVisibility());
        int level = ((ProgressBar) video.findViewById(R.id.battery_pb)).getProgress();
        assertTrue(level > 0);
        // The label shows the same level as the progress bar, followed by a percent sign.
        assertEquals(level + "%", ((TextView) video.findViewById(R.id.battery_tv)).getText().toString());

        controller.pause().stop();
        // Pausing and stopping the activity leaves the camera client not running.
        assertFalse(BKCameraClient.getInstance().isRunning());
    }

    @Test
    public void earRangeAndLockButtons() throws Exception {
        CheckBox ears = video.findViewById(R.id.ears_cb);
        click(R.id.ears_cb);
        assertEquals("Right ear", ears.getText().toString());
        assertTrue(ears.isSelected());
        click(R.id.jjjt_tv);
        assertNotNull(video.findViewById(R.id.jjjt_tv).getBackground());
        // Choosing jjjt gives it a background and leaves gjjt with none.
        assertEquals(null, video.findViewById(R.id.gjjt_tv).getBackground());
        click(R.id.lock_cb);
        // Each lock click toggles between portrait and the sensor-driven orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, video.getRequestedOrientation());
        click(R.id.lock_cb);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, video.getRequestedOrientation());
    }

    /** A camera frame whose square centre has red, green, blue and yellow quadrants inside a black border. */
    private static Bitmap quadrants() {
        Bitmap frame = Bitmap.createBitmap(280, 210, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.BLACK);
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        android.graphics.Paint paint = new android.graphics.Paint();
        for (int i = 0; i < 4; i++) {
            paint.setColor(colors[i]);
            // The 280x210 frame gets a 150x150 square of four 75-pixel quadrants at x 65..215 and
            // y 30..180. That is the frame's centre, with 75 pixels of black to each side and 30
            // above and below. The central 210x210 square spans x 35..245, so the coloured part is
            // its middle 5/7.
            int left = 35 + 30 + (i % 2) * 75;
            int top = 30 + (i / 2) * 75;
            canvas.drawRect(left, top, left + 75, top + 75, paint);
        }
        return frame;
    }

    /** The colours drawn at the top-left, top-right, bottom-left and bottom-right of the view's centre. */
    private int[] seen() {
        Bitmap b = drawn();
        int w = b.getWidth();
        int[] at = new int[4];
        for (int i = 0; i < 4; i++) {
            // Samples at 35% and 65% of the width in both directions, since the view is square.
            // Forcing the alpha byte to opaque compares colour only.
            at[i] = b.getPixel(w * (i % 2 == 0 ? 35 : 65) / 100, w * (i / 2 == 0 ? 35 : 65) / 100) | 0xFF000000;
        }
        return at;
    }

    private void feed(float angle) throws Exception {
        Field field = VideoActivity.class.getDeclaredField("cameraCallback");
        field.setAccessible(true);
        ((CameraCallback) field.get(video)).receiveVedio(quadrants(), angle, 280, 210, 280);
    }

    @Test
    public void earMirrorAngleAndNearCrop() throws Exception {
        // Stops the camera so its own frames cannot overwrite the synthetic ones.
        BKCameraClient.getInstance().disConnect(BKCameraClient.CMD_STOP);
        feed(0);
        assertEquals("right ear as it comes", java.util.Arrays.toString(new int[]{Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW}), java.util.Arrays.toString(seen()));
        feed(-90); // turned back to upright: 270 degrees clockwise
        // Compared with angle 0, each colour moves one quadrant anticlockwise: green from
        // top-right to top-left, red from top-left to bottom-left.
        assertEquals(java.util.Arrays.toString(new int[]{Color.GREEN, Color.YELLOW, Color.RED, Color.BLUE}), java.util.Arrays.toString(seen()));
        click(R.id.ears_cb);
        feed(180); // left ear: flipped, 180 - 180 = 0 degrees
        // The expected order is the upright frame with its top and bottom rows swapped.
        assertEquals("left ear mirrored", java.util.Arrays.toString(new int[]{Color.BLUE, Color.YELLOW, Color.RED, Color.GREEN}), java.util.Arrays.toString(seen()));
        Bitmap far = drawn();
        int edge = far.getWidth() / 10;
        // At 45% across and 10% down, the far view still shows the black border above the
        // quadrants.
        assertEquals(Color.BLACK, far.getPixel(far.getWidth() * 45 / 100, edge) | 0xFF000000);
        click(R.id.jjjt_tv);
        feed(180);
        Bitmap near = drawn(); // the centre 5/7: the border is cut away
        // After choosing jjjt, the same point falls inside the blue quadrant, so the crop has
        // removed the border.
        assertEquals(Color.BLUE, near.getPixel(near.getWidth() * 45 / 100, edge) | 0xFF000000);
    }

    @Test
    public void takePictureSavesARoundTurnedPngInBothFolders() throws Exception {
        // Empties the second picture folder so the single-file check below only sees this shot.
        for (File f : new File(FileInfoHelper.getPictureFileDir2(app())).listFiles()) {
            f.delete();
        }
        click(R.id.take_cb);
        // The mask shows at once on the shot and is hidden again within about 300 ms.
        assertEquals(View.VISIBLE, video.findViewById(R.id.shot_mask).getVisibility());
        idle(100);
        assertTrue("the shutter sounds", shutter.isReallyPlaying());
        settle(300);
        assertEquals(View.INVISIBLE, video.findViewById(R.id.shot_mask).getVisibility());
        File[] saved = files(FileInfoHelper.getPictureFileDir2(app()));
        assertEquals(1, saved.length);
        assertTrue(java.util.Arrays.stream(files(FileInfoHelper.getPictureFileDir(app())))
                .anyMatch(f -> f.getName().endsWith(".png") && f.length() == saved[0].length()));
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(240, picture.getWidth());
        assertEquals(240, picture.getHeight());
        // The saved picture is 240 by 240 with a transparent corner and an opaque centre, so it is
        // stored round.
        assertEquals(0, Color.alpha(picture.getPixel(2, 2)));
        assertEquals(255, Color.alpha(picture.getPixel(120, 120)));
    }

    @Test
    public void recordWritesAnMp4OfTheFramesAndCopiesItToTheGallery() throws Exception {
        for (File f : new File(FileInfoHelper.getVideoFileDir2(app())).listFiles()) {
            f.delete();
        }
        Field dir = VideoActivity.class.getDeclaredField("mVideoDirPath");
        dir.setAccessible(true);
        Object videoDir = dir.get(video);
        File blocker = new File(app().getCacheDir(), "blocker");
        blocker.createNewFile();
        // Points the video folder under a plain file, so creating the folder fails and recording
        // cannot start.
        dir.set(video, new File(blocker, "video").getPath()); // a folder that cannot be made
        click(R.id.record_cb);
        click(R.id.record_cb); // nothing was recorded, so nothing is stopped
        // Restores the real folder so the next click starts a real recording.
        dir.set(video, videoDir);
        click(R.id.record_cb);
        click(R.id.take_cb);
        // Taking a picture while recording is refused with this toast.
        assertEquals("Recording video…", Host.toastText());
        click(R.id.album_cb);
        // Opening the album during a recording starts nothing.
        assertEquals(null, shadowOf(video).getNextStartedActivity());
        settle(2300);
        // About 2.3 s of recording; the timer must read between 2 and 5 seconds.
        assertTrue(((TextView) video.findViewById(R.id.videoRecordTime_tv)).getText().toString().matches("00:0[2-5]"));
        click(R.id.record_cb);
        File[] videos = files(FileInfoHelper.getVideoFileDir2(app()));
        assertEquals(1, videos.length);
        DemuxerTrackMeta meta = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(videos[0])).getVideoTracks().get(0).getMeta();
        assertTrue(meta.getTotalFrames() >= 5);
        // Every frame lasts 0.05 s (20 per second), so total duration equals frame count times
        // 0.05.
        assertEquals(meta.getTotalFrames() * 0.05, meta.getTotalDuration(), 0.001);
        assertEquals(240, meta.getVideoCodecMeta().getSize().getWidth());
        File gallery = new File(FileInfoHelper.getPictureFileDir(app()));
        // The gallery copy is found by the .mp4 extension and equal length.
        assertTrue(java.util.Arrays.stream(files(gallery.getPath())).anyMatch(f -> f.getName().endsWith(".mp4") && f.length() == videos[0].length()));
    }

    @Test
    public void leavingTheCameraWifiStopsTheRecordingAndCloses() throws Exception {
        click(R.id.record_cb);
        settle(300);
        // Switching to a non-camera network finishes the screen and ends the recording. The record
        // time resets to 0, and addBitmap then rejects new frames.
        wifi("HomeNet");
        assertTrue(video.isFinishing());
        assertEquals(0, BitmapOperatingManager.getInstance().getCurRecordTimes());
        assertFalse(BitmapOperatingManager.getInstance().addBitmap(quadrants()));
    }

    @Test
    public void backAndTheBackArrowStopTheRecordingFirst() throws Exception {
        // The first pass presses the system Back and the second clicks the back arrow. A fresh
        // screen is opened between passes.
        for (int close : new int[]{0, R.id.back_iv}) { // 0: the system Back
            click(R.id.record_cb);
            settle(300);
            if (close == 0) {
                video.getOnBackPressedDispatcher().onBackPressed();
            } else {
                click(close);
            }
            assertTrue(video.isFinishing());
            assertEquals(0, BitmapOperatingManager.getInstance().getCurRecordTimes());
            assertFalse(BitmapOperatingManager.getInstance().addBitmap(quadrants()));
            controller.pause().stop().destroy();
            open();
        }
    }

    @Test
    public void bitmapRules() {
        // A 280x210 frame becomes a 210 circle cut from its centre. (60,60) maps to frame (95,60),
        // inside the red quadrant, and (105,3) to the black border at the top middle.
        Bitmap round = VideoActivity.makeRoundCorner(quadrants());
        assertEquals(210, round.getWidth());
        assertEquals(0, Color.alpha(round.getPixel(3, 3)));
        assertEquals(Color.BLACK, round.getPixel(105, 3));
        assertEquals(Color.RED, round.getPixel(60, 60));
        Bitmap turned = VideoActivity.rotateBitmap(round, 30);
        // Rotating by 30 degrees keeps the 210x210 size instead of growing to fit the turned
        // corners.
        assertEquals(210, turned.getWidth());
        assertEquals(210, turned.getHeight());
        assertEquals(210, VideoActivity.squareBitmap(quadrants()).getHeight());
        // Under an hour the time is mm:ss; 3665 s is 1 h 1 min 5 s and gains an hours field.
        assertEquals("00:07", BaseTools.secToTimeStr(7));
        assertEquals("01:01:05", BaseTools.secToTimeStr(3665));
    }
}
