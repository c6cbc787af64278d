/*
 * Lets a user sign in with a user code and password. The login button checks that both fields are
 * filled. It then builds a Login command whose params carry the code and an MD5 hash of the
 * password, and posts it to the server on a worker thread. The worker parses the response's data
 * field as JSON. On success it stores the returned token in the private "token" preferences and
 * opens MainActivity in a fresh task. Each branch hands msgHandler a Bundle with a text under
 * "msg", which msgHandler toasts on the main thread. The phone_login text switches to
 * LoginActivity.
 */
package com.example.znxk.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.example.znxk.R;
import com.example.znxk.constant.IpConstant;
import com.example.znxk.pojo.BaseResponse;
import com.example.znxk.utils.MD5Utils;
import com.example.znxk.utils.RTools;

import org.apache.commons.lang3.StringUtils;

public class LoginActivity2 extends AppCompatActivity implements View.OnClickListener {
    private EditText et_username;
    private EditText et_password;
    private TextView phone_login;
    private Button button_login;

    /**
     * initView must run before initListener, because the listeners attach to the view fields that
     * initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login2);
        initView();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initListener() {
        phone_login.setOnClickListener(this);
        button_login.setOnClickListener(this);
    }

    private void initView() {
        et_username = findViewById(R.id.et_username);
        et_password = findViewById(R.id.et_password);
        phone_login = findViewById(R.id.phone_login);
        button_login = findViewById(R.id.button_login);
    }

    @Override
    public void onClick(View v) {
        // One Intent is shared by the switch; only the two agreement cases fill it in, while the
        // other cases start their own intent or none.
        Intent intent = new Intent();
        switch (v.getId()) {
            // Opens the service agreement page with an ACTION_VIEW intent, so the system picks an
            // app that can show the web address.
            case R.id.tv_service:
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("http://203.0.113.10/serverAgreement/");
                intent.setData(content_url);
                startActivity(intent);
                break;
            case R.id.tv_privacy:
                intent.setAction("android.intent.action.VIEW");
                Uri content_url1 = Uri.parse("http://203.0.113.10/privacyAgreement/");
                intent.setData(content_url1);
                startActivity(intent);
                break;
            case R.id.phone_login:
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.button_login:
                login(et_username.getText().toString(), et_password.getText().toString());
                break;
        }
    }

    /**
     * Bound to the looper of the thread that builds the activity, which is the main thread, so the
     * worker can hand results back for toasting; a message without a non-blank "msg" does nothing.
     */
    private Handler msgHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null && msg.getData() != null && !StringUtils.isBlank(msg.getData().getString("msg"))) {
                super.handleMessage(msg);
                Toast.makeText(LoginActivity2.this, msg.getData().getString("msg"), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * 用户名密码登录
     */
    private void login(String userCode, String password) {
        // isBlank covers null, empty and whitespace-only input, so "   " gets the toast and no
        // request is sent.
        if (StringUtils.isBlank(userCode)) {
            Toast.makeText(LoginActivity2.this, "用户名不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(password)) {
            Toast.makeText(LoginActivity2.this, "密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // The request takes the shape
            // {"cmd":"Login","params":{"UserCode":code,"Password":md5(password)}}.
            JSONObject jsonObject = new JSONObject();
            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("UserCode", userCode);
            jsonObject1.put("Password", MD5Utils.toMD5(password));
            jsonObject.put("cmd", "Login");
            jsonObject.put("params", jsonObject1);

            // The network call runs off the main thread; every piece of user feedback goes back
            // through msgHandler.
            new Thread(() -> {
                BaseResponse baseResponse = RTools.doPost(IpConstant.PREFIX, jsonObject);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                // The result must be present and carry a non-blank "data" string; anything else is
                // reported as wrong credentials.
                if (null != baseResponse.getResult() && StringUtils.isNotBlank(baseResponse.getResult().getString("data"))) {
                    JSONObject data;
                    try {
                        // "data" holds JSON text inside the result, so it is parsed a second time;
                        // malformed text sends "系统错误" and returns early, so the shared message is
                        // sent only once.
                        data = JSONObject.parseObject(baseResponse.getResult().getString("data"));
                    } catch (JSONException e) {
                        bundle.putString("msg", "系统错误");
                        msg.setData(bundle);
                        msgHandler.sendMessage(msg);
                        return;
                    }
                    if (data != null) {
                        // Success needs "result" to equal the string "1"; a value such as "0", or
                        // a missing result, falls to the wrong-credentials text.
                        if (StringUtils.equals("1", data.getString("result"))) {
                            if (StringUtils.isNotBlank(data.getString("token"))) {
                                String token = data.getString("token");
                                SharedPreferences.Editor editor = getSharedPreferences("token", MODE_PRIVATE).edit();
                                editor.putString("token", token);
                                // commit writes synchronously, so the token is stored before the
                                // next screen starts.
                                editor.commit();
                                bundle.putString("msg", "登录成功");
                                // NEW_TASK together with CLEAR_TASK empties the current task, so
                                // the back key cannot return to this login screen.
                                startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            } else {
                                bundle.putString("msg", "系统错误");
                            }
                        } else {
                            bundle.putString("msg", "用户名或密码错误");
                        }
                    } else {
                        bundle.putString("msg", "用户名或密码错误");
                    }
                } else {
                    bundle.putString("msg", "用户名或密码错误");
                }
                // One message is sent per attempt; it carries whichever text the branches above
                // chose.
                msg.setData(bundle);
                msgHandler.sendMessage(msg);
            }).start();
        }
    }
}
