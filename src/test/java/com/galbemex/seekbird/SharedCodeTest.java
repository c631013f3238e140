/*
 * Tests shared networking, loading, downloading, bitmap and dialog helpers under Robolectric
 * against a local MockWebServer. Each test queues canned responses, which the server hands out in
 * the order requests arrive. It then fires calls, waits with the Host settle helpers, and checks
 * what the callbacks recorded. A fresh server is started before each test and shut down after it.
 * Callbacks append to the shared events list, which assertions compare as one ordered sequence.
 * Download tests go through a helper that blocks until success or failure and returns the
 * listener's calls.
 */
package com.galbemex.seekbird;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.DiskBasedCache;
import com.evtebex.util.NetworkUtils;
import com.galbemex.common.loader.BitmapCache;
import com.galbemex.common.loader.DataLoader;
import com.galbemex.common.loader.GsonLoadCallback;
import com.galbemex.common.loader.ImageLoadCallback;
import com.galbemex.common.ok.dl.FileDownloader;
import com.galbemex.common.okhttp.OkHttpUtil;
import com.galbemex.common.okhttp.builder.BaseHasParamRequestBuilder;
import com.galbemex.common.volley.JObjectRequest;
import com.galbemex.seekbird.mamager.BitmapOperatingManager;
import com.galbemex.seekbird.ui.activity.AlbumShowActivity;
import com.galbemex.seekbird.ui.dialog.TipsDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static com.galbemex.seekbird.Host.app;
import static com.galbemex.seekbird.Host.settle;
import static com.galbemex.seekbird.Host.settleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SharedCodeTest {
    /**
     * Recreated for every test, so responses queued in one test never reach another.
     */
    private MockWebServer server;
    /**
     * Ordered record of callback outcomes; tests assert on the whole list, so the order of entries
     * matters as much as their content.
     */
    private final List<Object> events = new ArrayList<>();

    /**
     * Gson target for the JSON tests. A body {"name":"cam","count":2} is recorded by the callback
     * as "cam2".
     */
    public static class Cfg {
        String name;
        int count;
    }

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Absolute URL on the running mock server; the path only shows up in recorded requests, since
     * responses come from the queue.
     */
    private String url(String path) {
        return server.url(path).toString();
    }

    /**
     * Records "null" when the parsed result is null, name followed by count on success, and
     * "error" on failure.
     */
    private final GsonLoadCallback<Cfg> gson = new GsonLoadCallback<Cfg>() {
        @Override
        public void onGsonLoaded(Cfg result) {
            events.add(result == null ? "null" : result.name + result.count);
        }

        @Override
        public void onError() {
            events.add("error");
        }
    };

    @Test
    public void loadGsonParsesOrReportsTheError() throws Exception {
        DataLoader loader = new DataLoader(app());
        // Queued in the same order as the four paths below: valid JSON, a server error, malformed
        // JSON, and the literal JSON null.
        server.enqueue(new MockResponse().setBody("{\"name\":\"cam\",\"count\":2}"));
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("{bad"));
        server.enqueue(new MockResponse().setBody("null"));
        // Each load waits until events grows before the next starts, so each response is consumed
        // by exactly one load and the recorded order follows the queue.
        for (String path : new String[]{"/a", "/b", "/c", "/d"}) {
            int before = events.size();
            loader.loadGson(url(path), Cfg.class, gson);
            settleUntil(() -> events.size() > before);
        }
        // A 500 and unparsable JSON both end in onError, while a body of null reaches onGsonLoaded
        // with a null result.
        assertEquals(Arrays.asList("cam2", "error", "error", "null"), events);
    }

    @Test
    public void aSecondLoadOfTheSameUrlCancelsThePendingOne() throws Exception {
        DataLoader loader = new DataLoader(app());
        // The body is held back 300 ms so the first load is still pending when the second load of
        // the same URL starts at about 100 ms.
        server.enqueue(new MockResponse().setBody("{\"name\":\"old\",\"count\":1}").setBodyDelay(300, TimeUnit.MILLISECONDS));
        server.enqueue(new MockResponse().setBody("{\"name\":\"new\",\"count\":2}"));
        loader.loadGson(url("/cfg"), Cfg.class, gson);
        settle(100);
        loader.loadGson(url("/cfg"), Cfg.class, gson);
        settleUntil(() -> !events.isEmpty());
        // Extra time beyond the 300 ms delay lets the old response arrive; the list still holding
        // only "new2" shows its callback never fired.
        settle(500);
        assertEquals(Arrays.asList("new2"), events);
    }

    @Test
    public void contentImagesLoadAndReleaseEmptiesTheCache() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x3 PNG, so a successful load is recorded as "4x3".
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        // The third queued response is only served if the cache is emptied; the request count at
        // the end proves this.
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        View view = new View(app());
        ImageLoadCallback<View> callback = new ImageLoadCallback<View>() {
            @Override
            public void onImageLoaded(Bitmap bitmap, View v) {
                assertSame(view, v);
                // Null bitmaps are not recorded, so only real images and onError add entries.
                if (bitmap != null) {
                    events.add(bitmap.getWidth() + "x" + bitmap.getHeight());
                }
            }

            @Override
            public void onError(View v) {
                events.add("error");
            }
        };
        DataLoader loader = new DataLoader(app());
        loader.loadContentImage(url("/i.png"), view, callback);
        settleUntil(() -> events.size() == 1);
        loader.loadContentImage(url("/missing.png"), view, callback);
        settleUntil(() -> events.size() == 2);
        // No wait follows, so the third entry must already be in the list before release, or the
        // count of 4 below would be reached by a different path.
        loader.loadContentImage(url("/i.png"), view, callback); // from the memory cache
        // Clears the memory cache; the next load of the same URL must go back to the network.
        loader.release();
        loader.loadContentImage(url("/i.png"), view, callback); // fetched again
        settleUntil(() -> events.size() == 4);
        assertEquals(Arrays.asList("4x3", "error", "4x3", "4x3"), events);
        // Three requests: the first image, the 404, and the reload after release. The cached load
        // made none.
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void jObjectRequestMethodHeadersCharsetAndParseError() throws Exception {
        RequestQueue queue = BitmapCache.newRequestQueue(app());
        // The queue built by BitmapCache is backed by a disk cache.
        assertTrue(queue.getCache() instanceof DiskBasedCache);
        // The body is encoded in Latin-1 and the header says so, so the "é" only comes back right
        // if the response charset is honoured rather than UTF-8 assumed.
        server.enqueue(new MockResponse().setHeader("Content-Type", "application/json; charset=ISO-8859-1")
                .setBody(new Buffer().write("{\"v\":\"caf\u00e9\"}".getBytes(StandardCharsets.ISO_8859_1))));
        server.enqueue(new MockResponse().setBody("not json"));
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Key", "k1");
        CompletableFuture<JSONObject> got = new CompletableFuture<>();
        CompletableFuture<VolleyError> failed = new CompletableFuture<>();
        // A null body gives a GET, as asserted below; the header map is sent with the request.
        JObjectRequest get = new JObjectRequest(url("/get"), headers, null, got::complete, failed::complete);
        // A non-null body string gives a POST carrying that body.
        JObjectRequest post = new JObjectRequest(url("/post"), null, "{\"a\":1}", got::complete, failed::complete);
        assertEquals(Request.Method.GET, get.getMethod());
        assertEquals(Request.Method.POST, post.getMethod());
        queue.add(get);
        // The POST is added only after the GET finishes, so takeRequest below returns them in this
        // order.
        settleUntil(got::isDone);
        queue.add(post);
        settleUntil(failed::isDone);
        assertEquals("caf\u00e9", got.get(1, TimeUnit.SECONDS).getString("v"));
        // "not json" fails parsing and is delivered as a ParseError to the error listener.
        assertTrue(failed.get(1, TimeUnit.SECONDS) instanceof ParseError);
        RecordedRequest first = server.takeRequest();
        assertEquals("k1", first.getHeader("X-Key"));
        RecordedRequest second = server.takeRequest();
        assertEquals("POST", second.getMethod());
        assertEquals("{\"a\":1}", second.getBody().readUtf8());
    }

    /**
     * Last progress reported by the download helper, as "loaded/total"; each call overwrites it.
     */
    private String lastProgress;

    /** Runs a download to its end; the listener's calls, in order. */
    private List<String> download(File target, boolean canSkip) throws Exception {
        List<String> calls = new ArrayList<>();
        CompletableFuture<Void> done = new CompletableFuture<>();
        // onSuccess and onFailure both complete the future, so the wait below ends on either
        // outcome. A download that reports neither fails the test after 10 s.
        FileDownloader.dl(url("/fw.bin"), target, canSkip, new FileDownloader.DownloadListener() {
            @Override
            public void onStart() {
                calls.add("start");
            }

            @Override
            public void onProgress(long loadedBytes, long totalBytes) {
                lastProgress = loadedBytes + "/" + totalBytes;
                // Progress may fire many times; only its first call is listed, so the returned
                // list is stable whatever the chunking.
                if (!calls.contains("progress")) {
                    calls.add("progress");
                }
            }

            @Override
            public void onSuccess(File file) {
                calls.add("success");
                done.complete(null);
            }

            @Override
            public void onFailure(String msg) {
                calls.add("failure");
                done.complete(null);
            }
        });
        done.get(10, TimeUnit.SECONDS);
        Thread.sleep(200); // the file is closed just after the last read
        return calls;
    }

    /**
     * Four cases share one target file: a fresh download, a resume the server honours, a resume
     * the server ignores, and failures. A final check covers a target that cannot be replaced.
     */
    @Test
    public void fileDownloaderFreshResumedIgnoredRangeAndErrors() throws Exception {
        byte[] whole = new byte[10000];
        Arrays.fill(whole, (byte) 7);
        // The first 4000 bytes differ from the rest, so a resume that appended at the wrong offset
        // or duplicated data would not compare equal.
        Arrays.fill(whole, 4000, 10000, (byte) 9);
        File target = new File(app().getCacheDir(), "fw.bin");
        server.enqueue(new MockResponse().setBody(new Buffer().write(whole)));
        assertEquals(Arrays.asList("start", "progress", "success"), download(target, false));
        assertArrayEquals(whole, Files.readAllBytes(target.toPath()));
        // Takes the fresh download's request off the server's record so the next takeRequest
        // returns the resume request.
        server.takeRequest();

        // Leaves a 4000-byte partial file; with canSkip true the downloader asks only for the
        // remainder.
        Files.write(target.toPath(), Arrays.copyOf(whole, 4000));
        server.enqueue(new MockResponse().setResponseCode(206).setHeader("Content-Range", "bytes 4000-9999/10000")
                .setBody(new Buffer().write(Arrays.copyOfRange(whole, 4000, 10000))));
        download(target, true);
        assertEquals("bytes=4000-", server.takeRequest().getHeader("Range"));
        assertArrayEquals(whole, Files.readAllBytes(target.toPath()));
        // Progress counts the bytes already on disk: 4000 kept plus 6000 received gives
        // 10000/10000.
        assertEquals("10000/10000", lastProgress);

        Files.write(target.toPath(), Arrays.copyOf(whole, 4000));
        // A plain 200 with the full body answers the Range request. The file must still equal the
        // 10000 bytes, not 4000 plus 10000, so the partial data is discarded and writing restarts
        // from zero.
        server.enqueue(new MockResponse().setBody(new Buffer().write(whole))); // the server ignores the range
        download(target, true);
        assertArrayEquals(whole, Files.readAllBytes(target.toPath()));
        assertEquals("10000/10000", lastProgress);

        // A 404 produces start then failure, with no progress or success in between.
        server.enqueue(new MockResponse().setResponseCode(404));
        assertEquals(Arrays.asList("start", "failure"), download(target, false));
        // The connection drops mid-body. The exact calls before it may vary, but the last must be
        // failure and success must never appear.
        server.enqueue(new MockResponse().setBody(new Buffer().write(whole)).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        List<String> broken = download(target, false);
        assertEquals("failure", broken.get(broken.size() - 1));
        assertFalse(broken.contains("success"));

        File folder = new File(app().getCacheDir(), "busy");
        new File(folder, "inside").mkdirs(); // cannot be deleted
        // The target is a non-empty folder, and dl then returns null without needing a listener.
        assertNull(FileDownloader.dl(url("/fw.bin"), folder, false, null));
    }

    @Test
    public void intToIpAddressKeepsEveryOctet() {
        // The lowest byte of the int becomes the first octet: 0x7F is 127, and the rest gives
        // 127.0.0.1.
        assertEquals("127.0.0.1", NetworkUtils.intToIpAddress(0x0100007F));
        assertEquals("192.168.1.5", NetworkUtils.intToIpAddress(0x0501A8C0));
        // Zero octets at either end are kept, so the result always has four parts.
        assertEquals("0.3.2.1", NetworkUtils.intToIpAddress(0x01020300));
        assertEquals("10.0.0.0", NetworkUtils.intToIpAddress(0x0000000A));
        Host.wifi("HomeNet");
        assertEquals("127.0.0.1", NetworkUtils.getWifiIpAddress(app()));
    }

    @Test
    public void bitmapMirrorAndScale() {
        Bitmap source = Bitmap.createBitmap(new int[]{Color.RED, Color.BLUE}, 2, 1, Bitmap.Config.ARGB_8888);
        Bitmap mirrored = BitmapOperatingManager.getInstance().bitmapToMirrorRight(source);
        assertEquals(Color.BLUE, mirrored.getPixel(0, 0));
        assertEquals(Color.RED, mirrored.getPixel(1, 0));
        // A factor of 0.5 halves both sides: 640x480 becomes 320x240.
        Bitmap scaled = BitmapOperatingManager.getInstance().bitMapScale(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888), 0.5f);
        assertEquals(320, scaled.getWidth());
        assertEquals(240, scaled.getHeight());
    }

    /**
     * Subclass that only exposes the protected parameter map for assertions.
     */
    static class Builder extends BaseHasParamRequestBuilder<Builder> {
        Builder() {
            super(new OkHttpUtil());
        }

        Map<String, String> params() {
            return mParams;
        }
    }

    @Test
    public void requestBuilderParams() {
        // Adding a key twice keeps the last value.
        Builder builder = new Builder().addParam("a", "1").addParam("a", "2");
        assertEquals("2", builder.params().get("a"));
        Map<String, String> mine = new HashMap<>();
        // params(map) replaces the builder's map with the caller's own instance, and later
        // addParam calls write into it.
        builder.params(mine).addParam("b", "3");
        assertSame(mine, builder.params());
        assertEquals("3", mine.get("b"));
    }

    @Test
    public void dialogsCloseWithTheirActivity() {
        org.robolectric.android.controller.ActivityController<AlbumShowActivity> c = org.robolectric.Robolectric.buildActivity(AlbumShowActivity.class).setup();
        TipsDialog dialog = new TipsDialog(c.get());
        dialog.setContentTips("tips");
        dialog.show();
        // Driving the activity through destroy must dismiss the dialog it owns.
        c.pause().stop().destroy();
        assertFalse(dialog.isShowing());
    }
}
