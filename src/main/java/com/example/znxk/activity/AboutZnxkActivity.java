/*
 * Shows the about screen. The back icon closes it, and the version label shows the prefix "版本 "
 * followed by this package's versionName, which is looked up through the package manager when the
 * screen is created.
 */
package com.example.znxk.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.znxk.R;

/**
 * 关于：应用名称和版本
 */
public class AboutZnxkActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_znxk);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        TextView tv_version = findViewById(R.id.tv_version);
        try {
            tv_version.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // This runs only if the package manager cannot find the app's own package name; the
            // label is then set to empty text rather than the bare prefix.
            tv_version.setText("");
        }
    }
}
