package com.jaltatia.ipc.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import app.download.aidl.DownloadClientInterface;
import app.download.aidl.DownloadServiceInterface;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private final byte[] body = new byte[64 * 1024];
    /** Each permit lets the server send one more 8 KB chunk. */
    private final Semaphore chunks = new Semaphore(1000);
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private DownloadServiceInterface service;
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = DownloadServiceInterface.DownloadServiceStub.asInterface(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i * 31);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/app.apk", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(range);
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            exchange.sendResponseHeaders(from == 0 ? 200 : 206, body.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int at = from; at < body.length; at += 8192) {
                    chunks.acquireUninterruptibly();
                    out.write(body, at, Math.min(8192, body.length - at));
                    out.flush();
                }
            } catch (Exception e) {
                // the client went away
            }
        });
        server.start();

        // bound the way DownloadController.startDownloadService binds it
        Intent intent = new Intent(app, DownloadService.class);
        app.startService(intent);
        app.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        service.registerCallback(new DownloadClientInterface.DownloadClientStub() {
            @Override public void onProgress(long taskID, int progress) { events.add("transferring"); }
            @Override public void onStart(long taskID) { events.add("finished"); }
            @Override public void onPause(long taskID) { events.add("stopped"); }
            @Override public void onStatusChange(long taskID, int progress) { events.add("progress " + progress); }
            @Override public void onComplete(long taskID) { events.add("stopping"); }
            @Override public void onError(long taskID, int errorCode) { events.add("error " + errorCode); }
        });
    }

    @After
    public void tearDown() {
        chunks.release(1000);
        app.unbindService(connection);
        app.stopService(new Intent(app, DownloadService.class));
        shadowOf(Looper.getMainLooper()).idle();
        server.stop(0);
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
    }

    private File target(String name) {
        return new File(app.getFilesDir(), "download/" + name);
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out, events " + events, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void downloadsTheServedFileToTheSavePath() throws Exception {
        File apk = target("a.apk");
        long id = service.addTask(url(), apk.getPath());

        waitFor(() -> events.contains("finished"));
        assertArrayEquals(body, Files.readAllBytes(apk.toPath()));
        assertTrue(events.contains("progress 100"));
        assertFalse(new File(apk.getParentFile(), "download-" + id + "-temp").exists());
    }

    @Test
    public void pauseKeepsThePartResumeFetchesTheRestCancelDropsTheTask() throws Exception {
        File apk = target("b.apk");
        chunks.drainPermits();
        chunks.release(2);
        long id = service.addTask(url(), apk.getPath());
        waitFor(() -> events.contains("progress 25"));

        // DownloadController.pauseTask calls resume
        service.resume(id);
        chunks.release(1);
        waitFor(() -> events.contains("stopped"));
        assertEquals("[progress 25, stopping, stopped]", events.subList(events.size() - 3, events.size()).toString());

        // DownloadController.resumeTask calls start: the rest is asked for from where it stopped
        events.clear();
        chunks.release(1000);
        service.start(id);
        waitFor(() -> events.contains("finished"));
        assertEquals("bytes=16384-", ranges.get(1));
        assertArrayEquals(body, Files.readAllBytes(apk.toPath()));

        File other = target("c.apk");
        chunks.drainPermits();
        chunks.release(1);
        events.clear();
        long second = service.addTask(url() + "?2", other.getPath());
        waitFor(() -> events.contains("progress 12"));
        // DownloadController.cancelTask calls cancel
        service.cancel(second);
        chunks.release(1);
        File temp = new File(other.getParentFile(), "download-" + second + "-temp");
        waitFor(() -> !temp.exists());
        assertFalse(other.exists());
    }
}
