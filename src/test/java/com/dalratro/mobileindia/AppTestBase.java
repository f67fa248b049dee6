package com.dalratro.mobileindia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;

import com.dalratro.utils.AppConfig;
import com.squareup.picasso.PicassoProvider;

import app.model.BusProvider;
import app.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Runs each test against a fresh backend stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Tests that need their own data replace this server, and stopServer stops whichever one is
     * current.
     */
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port. A fresh temp directory keeps data written by
        // one test out of the next.
        server = StubServer.start(0, Files.createTempDirectory("stub-server"));
        AppConfig.baseUrl = server.baseUrl();
        // Robolectric does not install the manifest's providers; Picasso takes its context from this one.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Static state outlives a test in Robolectric's sandbox: start each one signed out.
        AppConfig.userInfo = new UserInfo("", "", "", "", "", "", "normal");
        AppConfig.isLoggedIn = false;
        // With null, the app has to fetch or load its app details again.
        AppConfig.adSettings = null;
        // Otherwise sticky events from an earlier test would reach new subscribers.
        BusProvider.getBus().removeAllStickyEvents();
    }

    /** The seed user of the stand-in, signed in as LoginActivity leaves it. */
    protected static void signIn() {
        AppConfig.userInfo = new UserInfo("1", "Demo User", "demo@example.com", "", "", "", "normal");
        AppConfig.isLoggedIn = true;
    }

    protected static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the app reads as offline.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** A backend on 127.0.0.1 that gives every request this one answer; the app is pointed at it. */
    protected static HttpServer oneAnswerServer(String answer) throws Exception {
        // This binds to loopback on a free port. It is not stopped here; the caller owns it.
        HttpServer fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fake.createContext("/", ex -> {
            byte[] body = answer.getBytes();
            // The length must be the byte count, not the string length.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        fake.start();
        // Every path lands in the "/" context, so the "/api/" suffix only matches the shape of the
        // app's base URL.
        AppConfig.baseUrl = "http://127.0.0.1:" + fake.getAddress().getPort() + "/api/";
        return fake;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, letting AsyncTask work finish, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // A 20 s wall-clock limit, so a condition that never holds fails the test instead of
        // hanging it.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            // idle runs only what is already posted; the real sleep gives background threads time
            // to post their results.
            SystemClock.sleep(10);
        }
    }

    /** Lets delayed posts (splash delays) run. */
    protected static void idleFor(long millis) {
        // This advances the looper clock, so delays up to millis run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Waits for the activity to start another one and returns that intent. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent, so each call returns the start after the one
        // already seen.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
