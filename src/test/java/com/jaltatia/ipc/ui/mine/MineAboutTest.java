package com.jaltatia.ipc.ui.mine;

import static com.jaltatia.tphome.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.app.IpcAppSettings;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.ui.main.MainActivity;
import com.jaltatia.tphome.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** About: the cloud offers a newer app, served on this machine. */
@RunWith(RobolectricTestRunner.class)
public class MineAboutTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final byte[] apk = new byte[40 * 1024];
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/tphome.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        server.start();
        File data = folder.newFile("devices.json");
        Files.write(data.toPath(), ("{\"accounts\": [{\"username\": \"demo@example.com\", \"password\": \"Demo1234\"}],"
                + "\"newestApp\": {\"versionCode\": 99999, \"versionName\": \"9.9.9\", \"level\": 1000, \"log\": \"Faster\","
                + "\"url\": \"http://127.0.0.1:" + server.getAddress().getPort() + "/tphome.apk\", \"size\": 40}}").getBytes());
        System.setProperty("stubs.devices", data.getPath());
        IpcApplication.instance.initApp();
        IpcApplication.instance.getAppContext().cloudReqLogin("demo@example.com", "Demo1234");
        idle(0);
    }

    @After
    public void tearDown() {
        System.clearProperty("stubs.devices");
        server.stop(0);
    }

    @Test
    public void upgradeDownloadsTheNewAppAndOpensItsInstall() throws Exception {
        MainActivity main = (MainActivity) start(new Intent(app(), MainActivity.class));
        main.findViewById(R.id.main_activity_tab_mine_layout).performClick();
        idle(0);
        main.findViewById(R.id.mine_menu_about_layout).performClick();
        Activity about = next(1);
        assertTrue(about instanceof MineAboutActivity);
        about.findViewById(R.id.about_app_upgrade_layout).performClick();
        idle(1);
        assertEquals(View.VISIBLE, about.findViewById(R.id.about_app_upgrade_badge_iv).getVisibility());
        tapDialog(TipsDialog.BUTTON_CONFIRM);
        File saved = new File(IpcAppSettings.downloadFolder, about.getString(R.string.apk_name) + "-9.9.9.apk");
        Intent install = null;
        for (int i = 0; i < 200 && install == null; i++) {
            Thread.sleep(50);
            idle(0);
            Intent started = shadowOf(app()).getNextStartedActivity();
            install = started != null && Intent.ACTION_VIEW.equals(started.getAction()) ? started : null;
        }
        assertNotNull("no install started", install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.length, saved.length());
    }
}
