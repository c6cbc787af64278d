package com.example.znxk;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSONObject;
import com.example.znxk.constant.IpConstant;
import com.example.znxk.utils.MD5Utils;
import com.example.znxk.utils.RTools;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import server.StubServer;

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
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void waitForText(TextView view, String text) {
        waitFor(() -> text.equals(view.getText().toString()));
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
