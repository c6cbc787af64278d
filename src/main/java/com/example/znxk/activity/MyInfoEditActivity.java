/*
 * Shows the signed-in user's profile. On create it reads the stored token and sends a
 * GetAppUserInfo command with it on a worker thread. The returned data fills five text views.
 * Results come back through two handlers bound to the main thread: uiHandler copies name,
 * birthday, sex, address and company into the views, and msgHandler toasts error texts. A missing
 * token opens LoginActivity instead of querying, and the back image closes the screen.
 */
package com.example.znxk.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.example.znxk.R;
import com.example.znxk.constant.IpConstant;
import com.example.znxk.pojo.BaseResponse;
import com.example.znxk.utils.RTools;

import org.apache.commons.lang3.StringUtils;

public class MyInfoEditActivity extends AppCompatActivity {
    private ImageView mIvBack;
    private TextView name;
    private TextView birthday;
    private TextView sex;
    private TextView address;
    private TextView company;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info_edit);
        initView();
        initListener();
        // Called after initView, because uiHandler writes into the view fields that initView looks
        // up.
        GetAppUserInfo();
    }

    private void initListener() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        mIvBack = findViewById(R.id.iv_back);

        name = findViewById(R.id.tv_name);
        birthday = findViewById(R.id.tv_birthday);
        sex = findViewById(R.id.tv_sex);
        address = findViewById(R.id.tv_address);
        company = findViewById(R.id.tv_company);
    }

    /**
     * Any message with a Bundle overwrites all five views; a key the server left out gives null,
     * which shows as empty text.
     */
    private Handler uiHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null && msg.getData() != null) {
                super.handleMessage(msg);
                name.setText(msg.getData().getString("name"));
                birthday.setText(msg.getData().getString("birthday"));
                sex.setText(msg.getData().getString("sex"));
                address.setText(msg.getData().getString("address"));
                company.setText(msg.getData().getString("company"));
            }
        }
    };

    /**
     * Messages without a non-blank "msg" are ignored, so the empty bundle sent after a successful
     * load shows no toast.
     */
    private Handler msgHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null && msg.getData().get("msg") != null && !StringUtils.isBlank(msg.getData().get("msg").toString())) {
                super.handleMessage(msg);
                Toast.makeText(MyInfoEditActivity.this, msg.getData().get("msg").toString(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void GetAppUserInfo() {
        SharedPreferences sharedPreferences = getSharedPreferences("token", MODE_PRIVATE);
        // The default "" makes a missing key and a blank value take the same path.
        String token = sharedPreferences.getString("token", "");
        if (StringUtils.isBlank(token)) {
            // Clearing the task means the back key from the login screen does not return to this
            // profile screen.
            startActivity(new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            return;
        }
        JSONObject jsonObject = new JSONObject();
        // The request is {"cmd":"GetAppUserInfo","token":token}, with no params.
        jsonObject.put("cmd", "GetAppUserInfo");
        jsonObject.put("token", token);

        new Thread(() -> {
            BaseResponse baseResponse = RTools.doPost(IpConstant.PREFIX, jsonObject);
            Message msg = new Message();
            Bundle bundle = new Bundle();
            // Both a "result" of "1" and a non-blank "data" are needed; failing either gives the
            // same error text.
            if (null != baseResponse.getResult() && StringUtils.equals("1", baseResponse.getResult().getString("result"))) {
                if (StringUtils.isNotBlank(baseResponse.getResult().getString("data"))) {
                    JSONObject data;
                    try {
                        // "data" holds JSON text, so it is parsed again; malformed text reports an
                        // error and returns, so the shared message at the end is not sent as well.
                        data = JSONObject.parseObject(baseResponse.getResult().getString("data"));
                    } catch (JSONException e) {
                        bundle.putString("msg", "查询个人信息错误");
                        msg.setData(bundle);
                        msgHandler.sendMessage(msg);
                        return;
                    }
                    if (data != null) {
                        // The profile uses its own message and bundle, so it reaches uiHandler
                        // while the shared bundle stays without "msg".
                        Message msg1 = new Message();
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("name", data.getString("name"));
                        bundle1.putString("birthday", data.getString("birthday"));
                        bundle1.putString("sex", data.getString("sex"));
                        bundle1.putString("address", data.getString("address"));
                        bundle1.putString("company", data.getString("company"));
                        msg1.setData(bundle1);
                        uiHandler.sendMessage(msg1);
                    } else {
                        bundle.putString("msg", "系统错误");
                    }
                } else {
                    bundle.putString("msg", "查询个人信息错误");
                }
            } else {
                bundle.putString("msg", "查询个人信息错误");
            }
            // After a successful load this bundle is empty and msgHandler drops it; only failures
            // produce a toast.
            msg.setData(bundle);
            msgHandler.sendMessage(msg);
        }).start();
    }
}
