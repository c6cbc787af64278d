/*
 * Splash screen that fades in five layouts, makes sure the user has accepted the privacy terms,
 * and then opens the main or the login screen. check compares the stored consent flag, and the
 * version code stored with it, against the installed version code. Only consent given for this
 * exact version schedules MyThread after 500 ms; otherwise the privacy dialog appears, and its
 * enter button stores consent and schedules the same runnable. MyThread runs on the main looper
 * and calls toPage, which checks any saved token with the server on a worker thread before
 * choosing where to go. handler and thread are fields so that onBackPressed can cancel the pending
 * navigation.
 */
package com.example.znxk.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.example.znxk.R;
import com.example.znxk.constant.IpConstant;
import com.example.znxk.pojo.BaseResponse;
import com.example.znxk.utils.AppUtil;
import com.example.znxk.utils.PrivacyDialog;
import com.example.znxk.utils.RTools;
import com.example.znxk.utils.SPUtil;

import org.apache.commons.lang3.StringUtils;

public class LoadActivity extends AppCompatActivity {

    private LinearLayout ll_b1, ll_b2,ll_b3,ll_b4,ll_b5;
    /**
     * Built in onCreate with the no-argument constructor, so it posts to the main thread's looper;
     * it only ever carries MyThread.
     */
    private Handler handler ;
    private MyThread thread;

    /**
     * Keys under which SPUtil stores the consent flag and the app version code it was given for.
     */
    private String SP_PRIVACY="sp_privacy";
    private  String SP_VERSION_CODE="sp_version_code";
    private boolean isCheckPrivacy =false;
    private long versionCode;
    private long currentVersionCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);
        initView();
        initAnimation();
        // Both must exist before check, which may post the runnable at once.
        handler = new Handler();
        thread=new MyThread();
        check();

    }

    private void check() {
        currentVersionCode= AppUtil.getAppVersionCode(this);
        // On first launch these reads return the defaults 0L and false, and the false flag alone
        // forces the dialog.
        versionCode= (long)SPUtil.get(this,SP_VERSION_CODE,0l);
        isCheckPrivacy=(boolean) SPUtil.get(this,SP_PRIVACY,false);
        // Example: consent stored at version code 5 while the app now reports 6 makes the test
        // false, so the dialog shows again after an update.
        if (isCheckPrivacy && (versionCode==currentVersionCode)) {
            handler.postDelayed(thread, 500);
        }else {
          showPrivacy();

        }
    }

    private void showPrivacy(){
        PrivacyDialog dialog = new PrivacyDialog(this);
        // These views are looked up inside the dialog, so its layout must contain these ids.
        TextView tv = dialog.findViewById(R.id.tv_privacy_tips);
        TextView btnExit = dialog.findViewById(R.id.btn_exit);
        TextView btnEnter = dialog.findViewById(R.id.btn_enter);

        dialog.show();

        //使用AbsoluteSizeSpan设置字体大小，单位为dp
        String privacy=getResources().getString(R.string.privacy_tips);
        String key1=getResources().getString(R.string.privacy_tips_key1);
        String key2=getResources().getString(R.string.privacy_tips_key2);
        // Each key's span covers [start, start + length); for example, a key found at index 10
        // with length 4 covers characters 10 to 13.
        int key1Start=privacy.indexOf(key1);
        int key2Start=privacy.indexOf(key2);
        SpannableString spanProtocol = new SpannableString(privacy);
        // Each key gets a blue colour, an 18 dp size (true means the size is in dip), and a
        // clickable span that opens its agreement page.
        spanProtocol.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), key1Start, key1Start + key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spanProtocol.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), key2Start, key2Start + key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spanProtocol.setSpan(new AbsoluteSizeSpan(18,true), key1Start, key1Start + key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spanProtocol.setSpan(new AbsoluteSizeSpan(18,true), key2Start, key2Start + key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ClickableSpan clickableSpan=new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent=new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://203.0.113.2:8080/serverAgreement/"));
                startActivity(intent);
            }

            // super is not called, so the default link colour is never applied; the blue comes
            // from the ForegroundColorSpan, and only the underline is turned off here.
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // 去除连接下划线
                ds.setUnderlineText(false);
            }
        };
        spanProtocol.setSpan(clickableSpan, key1Start, key1Start + key1.length(),  Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ClickableSpan clickableSpan2=new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent2=new Intent();
                intent2.setAction(Intent.ACTION_VIEW);
                intent2.setData(Uri.parse("http://203.0.113.2:8080/privacyAgreement/"));
                startActivity(intent2);


            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // 去除连接下划线
                ds.setUnderlineText(false);
            }
        };
        spanProtocol.setSpan(clickableSpan2, key2Start, key2Start + key2.length(),  Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // LinkMovementMethod is what lets ClickableSpan receive taps, and the transparent
        // highlight hides the tap background.
        tv.setHighlightColor(Color.TRANSPARENT);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(spanProtocol);

        // 根据屏幕大小修改 Diaglog大小
        Display display =getWindowManager().getDefaultDisplay();
        // Set after show() to 80% of the display width; a display 1080 px wide gives 864 px,
        // truncated by the int cast.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (display.getWidth()*0.8);
        dialog.getWindow().setAttributes(params);

        // Exit stores the current version with a false flag and closes the splash, so the dialog
        // appears again on the next launch.
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SPUtil.put(LoadActivity.this,SP_VERSION_CODE,currentVersionCode);
                SPUtil.put(LoadActivity.this,SP_PRIVACY,false);
                LoadActivity.this.finish();
            }
        });
        // Enter stores the current version with a true flag, so later launches of the same version
        // skip the dialog, then schedules navigation with the same 500 ms delay.
        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SPUtil.put(LoadActivity.this,SP_VERSION_CODE,currentVersionCode);
                SPUtil.put(LoadActivity.this,SP_PRIVACY,true);
                handler.postDelayed(thread, 500);
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Removes MyThread if it is still pending, so no navigation fires after Back has closed
        // the splash.
        handler.removeCallbacks(thread);

    }

    /**
     * Each layout fades from 10% to full opacity over 2000 ms, and all five start together so they
     * run in parallel; this must run after initView, which fills the fields.
     */
    private void initAnimation() {
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(ll_b1, "alpha", 0.1f,1f);
        animator1.setDuration(2000);
        animator1.start();
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(ll_b2, "alpha", 0.1f,1f);
        animator2.setDuration(2000);
        animator2.start();
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(ll_b3, "alpha", 0.1f,1f);
        animator3.setDuration(2000);
        animator3.start();
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(ll_b4, "alpha", 0.1f,1f);
        animator4.setDuration(2000);
        animator4.start();
        ObjectAnimator animator5= ObjectAnimator.ofFloat(ll_b5, "alpha", 0.1f,1f);
        animator5.setDuration(2000);
        animator5.start();
    }

    private void toPage() {
        String token = getSharedPreferences("token", MODE_PRIVATE).getString("token", "");
        // A blank token goes straight to login with no network call.
        if (StringUtils.isNotBlank(token)) {
            JSONObject request = new JSONObject();
            request.put("cmd", "GetAppUserInfo");
            request.put("token", token);
            new Thread(() -> {
                // The server call runs on a worker thread. A result of "1" means the token is
                // still accepted and leads to the main screen; anything else leads to login. Both
                // paths clear the task, which removes the splash from the back stack.
                BaseResponse baseResponse = RTools.doPost(IpConstant.PREFIX, request);
                Intent intent;
                if ((null != baseResponse.getResult())
                        && StringUtils.equals("1", baseResponse.getResult().getString("result"))) {
                    intent = new Intent(LoadActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } else {
                    intent = new Intent(LoadActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                startActivity(intent);
            }).start();
        } else {
            startActivity(new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    }

    /**
     * A Runnable despite its name: it is posted to handler, so run executes on the main thread,
     * and toPage starts the worker thread itself.
     */
    private class MyThread implements Runnable {
            @Override
        public void run() {
            toPage();
            }
    }

    private void initView() {
        ll_b1 = findViewById(R.id.ll_b1);
        ll_b2 = findViewById(R.id.ll_b2);
        ll_b3 = findViewById(R.id.ll_b3);
        ll_b4 = findViewById(R.id.ll_b4);
        ll_b5 = findViewById(R.id.ll_b5);
    }
}
