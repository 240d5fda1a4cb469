package net.valvato.emuch;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import net.valvato.emuch.activity.MainActivity;
import net.valvato.emuch.activity.QQLogin;
import net.valvato.emuch.activity.SplashActivity;
import net.valvato.emuch.storage.Database;
import net.valvato.stub.ForumStubServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app in Robolectric, with real text and image sizes (native graphics), against the forum
 * stub server, reached through the JDK's proxy settings. Resets the app's statics after each test, since they outlive Robolectric's fresh
 * Application and data folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

    /**
     * Started once when the class loads; port 0 lets the system pick a free port.
     */
    protected static final ForumStubServer STUB = startStub();

    private static ForumStubServer startStub() {
        try {
            ForumStubServer stub = new ForumStubServer(0).start();
            // HttpURLConnection uses these JDK proxy settings, so every plain http request reaches
            // the stub, whatever its host.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(stub.port()));
            return stub;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Points the app's HTTP at a closed port, so every request fails to connect. */
    protected static void serverDown() throws Exception {
        // The socket closes at the end of this block, leaving a free port on which a connection is
        // refused.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
    }

    protected static void serverUp() {
        System.setProperty("http.proxyPort", String.valueOf(STUB.port()));
    }

    /**
     * Starts at zero, so a release with nothing held changes nothing.
     */
    private static java.util.concurrent.CountDownLatch held = new java.util.concurrent.CountDownLatch(0);

    /** Holds every request the app sends from now on until releaseRequests, as a slow network would. */
    protected static void holdRequests() throws Exception {
        // Each hold gets its own latch, so its connections wait only for its release.
        java.util.concurrent.CountDownLatch latch = new java.util.concurrent.CountDownLatch(1);
        held = latch;
        java.net.ServerSocket gate = new java.net.ServerSocket(0);
        Thread accept = new Thread(() -> {
            try (gate) {
                // The latch is checked only between accepts, so after release this thread can stay
                // in accept; it is a daemon, so the JVM can still exit.
                while (latch.getCount() > 0) {
                    java.net.Socket app = gate.accept();
                    Thread pipe = new Thread(() -> forwardWhenReleased(latch, app));
                    pipe.setDaemon(true);
                    pipe.start();
                }
            } catch (java.io.IOException e) {
                // the gate closed
            }
        });
        accept.setDaemon(true);
        accept.start();
        System.setProperty("http.proxyPort", String.valueOf(gate.getLocalPort()));
    }

    private static void forwardWhenReleased(java.util.concurrent.CountDownLatch latch, java.net.Socket app) {
        // The stub connection opens at once, but no bytes move until release.
        try (app; java.net.Socket stub = new java.net.Socket("127.0.0.1", STUB.port())) {
            latch.await();
            // Request bytes go up on their own thread while this one copies the answer down; both
            // sockets close when the answer ends.
            Thread up = new Thread(() -> {
                try {
                    app.getInputStream().transferTo(stub.getOutputStream());
                } catch (java.io.IOException e) {
                    // either side closed
                }
            });
            up.setDaemon(true);
            up.start();
            stub.getInputStream().transferTo(app.getOutputStream());
        } catch (Exception e) {
            // either side closed
        }
    }

    /** Lets the held requests through, then lets the app's answers arrive. */
    protected static void releaseRequests() {
        // serverUp before countDown, so requests made after release go straight to the stub.
        serverUp();
        held.countDown();
        letAnswersArrive();
    }

    /** Runs the main looper, with its clock, for about a second while answers come in. */
    protected static void letAnswersArrive() {
        // 25 rounds of 20 ms looper time plus 20 ms real sleep: real time lets background threads
        // answer, looper time lets their posted results run.
        for (int i = 0; i < 25; i++) {
            idleFor(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @After
    public void resetAppStatics() throws Exception {
        // Undoes serverDown and holdRequests, so the next test starts with the stub reachable and
        // nothing held.
        serverUp();
        held.countDown();
        // Lets pending callbacks run before the database is closed under them.
        idleFor(50);
        // Closed and cleared, so the next test opens a fresh handle in its new data folder.
        SQLiteDatabase db = (SQLiteDatabase) staticField(Database.class, "mDB").get(null);
        if (db != null) {
            db.close();
        }
        staticField(Database.class, "mDB").set(null, null);
        staticField(Database.class, "mInstance").set(null, null);
        // Config statics are set back to the values the tests start from.
        staticField(Config.class, "isInitialized").set(null, false);
        Config.ORDER_DATELINE = 0;
        Config.CLOUD_CHANNEL_VERSION = 1;
        Config.FAVORITE_CHANGED = true;
        Config.SUBSCRIPTION_CHANGED = false;
        QQLogin.loginCallBack = null;
        // Stub state the tests change is reset as well.
        STUB.offerVersion(1, 0);
        STUB.resetUsers();
    }

    private static Field staticField(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Wall-clock deadline; a condition already true returns after one idle.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // idle runs only what is due now without moving the clock; delayed posts need idleFor.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Advances the main looper's clock, running what falls due. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Starts the app as the launcher does and follows the splash into MainActivity. */
    protected static MainActivity startApp() {
        return startAppController().get();
    }

    protected static ActivityController<MainActivity> startAppController() {
        // The splash only records its start of MainActivity, so MainActivity is built here from
        // that recorded intent.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent main = waitForStarted(MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, main).setup();
    }

    /**
     * Waits for the app to start an activity of this class (null: any intent without a class, such
     * as a web page) and returns its intent.
     */
    protected static Intent waitForStarted(Class<? extends Activity> type) {
        final Intent[] started = new Intent[1];
        String name = type == null ? null : type.getName();
        waitFor((type == null ? "an intent" : type.getSimpleName()) + " to start", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Intents for other classes are consumed and skipped; an intent with no component
            // matches a null name.
            while (next != null && !java.util.Objects.equals(name, next.getComponent() == null ? null : next.getComponent().getClassName())) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            started[0] = next;
            return next != null;
        });
        return started[0];
    }

    /** Logs in through the login screen, as the bind row or a favorite tap opens it. */
    protected static void login(String account, String password) {
        ActivityController<QQLogin> controller = Robolectric.buildActivity(QQLogin.class).setup();
        QQLogin login = controller.get();
        login.qq_login_name.setText(account);
        login.qq_login_pws.setText(password);
        login.findViewById(R.id.qq_login_submit).performClick();
        // Ends on finishing or a toast containing "错误"; any other outcome waits out the timeout.
        waitFor("login to finish", () -> login.isFinishing() || latestToast().contains("错误"));
        // Destroyed so the login screen does not outlive this call.
        controller.pause().stop().destroy();
    }

    protected static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        // No toast, or one without a view, reads as "".
        if (toast == null || toast.getView() == null) {
            return "";
        }
        return ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    protected static String text(View root, int id) {
        TextView view = (TextView) root.findViewById(id);
        assertNotNull("no view " + id, view);
        return view.getText().toString();
    }

    /** Drags the pull-to-refresh view down far enough to refresh, then lets go. */
    protected static void pullDown(View pullView) {
        // Ten moves of 30 px every 20 ms take the touch from y=100 to y=400, a 300 px pull, and it
        // is released at 400 ms.
        long t = SystemClock.uptimeMillis();
        float x = pullView.getWidth() / 2f;
        pullView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
        for (int i = 1; i <= 10; i++) {
            pullView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, 100 + i * 30, 0));
        }
        pullView.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, 400, 0));
        // Runs the refresh and its scroll-back on the looper clock.
        idleFor(600);
    }
}
