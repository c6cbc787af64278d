/*
 * Shows the signed-in user's phone number on the account screen and opens the service and privacy
 * agreement pages in a browser. onCreate binds the views, routes the back arrow and both agreement
 * links to onClick, then calls GetAppUserInfo. GetAppUserInfo reads the saved token, sends the
 * user to login when it is blank, and otherwise queries the server on a background thread. That
 * thread never touches views itself: uiHandler fills in the phone number and msgHandler shows a
 * toast, and both run on the looper of the thread that built the activity.
 */
package com.example.znxk.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.example.znxk.R;
import com.example.znxk.constant.IpConstant;
import com.example.znxk.pojo.BaseResponse;
import com.example.znxk.utils.RTools;

import org.apache.commons.lang3.StringUtils;

public class AccountAndSafeActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout ll_cancel_accent;
    private ImageView  mIvBack;
    private TextView tv_service ;
    private TextView tv_privacy ;
    private TextView name, phoneNum;


    /**
     * Receives a Bundle holding "name" and "phoneNum" from the worker thread; only phoneNum is put
     * on screen.
     */
    private Handler uiHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if ((null == msg) || (null == msg.getData())) {
                return;
            }
            super.handleMessage(msg);
            phoneNum.setText(msg.getData().getString("phoneNum"));
        }
    };

    /**
     * Shows the bundle's "msg" as a short toast and drops missing or blank text, so the worker's
     * final empty message after a successful lookup produces no toast.
     */
    private Handler msgHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if ((null == msg) || (null == msg.getData().get("msg")) || StringUtils.isBlank(msg.getData().get("msg").toString())) {
                return;
            }
            super.handleMessage(msg);
            Toast.makeText(AccountAndSafeActivity.this, msg.getData().get("msg").toString(), Toast.LENGTH_SHORT).show();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView has to follow setContentView because findViewById searches the inflated layout,
        // and initListener has to follow initView because it uses the fields that initView fills.
        setContentView(R.layout.activity_accent_and_safe);
        initView();
        initListener();

        GetAppUserInfo();




    }

    private void initListener() {
        mIvBack.setOnClickListener(this);
        tv_service.setOnClickListener(this);
        tv_privacy.setOnClickListener(this);
    }

    private void initView() {
        mIvBack = findViewById(R.id.iv_back);
        tv_service = findViewById(R.id.tv_service);
        tv_privacy = findViewById(R.id.tv_privacy);
        phoneNum = findViewById(R.id.phoneNum);
    }

    @Override
    public void onClick(View v) {
        // A single Intent serves both agreement branches; the back branch ignores it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_service:
                // ACTION_VIEW with an http Uri lets the system choose an app, usually a browser,
                // to show the page.
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://203.0.113.1/serverAgreement/"));
                startActivity(intent);
                break;
            case R.id.tv_privacy:
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://203.0.113.1/privacyAgreement/"));
                startActivity(intent);
                break;
        }
    }



    private void GetAppUserInfo() {
        // The token sits in the "token" preferences file that LoginActivity writes; the "" default
        // makes a missing key count as blank.
        String token = getSharedPreferences("token", MODE_PRIVATE).getString("token", "");
        if (StringUtils.isBlank(token)) {
            // NEW_TASK with CLEAR_TASK replaces the whole back stack with the login screen, so
            // Back cannot return here.
            startActivity(new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            return;
        }
        JSONObject request = new JSONObject();
        request.put("cmd", "GetAppUserInfo");
        request.put("token", token);
        new Thread(() -> {
            BaseResponse baseResponse = RTools.doPost(IpConstant.PREFIX, request);
            Message toMessage = new Message();
            Bundle bundle = new Bundle();
            // The server reports success with the result string "1"; a missing result object or
            // any other value gives the lookup-error toast and stops.
            if ((null == baseResponse.getResult())
                    || !StringUtils.equals("1", baseResponse.getResult().getString("result"))) {
                bundle.putString("msg", "查询个人信息错误");
                toMessage.setData(bundle);
                msgHandler.sendMessage(toMessage);
                return;
            }
            if (StringUtils.isNotBlank(baseResponse.getResult().getString("data"))) {
                JSONObject data;
                try {
                    // "data" arrives as a JSON string inside the result and is parsed a second
                    // time; if that parse fails, the same lookup error is reported.
                    data = JSONObject.parseObject(baseResponse.getResult().getString("data"));
                } catch (JSONException e) {
                    bundle.putString("msg", "查询个人信息错误");
                    toMessage.setData(bundle);
                    msgHandler.sendMessage(toMessage);
                    return;
                }
                // On success the fields go to uiHandler, and the shared bundle stays empty, so
                // msgHandler later shows nothing.
                if (null != data) {
                    Message message = new Message();
                    Bundle data2 = new Bundle();
                    data2.putString("name", data.getString("name"));
                    data2.putString("phoneNum", data.getString("phoneNum"));
                    message.setData(data2);
                    uiHandler.sendMessage(message);
                } else {
                    bundle.putString("msg", "系统错误");
                }
            } else {
                bundle.putString("msg", "查询个人信息错误");
            }
            // Reached in three cases: success with an empty bundle and no toast, null parsed data
            // with "system error", or blank data with the lookup error.
            toMessage.setData(bundle);
            msgHandler.sendMessage(toMessage);
        }).start();
    }


}
