/*
 * Serves a 64 KB byte pattern from a loopback HTTP server that honours open-ended Range requests
 * and can be held at a byte offset. The app's stub cloud data points at that server, and the about
 * screen's upgrade is driven through the download controller. setUp starts the server, writes the
 * cloud file, sets the download folder, initialises the app and builds the activity. tearDown
 * lifts the hold, stops the server and restores the crash handler. Because download state changes
 * come from other threads, waitFor keeps running the main looper while it polls. confirm, upgrade,
 * task and popup reach the dialogs, the download task and the download popup.
 */
package com.jaltatia.ipc.ui.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.jaltatia.tphome.AppRun.toast;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.download.DownloadManager;
import app.download.DownloadTask;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.app.IpcAppSettings;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.service.DownloadController;
import com.jaltatia.tphome.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * The upgrade on the about screen against a newer version served on this machine: the check, the
 * prompt, the download with its popup, and the install.
 */
@RunWith(RobolectricTestRunner.class)
public class MineAboutUpgradeTest {
    private final byte[] apk = new byte[64 * 1024];
    /** The server sends 8 KB chunks up to this offset, then waits for it to rise. */
    private volatile int sendLimit = apk.length;
    /**
     * The Range header of each request in arrival order; a copy-on-write list because server
     * threads add to it while the test reads it.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    /**
     * Kept at construction so tearDown can restore it after the malformed-address test replaces
     * it.
     */
    private final Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
    private HttpServer server;
    private File cloudData;
    private DownloadController controller;
    private MineAboutActivity activity;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 31);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/app.apk", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(range);
            // Every non-digit is stripped, so bytes=16384- yields 16384; this reads only the
            // open-ended ranges the download sends.
            int from = Integer.parseInt(range.replaceAll("\\D", ""));
            // 200 for the whole file and 206 for a resumed part, with the length of what remains.
            exchange.sendResponseHeaders(from == 0 ? 200 : 206, apk.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int at = from; at < apk.length; at += 8192) {
                    // Holds before any chunk at or past sendLimit, polling every 5 ms; with the
                    // limit at 16384 two 8192-byte chunks go out, 25 percent of 65536.
                    while (at >= sendLimit) {
                        Thread.sleep(5);
                    }
                    out.write(apk, at, Math.min(8192, apk.length - at));
                    out.flush();
                }
            } catch (Exception e) {
                // the download stopped reading
            }
        });
        // A cached pool lets a resumed request be served while the first handler may still be
        // waiting on sendLimit.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        cloudData = File.createTempFile("cloud", ".json");
        // The newest app's size equals the served length and its url carries this server's port,
        // which task later matches on.
        Files.write(cloudData.toPath(), ("{\"newestApp\": {\"versionCode\": 999999, \"versionName\": \"9.9.9\", \"level\": 1000,"
                + " \"log\": \"fixes\", \"size\": " + apk.length + ", \"url\": \"http://127.0.0.1:"
                + server.getAddress().getPort() + "/app.apk\"}}").getBytes());
        System.setProperty("stubs.devices", cloudData.getPath());

        // IpcAppSettings is set once a process; here it still holds an earlier test's application
        IpcAppSettings.downloadFolder = new File(IpcApplication.instance.getFilesDir(), "download").getPath();
        // initApp runs after the folder is set, and the controller comes from the application only
        // after that.
        IpcApplication.instance.initApp();
        controller = IpcApplication.instance.getDeviceService();
        activity = Robolectric.buildActivity(MineAboutActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        sendLimit = apk.length;
        server.stop(0);
        System.clearProperty("stubs.devices");
        cloudData.delete();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 20-second deadline; the timeout message carries the controller state, progress and
        // ranges so far, and each pass runs the main looper so callbacks posted by the download
        // are handled.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out in state " + controller.getState() + " progress " + controller.getProgress() + " ranges " + ranges, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void confirm(String tag) {
        // Finds the TipsDialog fragment by tag, clicks the confirm view inside its window, then
        // runs the looper so the click's effects are processed before returning.
        TipsDialog dialog = (TipsDialog) activity.getFragmentManager().findFragmentByTag(tag);
        dialog.getDialog().getWindow().getDecorView().findViewById(R.id.dialog_select_confirm_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void upgrade() throws InterruptedException {
        activity.findViewById(R.id.about_app_upgrade_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The upgrade click first shows the dialog tagged TAG33; confirming it starts the
        // download, and upgrade returns once the controller reports STATE_DOWNLOADING.
        confirm(MineAboutActivity.TAG33);
        waitFor(() -> controller.getState() == DownloadController.STATE_DOWNLOADING);
    }

    private DownloadTask task() {
        DownloadManager manager = DownloadManager.getInstance(activity);
        // Picks the task whose url carries this server's port, so tasks pointing at other servers
        // are skipped; returns null when none matches.
        for (long id : manager.getTaskIds()) {
            if (manager.getTask(id).getUrl().contains(":" + server.getAddress().getPort() + "/")) {
                return manager.getTask(id);
            }
        }
        return null;
    }

    private View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private String popupStatus() {
        return ((TextView) popup().findViewById(R.id.download_status_tv)).getText().toString();
    }

    @Test
    public void upgradeDownloadsTheNewVersionAndInstallsIt() throws Exception {
        upgrade();
        waitFor(() -> controller.getState() == DownloadController.STATE_FINISHED);

        // The file is named from apk_name and versionName 9.9.9, and its bytes must equal all 64
        // KB served; finishing starts an ACTION_VIEW intent with the package-archive type for the
        // install.
        File saved = new File(IpcAppSettings.downloadFolder, activity.getString(R.string.apk_name) + "-9.9.9.apk");
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void popupPausesResumesAndCancelsTheDownload() throws Exception {
        // Holding at 16384 bytes stops after two of eight chunks, so progress settles at 25.
        sendLimit = 16384;
        upgrade();
        waitFor(() -> controller.getProgress() == 25);
        assertEquals(activity.getString(R.string.about_app_downloading), popupStatus());

        popup().findViewById(R.id.download_pause_iv).performClick();
        // Raising the limit to 24576 lets a third chunk out, giving the download thread the read
        // at which it takes the pause.
        sendLimit = 24576;
        waitFor(() -> controller.getState() == DownloadController.STATE_IDLE);
        waitFor(() -> activity.getString(R.string.about_app_download_pause).equals(popupStatus()));
        // the download's own thread takes the pause when the next chunk comes; a resume before that is not taken
        waitFor(() -> task().isActive());

        // the same button resumes: the rest is asked for from where the pause left it
        popup().findViewById(R.id.download_pause_iv).performClick();
        // The resume is the second request and starts again at 16384, so the third chunk sent
        // before the pause was not kept; reaching the new limit of 24576 of 65536 is 37.5 percent,
        // reported as 37.
        waitFor(() -> ranges.size() == 2 && controller.getProgress() == 37);
        assertEquals("bytes=16384-", ranges.get(1));
        assertEquals(DownloadController.STATE_DOWNLOADING, controller.getState());

        // Cancel asks through a dialog tagged with the activity's local class name; the limit is
        // lifted after confirming so the held server thread can finish, then the folder must
        // empty, the controller must return to STATE_READY and the popup must be closed.
        popup().findViewById(R.id.download_cancel_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        confirm(activity.getLocalClassName());
        sendLimit = apk.length;
        File folder = new File(IpcAppSettings.downloadFolder);
        waitFor(() -> folder.list().length == 0);
        assertEquals(DownloadController.STATE_READY, controller.getState());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    /** Cancelled just as the resumed download starts again, before the screen has heard of the start: the app goes on. */
    @Test
    public void cancelAsTheResumedDownloadStartsAgain() throws Exception {
        sendLimit = 16384;
        upgrade();
        waitFor(() -> controller.getProgress() == 25);
        popup().findViewById(R.id.download_pause_iv).performClick();
        sendLimit = 24576;
        waitFor(() -> activity.getString(R.string.about_app_download_pause).equals(popupStatus()));
        waitFor(() -> task().isActive());

        popup().findViewById(R.id.download_pause_iv).performClick();
        popup().findViewById(R.id.download_cancel_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadTask task = task();
        long end = System.currentTimeMillis() + 20000;
        // This wait does not run the main looper, so the screen's notice of the restart stays
        // queued while the cancel is confirmed.
        while (!task.isPaused()) {
            assertTrue("the resumed download did not start", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
        // the download thread has begun again; the screen has not yet run its start notice
        confirm(activity.getLocalClassName());
        sendLimit = apk.length;
        File folder = new File(IpcAppSettings.downloadFolder);
        waitFor(() -> folder.list().length == 0);
        assertEquals(DownloadController.STATE_READY, controller.getState());
    }

    /** A download address with a space in it ends in the wrong-address message, not a crash. */
    @Test
    public void malformedAddressShowsTheWrongAddressMessage() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Exceptions from any thread are collected instead of ending the run, so the final assert
        // can list them.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // the version check, then the download as the main screen starts it
        activity.findViewById(R.id.about_app_upgrade_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Starts the download directly on the controller, as the main screen does, with a url
        // holding a space and a target file in the download folder.
        controller.startTask(-1, "http://127.0.0.1/new app.apk", new File(IpcAppSettings.downloadFolder, "new.apk").getPath());
        String wrongUrl = activity.getString(R.string.about_app_upgrade_errorcode_wrong_url);
        // Ends on either the wrong-url toast or a crash, so a crash stops the wait early instead
        // of running into the timeout.
        waitFor(() -> wrongUrl.equals(toast()) || !crashes.isEmpty());
        assertEquals(Collections.emptyList(), crashes);
    }
}
