/*
 * A plain Dialog that only sets its content layout. Wiring the buttons and dismissing the dialog
 * are left to whoever creates it.
 */
package com.example.znxk.utils;

import android.app.Dialog;
import android.content.Context;

import com.example.znxk.R;

/**
 * 隐私政策弹框，布局在构造时设置，调用方在 show() 之前就能找到其中的控件
 */
public class PrivacyDialog extends Dialog {

    public PrivacyDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_privacy);
    }
}
