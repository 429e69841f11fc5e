package com.oblaro.academiarru;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.oblaro.academiarru.Modules.Login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.AcademiaServer;

/**
 * Base of the app's tests: the stand-in server runs in-process on a free port, and the
 * networking library's setting sends every request to it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected AcademiaServer server;

    @Before
    public void startServer() throws Exception {
        server = new AcademiaServer(new File("stubs/server/data.json"));
        // Port 0 lets the server take any free port; url() then carries that port.
        server.start(0);
        // Set before any activity is built, so every request in the test goes to this server.
        System.setProperty("academia.server.url", server.url());
    }

    @After
    public void stopServer() throws InterruptedException {
        // Calls still queued would answer in the next test, after this server is gone: let them end here.
        for (int round = 0; round < 3; round++) {
            CountDownLatch queued = new CountDownLatch(1);
            // The serial executor runs one task at a time, so this countdown runs only after every
            // call queued before it.
            AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
            // After 20 s the wait gives up without failing, and the server is stopped anyway.
            queued.await(20, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop();
    }

    /** Runs the main looper, where the server calls answer, until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) {
        // A 20 s wall-clock limit. The short sleep gives background calls time to post their
        // answers.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // Checked after the condition, so a condition met in the last pass still succeeds.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs in on the login screen as the app starts it, and gives the screen it goes on to. */
    public static Intent logIn(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A stored login goes straight on to the next screen.
        idleUntil(() -> login.getBinding().tvAppVersion.getText().length() > 0 || login.isFinishing());
        login.getBinding().etUsername.setText(user);
        login.getBinding().etPassword.setText(password);
        login.getBinding().btnLogin.performClick();
        return nextStarted(login);
    }

    /** The next screen the activity started, once it has started one. */
    public static Intent nextStarted(Activity activity) {
        // peek leaves the intent queued and get then removes it, so the next call waits for a new
        // start.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The message of the latest alert shown, once one with a message is showing. */
    public static String alertMessage() {
        idleUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog instanceof AlertDialog && dialog.isShowing();
        });
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps Browse and gives back, as the picker's result, a file of that name that does not exist. */
    public static File pickMissing(Activity activity, String name) {
        activity.findViewById(R.id.btnBrowse).performClick();
        File missing = new File(activity.getCacheDir(), name);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(missing)));
        return missing;
    }

    /** The list's rows, laid out on a tall screen so that every row is bound. */
    public static List<View> listRows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(list.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }
}
