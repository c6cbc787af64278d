package com.example.znxk;

import android.app.Dialog;
import android.widget.TextView;

import com.example.znxk.activity.LoadActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;

public class LoadActivityTest extends AppTest {

    @Test
    public void firstStartShowsThePrivacyDialog() {
        Robolectric.buildActivity(LoadActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView tips = dialog.findViewById(R.id.tv_privacy_tips);
        assertTrue(tips.getText().toString().contains("《隐私政策》"));
    }
}
