package vn.lanleno.vasc;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import standin.StandInServer;
import vn.lanleno.vasc.qlvbdh.LoginActivity;
import vn.lanleno.vasc.qlvbdh.MainActivity;
import vn.lanleno.vasc.qlvbdh.R;

/**
 * Runs the app in Robolectric against the stand-in backend, which starts once and is reset to its
 * seed records before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StandInServer server;

    @Before
    public void startStandIn() throws Exception {
        server = StandInServer.shared();
        server.reset();
        // The device's user has already let the app use its storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Download").mkdirs();
        // FileProvider keeps the storage roots it first read in a static cache, and each test has its own storage.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /** Signs in through the login screen and returns the main screen it opens. */
    protected MainActivity login(String account) throws Exception {
        LoginActivity login = signIn(account, "123456");
        Intent next = waitFor(() -> shadowOf(login).getNextStartedActivity());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Fills the login form, taps the button and returns the login screen. */
    protected LoginActivity signIn(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.txtUserName)).setText(account);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** Runs the main looper until the call gives something other than null or false. */
    protected static <T> T waitFor(Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Waits until no AsyncTask runs or waits and the main looper has taken their results. */
    protected static void settle() throws Exception {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Waits for a dialog to show and returns its message. */
    protected static String dialogMessage() throws Exception {
        Dialog dialog = waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null ? ShadowDialog.getLatestDialog() : null);
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The view of the screen on top of the main screen's stack. */
    protected static View screen(MainActivity main) throws Exception {
        return waitFor(() -> {
            android.support.v4.app.Fragment top = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            return top == null ? null : top.getView();
        });
    }

    /** Waits for a view of the activity with this id to show and taps it. */
    protected static void tap(android.app.Activity activity, int id) throws Exception {
        View view = waitFor(() -> {
            View v = activity.findViewById(id);
            return v != null && v.isShown() ? v : null;
        });
        assertNotNull(view);
        assertTrue(view.performClick());
    }

    /** The screen that the last tap opened, at once: before any of its loads has come. */
    protected static View shownAtOnce(MainActivity main) {
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    /** Taps, leaves the screen at once and, once it has gone, lets the loads the tap started come back. */
    protected static void leftBeforeItLoads(MainActivity main, java.util.concurrent.Callable<?> tap) throws Exception {
        PausedExecutorService held = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(held);
        tap.call();
        shownAtOnce(main);
        main.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.runAll();
        settle();
    }

    /** Signs in and returns the main screen's controller, which can recreate it as the system does. */
    protected static ActivityController<MainActivity> started(LoginActivity login) throws Exception {
        return Robolectric.buildActivity(MainActivity.class, waitFor(() -> shadowOf(login).getNextStartedActivity())).setup();
    }
}
