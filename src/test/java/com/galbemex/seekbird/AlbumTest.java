/*
 * Robolectric tests of the album, preview and player screens. setUp writes three pictures and two
 * videos with set modification times, so the expected newest-first order is known. The tests then
 * drive the screens by clicks and key events and check lists, titles, visibility, toasts, files on
 * disk and the intents that are started. The helpers lay out a list so its rows exist before a
 * tap, and read file names from the adapter's data.
 */
package com.galbemex.seekbird;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galbemex.seekbird.helper.FileInfoHelper;
import com.galbemex.seekbird.ui.activity.AlbumShowActivity;
import com.galbemex.seekbird.ui.activity.PreviewPvActivity;
import com.galbemex.seekbird.ui.activity.VPlayerActivity;
import com.galbemex.seekbird.ui.adapter.PictureShowAdapter;
import com.galbemex.seekbird.ui.bean.FileInfoBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static com.galbemex.seekbird.Host.app;
import static com.galbemex.seekbird.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    private File pictures;
    private File videos;

    @Before
    public void setUp() throws Exception {
        // The folders come from the same helper the app uses, so the album reads these very files.
        pictures = new File(FileInfoHelper.getPictureFileDir2(app()));
        videos = new File(FileInfoHelper.getVideoFileDir2(app()));
        // The files the camera left, each a minute newer than the one before.
        put(pictures, "b.png", 2);
        // a.png has the newest time, so the expected picture order is a, b, c.
        put(pictures, "a.png", 3);
        put(pictures, "c.png", 1);
        // v2 is newer than v1, so the video list starts with v2.
        put(videos, "v1.mp4", 1);
        put(videos, "v2.mp4", 2);
    }

    private static File put(File dir, String name, int minute) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Pictures get a real 8x8 PNG; other names get 64 zero bytes, because the checks below
            // use only the videos' names and times.
            if (name.endsWith(".png")) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                out.write(new byte[64]);
            }
        }
        // The times count whole minutes from a fixed base, so the order depends only on the minute
        // given.
        file.setLastModified(1_700_000_000_000L + minute * 60_000L);
        return file;
    }

    private static List<String> names(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        // The names are read from the adapter's data, in the adapter's order, not from the views.
        for (FileInfoBean bean : ((PictureShowAdapter) rv.getAdapter()).getData()) {
            names.add(new File(bean.getFilePath()).getName());
        }
        return names;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void tap(RecyclerView rv, int position) {
        // An exact 320x480 measure and layout make the RecyclerView create its rows; without them
        // the view holder lookup finds nothing.
        rv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 320, 480);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(0);
    }

    private AlbumShowActivity album() {
        // setup takes the activity through create, start and resume.
        AlbumShowActivity album = Robolectric.buildActivity(AlbumShowActivity.class).setup().get();
        idle(0);
        return album;
    }

    @Test
    public void tabsListNewestFirstAndTheVideoTabLoadsOnceWhenFirstShown() throws Exception {
        AlbumShowActivity album = album();
        // Only one fragment exists at first, so the video tab has not been built yet.
        assertEquals(List.of("a.png", "b.png", "c.png"), names(album.findViewById(R.id.picture_rv)));
        assertEquals(1, album.getSupportFragmentManager().getFragments().size());
        // Showing the video tab for the first time loads its list.
        album.findViewById(R.id.video_rb).performClick();
        idle(0);
        RecyclerView videoRv = album.findViewById(R.id.video_rv);
        assertEquals(List.of("v2.mp4", "v1.mp4"), names(videoRv));
        // A newer video is added after the first load; switching tabs back and forth still shows
        // two videos, so the list is not reloaded when it is shown again.
        put(videos, "v3.mp4", 9);
        album.findViewById(R.id.picture_rb).performClick();
        album.findViewById(R.id.video_rb).performClick();
        idle(0);
        assertEquals("loaded once", 2, names(videoRv).size());
    }

    @Test
    public void emptyFolderShowsTheEmptyView() {
        // The folder is emptied before the album opens, so the first load finds nothing.
        for (File f : pictures.listFiles()) {
            f.delete();
        }
        RecyclerView rv = album().findViewById(R.id.picture_rv);
        // The empty view counts as the adapter's single item.
        assertEquals(1, rv.getAdapter().getItemCount());
        tap(rv, 0); // the empty view is no item
        assertEquals("Nothing here yet", ((TextView) rv.getChildAt(0)).getText().toString());
    }

    @Test
    public void selectSelectAllAndDeleteTheSelection() {
        AlbumShowActivity album = album();
        RecyclerView rv = album.findViewById(R.id.picture_rv);
        // Entering select mode changes the title, hides back and shows the operation bar; delete
        // stays off while nothing is selected.
        album.findViewById(R.id.select_tv).performClick();
        assertEquals("Select item", text(album, R.id.title_tv));
        assertEquals(View.GONE, album.findViewById(R.id.back_iv).getVisibility());
        assertEquals(View.VISIBLE, album.findViewById(R.id.operation2_ll).getVisibility());
        assertFalse(album.findViewById(R.id.delete_cb).isEnabled());
        // Rows 0 and 2 are a.png and c.png.
        tap(rv, 0);
        tap(rv, 2);
        assertEquals("Selected: 2", text(album, R.id.title_tv));
        assertTrue(album.findViewById(R.id.delete_cb).isEnabled());
        album.findViewById(R.id.delete_cb).performClick();
        idle(0);
        assertEquals("Deleted", Host.toastText());
        // Both the folder and the list keep only b.png, and the screen leaves select mode.
        assertEquals(List.of("b.png"), List.of(pictures.list()));
        assertEquals(List.of("b.png"), names(rv));
        assertEquals("Album", text(album, R.id.title_tv));
        assertEquals(View.VISIBLE, album.findViewById(R.id.back_iv).getVisibility());

        album.findViewById(R.id.select_tv).performClick();
        // With one picture left, select-all fills the adapter's checks with the same content as
        // the activity's static selection, and the count is 1.
        album.findViewById(R.id.selectAll_tv).performClick();
        idle(0);
        assertEquals(((PictureShowAdapter) rv.getAdapter()).checksItem, AlbumShowActivity.selectPictures);
        assertEquals("Selected: 1", text(album, R.id.title_tv));
    }

    @Test
    public void aFileThatCannotBeDeletedShowsTheFailure() throws Exception {
        AlbumShowActivity album = album();
        album.findViewById(R.id.select_tv).performClick();
        tap(album.findViewById(R.id.picture_rv), 0);
        // After the file is selected, it is swapped for a folder that is not empty, which
        // File.delete cannot remove.
        File a = new File(pictures, "a.png");
        a.delete();
        new File(a, "inside").mkdirs(); // now a folder with something in it
        album.findViewById(R.id.delete_cb).performClick();
        idle(0);
        assertEquals("Delete failed", Host.toastText());
        // The screen leaves select mode after a failed delete as well.
        assertEquals("Album", text(album, R.id.title_tv));
    }

    @Test
    public void backLeavesSelectModeBeforeClosing() {
        AlbumShowActivity album = album();
        album.findViewById(R.id.select_tv).performClick();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only leaves select mode; the second closes the screen.
        album.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(album.isFinishing());
        assertEquals("Album", text(album, R.id.title_tv));
        album.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(album.isFinishing());
    }

    @Test
    public void previewSwipesAndDeletesTheShownPicture() {
        AlbumShowActivity album = album();
        RecyclerView rv = album.findViewById(R.id.picture_rv);
        // Row 1 is b.png, so the preview should open on page 1.
        tap(rv, 1);
        Intent intent = shadowOf(album).getNextStartedActivity();
        assertEquals(PreviewPvActivity.class.getName(), intent.getComponent().getClassName());
        // The started intent is replayed into a new preview, and recreate then checks that the
        // page survives.
        ActivityController<PreviewPvActivity> turned = Robolectric.buildActivity(PreviewPvActivity.class, intent).setup();
        turned.recreate(); // the phone is turned
        PreviewPvActivity preview = turned.get();
        ViewPager pager = preview.findViewById(R.id.previewPv_vp);
        assertEquals(1, pager.getCurrentItem());
        // Page 2 is c.png, the file deleted next.
        pager.setCurrentItem(2);
        preview.findViewById(R.id.delete_ll).performClick();
        idle(0);
        // The album's list changes without reopening the album.
        assertEquals(List.of("a.png", "b.png"), names(rv)); // the album reloaded
        // Two more deletes remove the last two pictures, and the preview closes once none are
        // left.
        preview.findViewById(R.id.delete_ll).performClick();
        preview.findViewById(R.id.delete_ll).performClick();
        assertEquals(0, pictures.list().length);
        assertTrue(preview.isFinishing());
    }

    @Test
    public void videoPreviewOpensThePlayer() {
        AlbumShowActivity album = album();
        album.findViewById(R.id.video_rb).performClick();
        idle(0);
        // Row 0 of the video list is v2.mp4, the newest.
        tap(album.findViewById(R.id.video_rv), 0);
        PreviewPvActivity preview = Robolectric.buildActivity(PreviewPvActivity.class, shadowOf(album).getNextStartedActivity()).setup().get();
        View play = ((ViewPager) preview.findViewById(R.id.previewPv_vp)).getChildAt(0).findViewById(R.id.play_iv);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        Intent player = shadowOf(preview).getNextStartedActivity();
        assertEquals(VPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player gets the absolute path of the shown file.
        assertEquals(new File(videos, "v2.mp4").getAbsolutePath(), player.getStringExtra("videoFile"));
    }

    @Test
    public void playerShowsNameTimesAndPlayPause() throws Exception {
        // The folder name holds a dot, so the title must drop only the extension of the file name.
        Intent intent = new Intent(app(), VPlayerActivity.class).putExtra("videoFile", "/sdcard/a.b/clip.mp4");
        ActivityController<VPlayerActivity> controller = Robolectric.buildActivity(VPlayerActivity.class, intent).setup();
        VPlayerActivity player = controller.get();
        assertEquals("clip", text(player, R.id.title_tv));
        android.widget.VideoView view = player.findViewById(R.id.video_view);
        // 3725000 ms is 3725 s, which is 1 h 2 min 5 s; the seek bar keeps its maximum in
        // milliseconds.
        shadowOf(view).setDuration(3725000); // the host knows the file's length
        shadowOf(view).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals("01:02:05", text(player, R.id.tv_duration));
        assertEquals(3725000, ((SeekBar) player.findViewById(R.id.sb_cur_position)).getMax());
        ImageView button = player.findViewById(R.id.im_status_bar_play);
        // After prepare the video plays, so the button shows the pause icon.
        assertEquals(R.mipmap.status_bar_pause_icon, shadowOf(button.getDrawable()).getCreatedFromResId());
        // The clock is moved forward before the click.
        Host.pastDebounce();
        button.performClick();
        assertFalse(view.isPlaying());
        assertEquals(R.mipmap.status_bar_play_icon, shadowOf(button.getDrawable()).getCreatedFromResId());
        // A second prepare with 65000 ms, under one hour, gives the short form "01:05".
        shadowOf(view).setDuration(65000);
        shadowOf(view).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals("01:05", text(player, R.id.tv_duration));
        // After the player is destroyed and a second passes, no what=0 message may remain in its
        // private handler.
        controller.pause().stop().destroy();
        idle(1000);
        Field loop = VPlayerActivity.class.getDeclaredField("handler");
        loop.setAccessible(true);
        assertFalse("the position loop ends with the player", ((Handler) loop.get(player)).hasMessages(0));

        // A path with no dot keeps its whole file name; with no extra at all the title falls back
        // to "Video Player".
        VPlayerActivity noName = Robolectric.buildActivity(VPlayerActivity.class,
                new Intent(app(), VPlayerActivity.class).putExtra("videoFile", "/sdcard/clip")).setup().get();
        assertEquals("clip", text(noName, R.id.title_tv));
        assertEquals("Video Player", text(Robolectric.buildActivity(VPlayerActivity.class).setup().get(), R.id.title_tv));
    }
}
