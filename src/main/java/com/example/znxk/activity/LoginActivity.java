/*
 * Phone-number login with an SMS verification code. The send-code button checks the number and
 * asks the server for a code on a worker thread. On success it records the send time in a
 * preferences file named after the phone number and starts a countdown on the button. The login
 * button checks the number and a 4-character code, and refuses if no send time is stored or if 5
 * or more whole minutes have passed; otherwise it posts the code to the server. A returned token
 * is saved in the "token" preferences file that other screens read, and the main screen replaces
 * the task. Worker threads report results only through msgHandler toasts, and countSeconds is
 * shared between the countdown handler and the send-code click check.
 */
package com.example.znxk.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.example.znxk.R;
import com.example.znxk.constant.IpConstant;
import com.example.znxk.pojo.BaseResponse;
import com.example.znxk.utils.GeneralUtils;
import com.example.znxk.utils.RTools;

import org.apache.commons.lang3.StringUtils;

public class LoginActivity extends AppCompatActivity {

    private Button button_login;
    private Button button_sendCode;
    private TextView text_phoneNum;
    private TextView text_code;
    private TextView accent_pwd_login;
    /**
     * A value of 60 means idle; any other value means a countdown is running, and the send button
     * then refuses to send again.
     */
    private int countSeconds = 60;

    /**
     * Each tick lowers the count and posts itself again 1 s later: the first tick shows 59, the
     * count reaches 0 after about 59 s, and the next tick restores the label and resets the count
     * to 60.
     */
    private Handler mCountHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (countSeconds > 0) {
                --countSeconds;
                button_sendCode.setText(countSeconds + "");
                mCountHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                button_sendCode.setText("发送验证码");
                countSeconds = 60;
            }
        }
    };

    /**
     * Shows the bundle's "msg" text as a short toast and ignores blank text; worker threads use it
     * to report results.
     */
    private Handler msgHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if ((null == msg) || (null == msg.getData()) || StringUtils.isBlank(msg.getData().getString("msg"))) {
                return;
            }
            super.handleMessage(msg);
            Toast.makeText(LoginActivity.this, msg.getData().getString("msg"), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initView();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initListener() {
        button_sendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks a resend while the countdown is running.
                if (countSeconds != 60) {
                    Toast.makeText(LoginActivity.this, "不能重复发送验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                String phoneNum = text_phoneNum.getText().toString();
                try {
                    sendCode(phoneNum);
                } catch (JSONException e) {
                    Toast.makeText(LoginActivity.this, "发送验证码错误", Toast.LENGTH_SHORT).show();
                }
            }
        });
        button_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNum = text_phoneNum.getText().toString();
                String code = text_code.getText().toString();
                login(phoneNum, code);
            }
        });
        accent_pwd_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens LoginActivity2 without finishing this screen, so Back comes back here.
                Intent intent = new Intent(LoginActivity.this, LoginActivity2.class);
                startActivity(intent);
            }
        });
    }

    private void initView() {
        button_login = findViewById(R.id.button_login);
        button_sendCode = findViewById(R.id.button_sendCode);
        text_phoneNum = findViewById(R.id.text_phoneNum);
        text_code = findViewById(R.id.text_code);
        accent_pwd_login = findViewById(R.id.accent_pwd_login);
    }

    private void login(String phoneNum, String code) {
        if (StringUtils.isBlank(phoneNum)) {
            Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!GeneralUtils.checkPhoneNum(phoneNum)) {
            Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        // The code must be exactly 4 characters; other lengths are rejected before any time or
        // network check.
        if (StringUtils.isBlank(code) || 4 != code.length()) {
            Toast.makeText(this, "验证码输入错误", Toast.LENGTH_SHORT).show();
            return;
        }
        // A preferences file per phone number, written by sendCode; a time of 0 means no code was
        // sent for this number, or the entry was removed after a login.
        SharedPreferences sharedPreferences = getSharedPreferences(phoneNum, MODE_PRIVATE);
        Long time = sharedPreferences.getLong("time", 0);
        if (0 == time) {
            Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
            return;
        }
        long currentTime = System.currentTimeMillis();
        // 验证码发出后经过的分钟数
        Long elapsedMinutes = (currentTime - time) / (1000 * 60L);
        if (elapsedMinutes >= 5) {
            Toast.makeText(this, "验证码已过期,请重新获取验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        // 验证码由服务端校验
        JSONObject request = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("phoneNum", phoneNum);
        jsonObject.put("code", code);
        request.put("cmd", "PhoneAppLogin");
        request.put("params", jsonObject);
        new Thread(() -> {
            BaseResponse baseResponse = RTools.doPost(IpConstant.PREFIX, request);
            Message toMessage = new Message();
            Bundle bundle = new Bundle();
            // Any result other than "1", or a missing result, is reported as a wrong code.
            if ((null == baseResponse.getResult())
                    || !StringUtils.equals("1", baseResponse.getResult().getString("result"))) {
                bundle.putString("msg", "验证码错误");
                toMessage.setData(bundle);
                msgHandler.sendMessage(toMessage);
                return;
            }
            JSONObject data;
            try {
                // "data" is a JSON string that is parsed again; a malformed value gives "system
                // error".
                data = JSONObject.parseObject(baseResponse.getResult().getString("data"));
            } catch (JSONException e) {
                bundle.putString("msg", "系统错误");
                toMessage.setData(bundle);
                msgHandler.sendMessage(toMessage);
                return;
            }
            if (null != data) {
                // Removing "time" makes later logins for this number fail the local check until a
                // new code is sent. commit writes synchronously, so the token is stored before
                // MainActivity starts.
                if (StringUtils.isNotBlank(data.getString("token"))) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.remove("time");
                    editor.commit();
                    String token = data.getString("token");
                    SharedPreferences tokenPreferences = getSharedPreferences("token", MODE_PRIVATE);
                    editor = tokenPreferences.edit();
                    editor.putString("token", token);
                    editor.commit();
                    bundle.putString("msg", "登录成功");
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    bundle.putString("msg", "系统错误");
                }
            } else {
                bundle.putString("msg", "验证码错误");
            }
            // Sends the message prepared on whichever branch ran: success, missing token, or null
            // data.
            toMessage.setData(bundle);
            msgHandler.sendMessage(toMessage);
        }).start();
    }

    private void sendCode(String phoneNum) throws JSONException {
        if (StringUtils.isBlank(phoneNum)) {
            Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!GeneralUtils.checkPhoneNum(phoneNum)) {
            Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject request = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("phoneNum", phoneNum);
        request.put("cmd", "GetAppLoginVerifyCode");
        request.put("params", jsonObject);
        new Thread(() -> {
            BaseResponse baseResponse = RTools.doPost(IpConstant.PREFIX, request);
            Message toMessage = new Message();
            Bundle bundle = new Bundle();
            // A missing result or blank data is reported as a non-internal user.
            if ((null == baseResponse.getResult())
                    || StringUtils.isBlank(baseResponse.getResult().getString("data"))) {
                bundle.putString("msg", "非内部用户");
                toMessage.setData(bundle);
                msgHandler.sendMessage(toMessage);
                return;
            }
            JSONObject data;
            try {
                data = JSONObject.parseObject(baseResponse.getResult().getString("data"));
            } catch (JSONException e) {
                bundle.putString("msg", "系统错误");
                toMessage.setData(bundle);
                msgHandler.sendMessage(toMessage);
                return;
            }
            if (null != data) {
                // Only result "1" counts as sent: the send time is stored for the 5-minute check,
                // and the countdown starts.
                if (StringUtils.equals("1", baseResponse.getResult().getString("result"))) {
                    SharedPreferences sharedPreferences = getSharedPreferences(phoneNum, MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putLong("time", System.currentTimeMillis());
                    editor.commit();
                    bundle.putString("msg", "发送验证码成功");
                    startCountDown();
                } else {
                    // A failure whose server message contains the flow-control marker is reported
                    // as sending too often; any other failure is reported as a non-internal user.
                    if (StringUtils.isNotBlank(data.getString("msg")) && data.getString("msg").contains("流控")) {
                        bundle.putString("msg", "验证码发送频繁,请稍后再试");
                    } else {
                        bundle.putString("msg", "非内部用户");
                    }
                }
            } else {
                bundle.putString("msg", "非内部用户");
            }
            toMessage.setData(bundle);
            msgHandler.sendMessage(toMessage);
        }).start();
    }

    private void startCountDown() {
        // Called from the worker thread, so the button update is moved to the UI thread.
        // removeMessages drops any pending tick so that two countdown chains cannot run at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                button_sendCode.setText(countSeconds + "");
                mCountHandler.removeMessages(0);
                mCountHandler.sendEmptyMessage(0);
            }
        });
    }

}
