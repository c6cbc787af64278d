/*
 * Builds the personal center screen from a nickname fetched from the server, rows that open other
 * screens, and a logout button. onCreate binds the views, makes this activity the click listener
 * for all of them, then calls GetAppUserInfo, which sends the stored token in a POST on a worker
 * thread. The worker passes results to two main-looper handlers, one setting the nickname text and
 * one showing toasts. Logout and a missing token both end on the login screen in a new task with
 * the back stack cleared.
 */
package com.example.znxk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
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

/**
 * The personal center screen. It shows the nickname from the server and links to my info, the
 * account, task, tailboard and about screens, and to logout.
 */
public class PersonalCenterActivity extends AppCompatActivity implements View.OnClickListener{

    private LinearLayout ll_my_info;
    private LinearLayout ll_account_safe;
    private LinearLayout ll_my_task;
    private LinearLayout ll_tailboard;
    private LinearLayout ll_aboutZnxl;
    private Button button_exit;
    private ImageView mIvBack;
    private TextView nickName;

    /**
     * Applies the nickname on the main thread; only the worker's success path sends here, with the
     * value under key "nickName".
     */
    private Handler uiHandler = new Handler(Looper.myLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            if(msg!=null && msg.getData() != null){
                super.handleMessage(msg);
                nickName.setText(msg.getData().getString("nickName"));
            }
        }
    };

    /**
     * Toasts the "msg" text and ignores a missing or blank value, which lets the worker send an
     * empty final message on success with no visible effect.
     */
    private Handler msgHandler = new Handler(Looper.myLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            if(msg!=null && msg.getData().get("msg")!=null
                    && !StringUtils.isBlank(msg.getData().get("msg").toString())){
                super.handleMessage(msg);
                Toast.makeText(PersonalCenterActivity.this, msg.getData().get("msg").toString(), Toast.LENGTH_SHORT).show();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);

        // initView must run before initListener and before the request, since both rely on the
        // fields it assigns.
        initView();
        initListener();
        GetAppUserInfo();
    }

    private void initListener() {
        mIvBack.setOnClickListener(this);
        ll_my_info.setOnClickListener(this);
        ll_account_safe.setOnClickListener(this);
        ll_my_task.setOnClickListener(this);
        ll_tailboard.setOnClickListener(this);
        ll_aboutZnxl.setOnClickListener(this);
        button_exit.setOnClickListener(this);
    }

    private void initView() {
        nickName = findViewById(R.id.nickName);
        mIvBack = findViewById(R.id.iv_back);
        ll_my_info = findViewById(R.id.ll_my_info);
        ll_account_safe = findViewById(R.id.ll_account_safe);
        ll_my_task = findViewById(R.id.ll_my_task);
        ll_tailboard = findViewById(R.id.ll_tailboard);
        ll_aboutZnxl = findViewById(R.id.ll_aboutZnxl);
        button_exit = findViewById(R.id.button_exit);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_my_info:
                startActivity(new Intent(PersonalCenterActivity.this, MyInfoEditActivity.class));
                break;
            case R.id.ll_account_safe:
                startActivity(new Intent(PersonalCenterActivity.this, AccountAndSafeActivity.class));
                break;
            case R.id.ll_my_task:
                startActivity(new Intent(PersonalCenterActivity.this, TaskManagementActivity.class));
                break;
            case R.id.ll_tailboard:
                startActivity(new Intent(PersonalCenterActivity.this, WeiBanManagementActivity.class));
                break;
            case R.id.ll_aboutZnxl:
                startActivity(new Intent(PersonalCenterActivity.this, AboutZnxkActivity.class));
                break;
            case R.id.button_exit:
                // Only the "token" key is removed; commit writes synchronously, so the removal is
                // stored before the login screen starts.
                SharedPreferences sharedPreferences = getSharedPreferences("token", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.remove("token");
                editor.commit();
                Toast.makeText(PersonalCenterActivity.this,"退出登录成功",Toast.LENGTH_SHORT).show();
                // NEW_TASK with CLEAR_TASK drops this screen and every earlier one, so back cannot
                // return to the logged-in screens.
                startActivity(new Intent(PersonalCenterActivity.this, LoginActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                break;
        }
    }


    /**
     * Reads the token, posts {"cmd":"GetAppUserInfo","token":...} with it, and turns the reply
     * into either a nickname update or a toast.
     */
    private void GetAppUserInfo(){
        //获取token
        String token = getSharedPreferences("token", Context.MODE_PRIVATE)
                .getString("token", "");
        // Without a stored token no request is made and the user is sent to login.
        if (StringUtils.isBlank(token)){
            startActivity(new Intent(PersonalCenterActivity.this, LoginActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            return;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd","GetAppUserInfo");
        jsonObject.put("token",token);
        new Thread(()->{
            // Blocking network call, kept off the main thread.
            BaseResponse baseResponse = RTools.doPost(IpConstant.PREFIX, jsonObject);
            Message msg = new Message();
            Bundle bundle = new Bundle();

            //获取失败
            if(baseResponse.getResult() == null
                    || !StringUtils.equals("1", baseResponse.getResult().getString("result"))) {
                // Failure means no result object or a "result" other than "1"; the early return
                // skips the final message below.
                bundle.putString("msg", "查询个人信息错误");
                msg.setData(bundle);
                msgHandler.sendMessage(msg);
                return;
            }

            //获取数据为空
            if(StringUtils.isNotBlank(baseResponse.getResult().getString("data"))){
                //转json数据失败
                JSONObject userInfo;
                try {
                    // A "data" string that is not a JSON object throws here and is reported like a
                    // failed request.
                    userInfo = JSONObject.parseObject(baseResponse.getResult().getString("data"));
                }catch (JSONException ex){
                    bundle.putString("msg", "查询个人信息错误");
                    msg.setData(bundle);
                    msgHandler.sendMessage(msg);
                    return;
                }
                // On success the nickname goes to uiHandler and the shared bundle stays empty, so
                // the final message shows nothing.
                if(userInfo != null){
                    Message ms = new Message();
                    Bundle bun = new Bundle();
                    bun.putString("nickName", userInfo.getString("nickName"));
                    ms.setData(bun);
                    uiHandler.sendMessage(ms);
                }else{
                    // A null parse result gets the system-error toast instead.
                    bundle.putString("msg", "系统错误");
                }
            }else{
                // Unlike the operation report screen, blank "data" here counts as an error.
                bundle.putString("msg", "查询个人信息错误");
            }
            // Sent on every path that reaches here; it toasts only when a branch above put text in
            // the bundle.
            msg.setData(bundle);
            msgHandler.sendMessage(msg);
        }).start();
    }
}
