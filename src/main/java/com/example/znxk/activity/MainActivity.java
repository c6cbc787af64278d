/*
 * Hosts three tab pages under a bottom navigation bar and shows one at a time by hiding and
 * showing them rather than replacing them. onCreate wires the bar, then creates the pages and
 * shows the first one. Each tab selection goes through setFragmentPosition, which uses lastIndex
 * to know which page to hide. On each resume the activity asks for coarse and fine location
 * permission until the user declines, and a second back press within two seconds clears the stored
 * token and closes the screen.
 */
package com.example.znxk.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.example.znxk.R;
import com.example.znxk.fragment.MonitoringFragment;
import com.example.znxk.fragment.MyFragment;
import com.example.znxk.fragment.SearchFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    /**
     * Filled by initData in a fixed order (0 monitoring, 1 search, 2 my), and the tab ids map to
     * these indexes.
     */
    List<Fragment> mFragments;
    private BottomNavigationView mBottomNavigationView;
    /**
     * Index of the page now shown; it starts at 0, so the first setFragmentPosition(0) hides and
     * then shows the same page.
     */
    private int lastIndex;

    /**
     * Time of the last back press that showed the hint; starting at 0 makes the first press always
     * show the hint, since the current time minus 0 is far over 2000 ms.
     */
    private long exitTime = 0;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSON_REQUESTCODE:
                // A single denied permission is enough to show the dialog; clearing isNeedCheck
                // keeps onResume from requesting again each time the activity comes back to the
                // foreground, for example after the settings screen.
                if (!verifyPermissions(grantResults)) {
                    showMissingPermissionDialog();
                    isNeedCheck = false;
                }
                break;
            default:
                break;
        }
    }

    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("警告");
        builder.setMessage("未全部开启授权可能会导致部分功能无法正常使用");

        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        builder.setPositiveButton("设置",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                });

        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false);

        builder.show();
    }

    // 启动应用的设置
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI points the application details screen at this app.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    private static final int PERMISSON_REQUESTCODE = 0;

    /**
     * 判断是否需要检测，防止不停的弹框
     */
    private boolean isNeedCheck = true;

    /**
     * Returns false at the first result that is not granted; an empty array skips the loop and
     * counts as all granted.
     */
    private boolean verifyPermissions(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 不恢复旧的Fragment：initData 重新创建三个页面并显示第一页，否则重建（如旋转）后新旧页面重叠
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        initView();
        initBottomNavigation();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs after the permission prompt or the settings screen closes, so the
        // check repeats until a denial clears the flag.
        if (isNeedCheck) {
            checkPermissions(needPermissions);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //两次按下返回键退出应用
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a first press at 10 000 ms shows the hint and sets exitTime to 10 000; a
            // press at 11 500 ms is 1 500 ms later and logs out, while a press at 13 000 ms would
            // only show the hint again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {  //表示按返回键时的时间与当前按键时间的差值大于2秒
                Toast.makeText(this, "再点一次退出智能小凯", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                // Removing the token synchronously before finish means screens that read it later,
                // such as the profile screen, send the user to LoginActivity.
                SharedPreferences.Editor editor = getSharedPreferences("token", MODE_PRIVATE).edit();
                editor.remove("token");
                editor.commit();
                Toast.makeText(this, "退出登录成功", Toast.LENGTH_SHORT).show();
                finish();
            }
            // Both presses are consumed, so the default back handling never runs for them.
            return true;  //返回true
        }

        return super.onKeyDown(keyCode, event);  //调用父类中返回按钮处理函数
    }

    /**
     * 所需的所有权限信息
     */
    protected String[] needPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkPermissions(String... permissions) {
        // Only the permissions found by findDeniedPermissions are requested; an empty list sends
        // no request.
        List<String> needRequestPermissonList = findDeniedPermissions(permissions);
        if (null != needRequestPermissonList && needRequestPermissonList.size() > 0) {
            ActivityCompat.requestPermissions(this, needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]), PERMISSON_REQUESTCODE);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissonList = new ArrayList<>();
        for (String perm : permissions) {
            // A permission is also requested again when the system says a rationale should be
            // shown, which is the case after an earlier denial.
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED || ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                needRequestPermissonList.add(perm);
            }
        }
        return needRequestPermissonList;
    }

    public void initData() {
        mFragments = new ArrayList<>();
        mFragments.add(new MonitoringFragment());
        mFragments.add(new SearchFragment());
        mFragments.add(new MyFragment());
        // Shows the first page; the bar's highlighted item is not set here.
        setFragmentPosition(0);
    }

    public void initBottomNavigation() {
        mBottomNavigationView = findViewById(R.id.bv_bottomNavigation);
        // 重建后从第一页开始，底部导航也不恢复旧的选中项
        mBottomNavigationView.setSaveEnabled(false);
        mBottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_monitoring:
                        setFragmentPosition(0);
                        break;
                    case R.id.menu_search:
                        setFragmentPosition(1);
                        break;
                    case R.id.menu_my:
                        setFragmentPosition(2);
                        break;
                    default:
                        break;
                }
                // Returning true makes the bar mark the tapped item as selected, even for ids the
                // switch does not handle.
                return true;
            }
        });
    }

    /**
     * Example: with page 0 showing, pos 2 hides page 0, adds page 2 to ll_frameLayout on its first
     * visit, shows it and sets lastIndex to 2. Going back to 0 later hides page 2 and shows page 0
     * without adding it again, so each page keeps its state between switches.
     */
    private void setFragmentPosition(int pos) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment currentFragment = mFragments.get(pos);
        Fragment lastFragment = mFragments.get(lastIndex);
        // lastIndex is updated before the commit, so the next call hides this page.
        lastIndex = pos;
        ft.hide(lastFragment);
        if (!currentFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(currentFragment).commit();
            ft.add(R.id.ll_frameLayout, currentFragment);
        }
        ft.show(currentFragment);
        // commitAllowingStateLoss lets a switch go through even after the activity state was
        // saved, where commit would throw; such a switch is not kept in the saved state.
        ft.commitAllowingStateLoss();
    }

    public void initView() {
    }
}
