/*
 * Runs the app from its manifest launcher for a set number of seconds and reports what ends up in
 * front. Apart from requiring a launcher activity, it asserts nothing. Each step advances the main
 * looper by one second and then builds at most one newly started activity. The last activity built
 * counts as in front, and a dialog that is still showing becomes the drawn screen.
 */
package com.jaltatia.tphome;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The program's start, as Android does it: the manifest's Application, then its LAUNCHER activity;
 * the main looper runs on, each activity that is started is started in turn, and the screen in
 * front is printed (activity class, the texts it shows) and drawn to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        // Fails with a message, rather than an IndexOutOfBoundsException, when the manifest
        // declares no launcher activity.
        assertNotNull("no launcher activity", launchers.isEmpty() ? null : launchers.get(0));
        launch.setClassName(RuntimeEnvironment.getApplication(), launchers.get(0).activityInfo.name);
        Activity front = run(launch);
        // For example, -Dstart.seconds=3 gives three one-second steps, while 0 skips the loop and
        // leaves the launcher activity in front.
        long seconds = Long.getLong("start.seconds", 10);
        for (long s = 0; s < seconds; s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Intents without a component are skipped. When two activities start within one
            // second, the second is run in the next step, and any still queued after the last step
            // are never run.
            if (next != null && next.getComponent() != null) front = run(next);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog does not count, so the activity stays the screen.
        View screen = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : front.getWindow().getDecorView();
        System.out.println("activity in front: " + front.getClass().getName() + (screen != front.getWindow().getDecorView() ? " (with a dialog)" : ""));
        StringBuilder texts = new StringBuilder();
        collectTexts(front.getWindow().getDecorView(), texts);
        // The dialog's texts are added only when it is in front, and they come after the
        // activity's texts.
        if (screen != front.getWindow().getDecorView()) collectTexts(screen, texts);
        System.out.print(texts);
        draw(screen, new File("target/start.png"));
    }

    private static Activity run(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        // setup() has already created, started, resumed and shown the activity; idling then runs
        // whatever those calls posted.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static void collectTexts(View view, StringBuilder out) {
        // A hidden view prunes its whole subtree, and an empty TextView adds no line.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static void draw(View view, File file) throws Exception {
        // A view that was never laid out has zero size, and createBitmap rejects zero, so a 1080
        // by 1920 canvas is used instead.
        int w = view.getWidth() > 0 ? view.getWidth() : 1080, h = view.getHeight() > 0 ? view.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen drawn to " + file.getPath());
    }
}
