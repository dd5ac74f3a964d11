/*
 * Builds the launcher activity named in the manifest, against the stub shop server, as the host
 * app would. It lets the main looper run for a second so delayed work can finish. Then it draws
 * the window's decor view into a bitmap and writes it as a PNG file.
 */
package com.renvivex.retrofit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * Not a test: the app's start (mvn test -Pstart). Beside the stub shop server, it opens the launcher activity
 * that the manifest names, as the app's host does, and saves a picture of its screen to target/start.png.
 */
public class AppStart extends ShopServerTest {

    @Test
    public void start() throws Exception {
        // Uses the app's own package name, so the start follows the manifest rather than a fixed
        // class.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Advances Robolectric's main-looper clock by one second, running tasks posted with delays
        // up to then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View screen = activity.getWindow().getDecorView();
        // The decor view's size comes from the layout done during setup; a zero width or height
        // makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The target directory must already exist; Files.write creates the file but not missing
        // directories.
        Files.write(Paths.get("target", "start.png"), png.toByteArray());
        System.out.println("Started " + activity.getLocalClassName() + " against the stub shop server at "
                + server.baseUrl() + "; its screen is in target/start.png");
    }
}
