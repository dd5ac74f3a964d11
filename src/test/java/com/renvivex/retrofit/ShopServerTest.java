/*
 * Base class for the app's Robolectric tests. Before each test it starts a new stub shop server on
 * a free port and puts that server's address in the shop.base.url system property, and after the
 * test it stops the server. The helpers drive the app's screens by typing into EditTexts and
 * clicking buttons. They then poll with waitUntil, which moves the main looper forward until a
 * toast, an image or a started activity shows up. signUpAndLogIn chains sign-up and log-in, so
 * both steps must get their replies within ten seconds each.
 */
package com.renvivex.retrofit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.renvivex.retrofit.activites.LoginActivity;
import com.renvivex.retrofit.activites.SignupActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubshop.StubShopServer;

/**
 * Runs each test against a fresh stub shop server, with Picasso's provider set up as the manifest asks and
 * images decoded as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ShopServerTest {
    protected StubShopServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so runs never clash over one; baseUrl reports
        // the port that was chosen.
        server = new StubShopServer(0);
        // Set before the test builds any activity, so a read of the property during the test sees
        // this run's port.
        System.setProperty("shop.base.url", server.baseUrl());
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Frames come every 16 ms of the looper's clock, as on a device, so the banners' endless scroll ends each idle.
        ShadowChoreographer.setPostFrameCallbackDelay(16);
    }

    @After
    public void stopServer() {
        // Each test gets its own server, whose users live only in memory, so accounts registered
        // in one test are gone in the next.
        server.stop();
    }

    /** Lets the main looper run (and its clock move) until the condition holds, for ten seconds at most. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The limit uses wall-clock time, not the looper's clock, so the ten seconds are real even
        // though each pass moves the looper 100 ms.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Moves the paused main looper's clock 100 ms forward and runs any callbacks and
            // frames that fall due in that span.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The short real sleep gives other threads, such as the ones making HTTP calls, time
            // to finish before the next check.
            Thread.sleep(10);
        }
    }

    protected static boolean hasBitmap(ImageView view) {
        // Only a BitmapDrawable counts, so any other drawable type, or no drawable, gives false.
        return view.getDrawable() instanceof BitmapDrawable;
    }

    protected static void waitForToast(String text) throws InterruptedException {
        // Checks only the latest toast, so an earlier toast with this text that has since been
        // replaced does not match; with no toast yet, equals gets null and gives false.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /** Fills in the sign-up form and taps btn_sign_up. */
    protected static SignupActivity signUp(String name, String email, String phone, String password, String confirm) {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // before anything is typed into them.
        SignupActivity activity = Robolectric.buildActivity(SignupActivity.class).setup().get();
        type(activity, R.id.sign_up_name, name);
        type(activity, R.id.sign_up_email, email);
        type(activity, R.id.sign_up_phone, phone);
        type(activity, R.id.sign_up_password, password);
        type(activity, R.id.sign_up_confirm_password, confirm);
        // Only the click happens here, so any server reply comes later and callers wait with
        // waitUntil or waitForToast.
        activity.findViewById(R.id.btn_sign_up).performClick();
        return activity;
    }

    /** Signs up, logs in from the LoginActivity that sign-up opens, and returns the intent that log-in starts. */
    protected Intent signUpAndLogIn(String email, String phone) throws InterruptedException {
        // The password and its confirmation match; log-in below uses only the email and phone.
        SignupActivity signup = signUp("Mona", email, phone, "secret", "secret");
        // peek leaves the intent queued, so the next line can still take it.
        waitUntil(() -> shadowOf(signup).peekNextStartedActivity() != null);
        // Builds LoginActivity from the exact intent that sign-up started, so any extras it
        // carries reach the log-in screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(signup).getNextStartedActivity())
                .setup().get();
        type(login, R.id.login_email, email);
        type(login, R.id.login_phone, phone);
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent from the queue, unlike the peek used to wait
        // for it.
        return shadowOf(login).getNextStartedActivity();
    }
}
