/*
 * Robolectric tests for SettingActivity, reached the way a user reaches it, through MainActivity's
 * "more" button. Update checks are served by two MockWebServers. One serves over TLS on port 443
 * and returns a JSON config naming the app version code, the firmware name, the firmware MD5 and
 * the download URLs; the other serves the file bytes those URLs point at. Downloaded and local
 * firmware live in fwDir. Work that finishes off the main thread is awaited with settleUntil,
 * which advances both the wall clock and the looper. On the camera's Wi-Fi, the firmware update is
 * instead served to the camera from the phone on port 8686.
 */
package com.galbemex.seekbird;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.galbemex.seekbird.helper.FileInfoHelper;
import com.galbemex.seekbird.ui.activity.AlbumShowActivity;
import com.galbemex.seekbird.ui.activity.ConnectHelpActivity;
import com.galbemex.seekbird.ui.activity.InstructionsActivity;
import com.galbemex.seekbird.ui.activity.MainActivity;
import com.galbemex.seekbird.ui.activity.ManagementActivity;
import com.galbemex.seekbird.ui.activity.PrivacyActivity;
import com.galbemex.seekbird.ui.activity.PrivacyDlgActivity;
import com.galbemex.seekbird.ui.activity.SettingActivity;
import com.galbemex.seekbird.ui.dialog.UpdateDialog;
import com.galbemex.seekbird.ui.dialog.UpdateTipsDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

import static com.galbemex.seekbird.Host.app;
import static com.galbemex.seekbird.Host.pastDebounce;
import static com.galbemex.seekbird.Host.settleUntil;
import static com.galbemex.seekbird.Host.toastText;
import static com.galbemex.seekbird.Host.wifi;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * One certificate serves both sides: the config server presents it, and setUp makes HTTPS
     * clients trust it. Its subject alternative name downloads.example lets hostname checks pass
     * for that name.
     */
    private static final HeldCertificate CERT = new HeldCertificate.Builder().addSubjectAlternativeName("downloads.example").build();
    /**
     * Filled in setUp from seed 3, so every run uses the same bytes. They serve as both the
     * firmware image and the apk body.
     */
    private final byte[] firmware = new byte[20000];
    private MockWebServer config;
    private MockWebServer files;
    private File fwDir;
    private ActivityController<SettingActivity> controller;

    @Before
    public void setUp() throws Exception {
        new Random(3).nextBytes(firmware);
        // The host's part: downloads.example is this machine (see the hosts file), serving over TLS
        // with a certificate that the phone trusts.
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(CERT.certificate()).build().sslSocketFactory());
        config = new MockWebServer();
        config.useHttps(new HandshakeCertificates.Builder().heldCertificate(CERT).build().sslSocketFactory(), false);
        // The config server listens on the default HTTPS port, 443.
        config.start(443);
        // The file server takes any free port. Its URLs reach the app only through the config body
        // that serveConfig builds with files.url.
        files = new MockWebServer();
        files.start();
        fwDir = new File(FileInfoHelper.getFirmwareFileDir(app()));
        // Every test starts on a non-camera network, where the config may be fetched.
        wifi("HomeNet");
    }

    @After
    public void tearDown() throws IOException {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        config.shutdown();
        files.shutdown();
    }

    /** Main's "more" opens Settings. */
    private SettingActivity settings() throws Exception {
        // Any earlier Settings is finished first, so a test can call settings() again and get a
        // fresh screen that reads the files and config anew.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.more_iv).performClick();
        // Settings is built from the very Intent that Main started, so it receives exactly what
        // Main sends.
        controller = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // The firmware version appears only after an asynchronous read, so the screen is not
        // returned until that text is non-empty.
        settleUntil(() -> text(R.id.firmwareVersion_tv).length() > 0);
        return controller.get();
    }

    private void click(int id, BooleanSupplier until) throws Exception {
        // The debounce wait comes first, so back-to-back clicks in a test are not dropped.
        // settleUntil returns quietly after ten seconds, and the assertions that follow catch a
        // condition that never came true.
        pastDebounce();
        controller.get().findViewById(id).performClick();
        settleUntil(until);
    }

    /** Taps the row and waits for the toast it ends with. */
    private void click(int id) throws Exception {
        // The count is taken before the tap, so a toast left over from earlier does not end the
        // wait.
        int toasts = ShadowToast.shownToastCount();
        click(id, () -> ShadowToast.shownToastCount() > toasts);
    }

    private void serveConfig(int appCode, String fwName, String md5, String fwPath) {
        // Each enqueued body answers one config request. Locale.US keeps the version code in ASCII
        // digits, and both URLs point at the file server.
        config.enqueue(new MockResponse().setBody(String.format(Locale.US, "{\"AppVersionCode\":%d,\"AppUrl\":\"%s\","
                + "\"FirmwareVersion\":\"%s\",\"FirmwareUrl\":\"%s\",\"FirmwareMD5\":\"%s\"}",
                appCode, files.url("/app.apk"), fwName, files.url(fwPath), md5)));
    }

    private String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        // %02x prints each byte as two lowercase hex digits, using the unsigned value: byte -1
        // gives "ff" and byte 10 gives "0a".
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    @Test
    public void versionsAndRows() throws Exception {
        SettingActivity settings = settings();
        assertEquals("V1.3.1", text(R.id.appVersion_tv));
        assertEquals("SB_FW_1.0.0", text(R.id.firmwareVersion_tv));
        int[] rows = {R.id.album_ll, R.id.instructions_ll, R.id.ll_connect_help, R.id.ll_tjgl, R.id.privacy_ll, R.id.ll_agreement};
        Class<?>[] screens = {AlbumShowActivity.class, InstructionsActivity.class, ConnectHelpActivity.class,
                ManagementActivity.class, PrivacyActivity.class, PrivacyActivity.class};
        for (int i = 0; i < rows.length; i++) {
            // () -> true returns right after the tap, since opening a screen shows no toast.
            click(rows[i], () -> true);
            Intent opened = shadowOf(settings).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            // Only the agreement row (index 5) carries type 1. For the others, a missing extra
            // reads as the default 0.
            assertEquals(i == 5 ? 1 : 0, opened.getIntExtra("type", 0));
        }
        // On the camera's Wi-Fi the privacy row shows a toast instead of opening a page.
        wifi("SeekBird-42");
        click(R.id.privacy_ll);
        assertEquals("The camera Wi-Fi has no internet access", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void firmwareDownloadIsCheckedAndKeptAlone() throws Exception {
        // A stale file in fwDir must be gone once the new firmware is stored under its own name.
        Files.write(new File(fwDir, "old.bin").toPath(), new byte[3]);
        settings();
        serveConfig(10121, "SB_FW_1.0.2", md5(firmware), "/fw.bin");
        files.enqueue(new MockResponse().setBody(new Buffer().write(firmware)));
        click(R.id.firmwareUpd_ll);
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof UpdateDialog));
        assertEquals("Firmware download success", toastText());
        assertArrayEquals(firmware, Files.readAllBytes(new File(fwDir, "SB_FW_1.0.2").toPath()));
        assertFalse(new File(fwDir, "old.bin").exists());

        // The second tap must succeed with no new request to either server, so the stored file
        // whose MD5 matched is used as is.
        ShadowToast.reset();
        click(R.id.firmwareUpd_ll); // the checked local copy is kept
        assertEquals("Firmware download success", toastText());
        assertEquals(1, files.getRequestCount());
        assertEquals(1, config.getRequestCount());
    }

    @Test
    public void firmwareMd5MismatchDeletesAndUpperCaseMatches() throws Exception {
        settings();
        // This MD5 does not match the served bytes, so the download must fail and the file must
        // not be kept.
        serveConfig(10121, "SB_FW_1.0.2", "0123456789abcdef0123456789abcdef", "/fw.bin");
        files.enqueue(new MockResponse().setBody(new Buffer().write(firmware)));
        click(R.id.firmwareUpd_ll);
        assertEquals("Firmware download failed", toastText());
        assertFalse(new File(fwDir, "SB_FW_1.0.2").exists());

        // The correct bytes are placed by hand and the MD5 is given in upper case. Success with
        // the file server's count still at 1 (the earlier download) shows the local copy was
        // accepted and the comparison ignores case.
        Files.write(new File(fwDir, "SB_FW_1.0.2").toPath(), firmware);
        settings();
        serveConfig(10121, "SB_FW_1.0.2", md5(firmware).toUpperCase(Locale.US), "/fw.bin");
        ShadowToast.reset();
        click(R.id.firmwareUpd_ll);
        assertEquals("Firmware download success", toastText());
        assertEquals(1, files.getRequestCount());
    }

    @Test
    public void configAndDownloadFailuresAndANameOutsideTheFolder() throws Exception {
        settings();
        // A 404 on the config and a 404 on the firmware give different messages.
        config.enqueue(new MockResponse().setResponseCode(404));
        click(R.id.firmwareUpd_ll);
        assertEquals("Download failed, please check the network", toastText());
        serveConfig(10121, "SB_FW_1.0.2", md5(firmware), "/fw.bin");
        files.enqueue(new MockResponse().setResponseCode(404));
        click(R.id.firmwareUpd_ll);
        assertEquals("Firmware download failed", toastText());

        settings();
        // A firmware name that climbs out of the folder must fail without a download. The one
        // request counted is the earlier 404, and nothing may appear next to fwDir.
        serveConfig(10121, "../escape", md5(firmware), "/fw.bin");
        ShadowToast.reset();
        click(R.id.firmwareUpd_ll);
        assertEquals("Firmware download failed", toastText());
        assertEquals(1, files.getRequestCount());
        assertFalse(new File(fwDir.getParentFile(), "escape").exists());
    }

    @Test
    public void theCameraWifiRefusesTheConfig() throws Exception {
        // On the camera's Wi-Fi the app update is refused before any config request is made.
        wifi("SeekBird-42");
        settings();
        click(R.id.appUpd_ll);
        assertEquals("Please connect to a Wi-Fi with internet access first", toastText());
        assertEquals(0, config.getRequestCount());
    }

    private static int get(String path) throws IOException {
        // Port 8686 is where the phone serves firmware to the camera. Only the status code is
        // read, and the connection is released afterwards.
        HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost:8686" + path).openConnection();
        try {
            return conn.getResponseCode();
        } finally {
            conn.disconnect();
        }
    }

    @Test
    public void cameraUpdateFetchesTheFirmwareFromThePhone() throws Exception {
        // No config is enqueued: on the camera's Wi-Fi the local SB_FW_1.0.2 is compared with the
        // camera's SB_FW_1.0.0 and offered to it.
        wifi("SeekBird-42");
        Files.write(new File(fwDir, "SB_FW_1.0.2").toPath(), firmware);
        settings();
        click(R.id.firmwareUpd_ll);
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        assertEquals("99%", ((TextView) dialog.findViewById(R.id.progress_tv)).getText().toString());
        assertFalse(dialog.isShowing());
        assertEquals("Update success, please reconnect the device", toastText());
        // Only /ota.bin is served. Once Settings is destroyed, the port must refuse connections.
        assertEquals(200, get("/ota.bin"));
        assertEquals(404, get("/other"));
        controller.pause().stop().destroy();
        controller = null;
        try {
            get("/ota.bin");
            fail("the server stops with Settings");
        } catch (ConnectException expected) {
        }
    }

    @Test
    public void cameraUpdateSameVersionAndFailedFetch() throws Exception {
        wifi("SeekBird-42");
        // A local file with the camera's own version gives the "newest" toast and no update.
        Files.write(new File(fwDir, "SB_FW_1.0.0").toPath(), firmware);
        settings();
        click(R.id.firmwareUpd_ll);
        assertEquals("Newest firmware, no update needed", toastText());

        File fw = new File(fwDir, "SB_FW_1.0.2");
        Files.write(fw.toPath(), firmware);
        // Another server holds port 8686 and answers 500, so the camera's fetch fails. The wait
        // ends on the failure alert rather than on a toast.
        MockWebServer other = new MockWebServer(); // the port is taken: the camera gets an error
        other.enqueue(new MockResponse().setResponseCode(500));
        other.start(8686);
        try {
            click(R.id.firmwareUpd_ll, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            other.shutdown();
        }
        // The failed update deletes the local file. Another 20 s of looper time must bring no late
        // success toast.
        assertFalse(fw.exists());
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Firmware upgrade failed", shadowOf(failed).getMessage().toString());
        ShadowToast.reset();
        Host.idle(20000);
        assertEquals("no success after the failure", 0, ShadowToast.shownToastCount());
    }

    @Test
    public void appUpdateOffersDownloadsAndInstallsANewerVersionOnly() throws Exception {
        SettingActivity settings = settings();
        // Version code 10122 is offered as newer. Later in this test, 10121 is treated as the
        // latest.
        serveConfig(10122, "SB_FW_1.0.2", md5(firmware), "/fw.bin");
        files.enqueue(new MockResponse().setBody(new Buffer().write(firmware)));
        click(R.id.appUpd_ll, () -> ShadowDialog.getLatestDialog() instanceof UpdateTipsDialog);
        UpdateTipsDialog offer = (UpdateTipsDialog) ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.upd_tv).performClick();
        // The download runs off the main thread, so the wait ends only when the install Intent has
        // been started.
        settleUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent install = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The apk is stored as fw/10122.apk under the external files dir and handed to the
        // installer through the app's FileProvider. Its bytes must equal what the file server
        // sent.
        assertEquals("content://com.galbemex.seekbird.fileprovider/fw/10122.apk", install.getData().toString());
        assertArrayEquals(firmware, Files.readAllBytes(new File(app().getExternalFilesDir(null), "fw/10122.apk").toPath()));

        settings();
        serveConfig(10122, "SB_FW_1.0.2", md5(firmware), "/fw.bin");
        files.enqueue(new MockResponse().setResponseCode(404));
        click(R.id.appUpd_ll, () -> ShadowDialog.getLatestDialog() instanceof UpdateTipsDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.upd_tv).performClick();
        UpdateDialog progress = (UpdateDialog) ShadowDialog.getLatestDialog();
        // With a 404, the progress dialog must close by itself and a toast must explain why.
        settleUntil(() -> !progress.isShowing());
        assertFalse("the failed download closes the progress", progress.isShowing());
        assertEquals("Download failed, please check the network", toastText());

        settings();
        serveConfig(10121, "SB_FW_1.0.2", md5(firmware), "/fw.bin");
        click(R.id.appUpd_ll);
        assertEquals("You are using the latest version", toastText());
    }

    @Test
    public void privacyPagesFollowTheLanguage() {
        // Without a type extra the privacy policy loads, and with type 1 the agreement loads. The
        // page's language follows the default locale.
        Locale.setDefault(Locale.CHINA);
        PrivacyActivity zh = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        assertEquals("https://policy.example/policy/privacypolicy.php",
                shadowOf((WebView) zh.findViewById(R.id.privacy_webview)).getLastLoadedUrl());
        Locale.setDefault(Locale.US);
        PrivacyActivity en = Robolectric.buildActivity(PrivacyActivity.class,
                new Intent(app(), PrivacyActivity.class).putExtra("type", 1)).setup().get();
        assertEquals("https://policy.example/policy/agreement-en.php",
                shadowOf((WebView) en.findViewById(R.id.privacy_webview)).getLastLoadedUrl());

        // The agreement link in the privacy dialog opens the page with type 1.
        PrivacyDlgActivity dlg = Robolectric.buildActivity(PrivacyDlgActivity.class).setup().get();
        dlg.findViewById(R.id.agreement_tv).performClick();
        assertEquals(1, shadowOf(dlg).getNextStartedActivity().getIntExtra("type", -1));
    }

    @Test
    public void instructionsOpenAndCloseTheirAnswers() {
        InstructionsActivity page = Robolectric.buildActivity(InstructionsActivity.class).setup().get();
        android.view.ViewGroup list = page.findViewById(R.id.instructions_ll);
        // One row is built for each title in instructions_title. Serials are numbered from 1, so
        // the second row reads Q2.
        assertEquals(app().getResources().getStringArray(R.array.instructions_title).length, list.getChildCount());
        android.view.View second = list.getChildAt(1);
        assertEquals("Q2", ((TextView) second.findViewById(R.id.questSerial_tv)).getText().toString());
        android.view.View answer = second.findViewById(R.id.questContent_tv);
        // Tapping a row's item shows its answer, and tapping again hides it.
        second.findViewById(R.id.item_ll).performClick();
        assertEquals(android.view.View.VISIBLE, answer.getVisibility());
        second.findViewById(R.id.item_ll).performClick();
        assertEquals(android.view.View.GONE, answer.getVisibility());
    }
}
