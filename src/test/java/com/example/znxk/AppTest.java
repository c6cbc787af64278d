package com.example.znxk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.example.znxk.constant.IpConstant;
import com.example.znxk.utils.MD5Utils;
import com.example.znxk.utils.RTools;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test runs against the stub server, started in-process; the app's background threads are
 * real, so a test waits for what they post to the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets the main looper's clock run on, for delayed messages. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Holds the main looper while the app's request runs: the rows the list shows may change only
     * when the main thread takes the answer.
     */
    protected static void assertRowsChangeOnlyOnTheMainThread(RecyclerView list, long millis) {
        int shown = list.getAdapter().getItemCount();
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            assertEquals(shown, list.getAdapter().getItemCount());
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    protected static void waitForText(TextView view, String text) {
        waitFor(() -> text.equals(view.getText().toString()));
    }

    /** Waits for the next screen the app starts and gives its intent. */
    protected static Intent waitForStarted() {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static void assertStarted(Class<?> screen) {
        assertEquals(screen.getName(), waitForStarted().getComponent().getClassName());
    }

    /** Lays the list out, as a frame would, and gives its row. */
    protected static View row(RecyclerView list, int index) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.getChildAt(index);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Opens a PopLayout's drop-down and taps its entry. */
    protected static void pick(View popLayout, int index) {
        popLayout.findViewById(R.id.pop_rl).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView entries = popup.getContentView().findViewById(R.id.spinner_lv);
        waitFor(() -> entries.getAdapter().getCount() > index);
        entries.performItemClick(null, index, index);
    }

    /** The first view of this type in the tree. */
    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Sets the date of the picker dialog now shown and confirms it. */
    protected static AlertDialog pickDate(int year, int month, int day) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), DatePicker.class).updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Signs in as the sample user through the server's Login and stores the token as the app does. */
    protected static String signIn() {
        JSONObject params = new JSONObject();
        params.put("UserCode", "zhangsan");
        params.put("Password", MD5Utils.toMD5("zs123456"));
        JSONObject request = new JSONObject();
        request.put("cmd", "Login");
        request.put("params", params);
        String token = RTools.doPost(IpConstant.PREFIX, request).getResult().getJSONObject("data").getString("token");
        context().getSharedPreferences("token", Context.MODE_PRIVATE).edit().putString("token", token).commit();
        return token;
    }
}
