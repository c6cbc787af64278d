/*
 * Drives LoadActivity through its first-start privacy dialog and the routing that follows it.
 * start() launches the activity and returns the newest dialog, and agree() taps its enter button
 * and lets 500 ms pass. What one launch saves, consent or a token, is read by later launches in
 * the same test.
 */
package com.example.znxk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.example.znxk.activity.LoadActivity;
import com.example.znxk.activity.LoginActivity;
import com.example.znxk.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoadActivityTest extends AppTest {

    /**
     * Returns ShadowDialog's latest dialog. After a first launch that is the privacy dialog; after
     * later launches it can be an older, dismissed one.
     */
    private static Dialog start() {
        Robolectric.buildActivity(LoadActivity.class).setup();
        return ShadowDialog.getLatestDialog();
    }

    private static void agree() {
        start().findViewById(R.id.btn_enter).performClick();
        idleFor(500);
    }

    @Test
    public void firstStartShowsThePrivacyDialogWithItsTwoLinks() {
        Dialog dialog = start();
        assertTrue(dialog.isShowing());
        TextView tips = dialog.findViewById(R.id.tv_privacy_tips);
        Spanned text = (Spanned) tips.getText();
        String[] urls = {"serverAgreement", "privacyAgreement"};
        int i = 0;
        // Keys and urls pair by position: the first bracketed title must open a URL containing
        // "serverAgreement", the second one containing "privacyAgreement". Each title's range must
        // carry exactly one color span.
        for (String key : new String[]{"《服务协议》", "《隐私政策》"}) {
            int at = text.toString().indexOf(key);
            assertEquals(1, text.getSpans(at, at + key.length(), ForegroundColorSpan.class).length);
            text.getSpans(at, at + key.length(), ClickableSpan.class)[0].onClick(tips);
            Intent browser = waitForStarted();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertTrue(browser.getDataString().contains(urls[i++]));
        }
    }

    @Test
    public void exitClosesTheAppAndTheDialogComesAgain() {
        Activity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        // Exit finishes the activity without recording consent, so the fresh launch after it shows
        // the dialog again.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        assertTrue(load.isFinishing());
        assertTrue(start().isShowing());
    }

    @Test
    public void agreeIsKeptAndGoesOnToLoginWithoutAToken() {
        agree();
        assertStarted(LoginActivity.class);
        // Clearing the shadow's record lets the null check below prove that the second launch
        // shows no dialog once consent is kept.
        ShadowDialog.reset();
        Robolectric.buildActivity(LoadActivity.class).setup();
        assertEquals(null, ShadowDialog.getLatestDialog());
        idleFor(500);
        assertStarted(LoginActivity.class);
    }

    @Test
    public void aTokenTheServerAcceptsLeadsToMainElseToLogin() {
        signIn();
        agree();
        assertStarted(MainActivity.class);
        // Swaps the stored token for one the server never issued; commit() writes synchronously,
        // so the next launch reads it.
        context().getSharedPreferences("token", 0).edit().putString("token", "forged").commit();
        idleFor(500);
        Robolectric.buildActivity(LoadActivity.class).setup();
        idleFor(500);
        assertStarted(LoginActivity.class);
        // The latest dialog is still the one agreed to earlier, now dismissed, so this launch
        // raised none.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
