/*
 * Robolectric tests of the signed-in screens, run against the in-process stub server. Each test
 * first stores a token through signIn and then opens screens fully. Because server answers arrive
 * on background threads and are posted to the main looper, checks go through waitFor-based helpers
 * that idle the looper until a view, toast or started intent appears. Started intents are taken
 * from a queue one at a time, so each click is checked against exactly the screen it should open.
 */
package com.example.znxk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.znxk.activity.AboutZnxkActivity;
import com.example.znxk.activity.AccountAndSafeActivity;
import com.example.znxk.activity.LoginActivity;
import com.example.znxk.activity.MainActivity;
import com.example.znxk.activity.MyInfoEditActivity;
import com.example.znxk.activity.OpenAndCloseStatementActivity;
import com.example.znxk.activity.OperationActivity;
import com.example.znxk.activity.PersonalCenterActivity;
import com.example.znxk.activity.SearchOpenAndCloseStatementActivity;
import com.example.znxk.activity.SearchOperationActivity;
import com.example.znxk.activity.SearchParkStatementActivity;
import com.example.znxk.activity.SearchTrackActivity;
import com.example.znxk.activity.SearchUpAndDownStatementActivity;
import com.example.znxk.activity.TaskManagementActivity;
import com.example.znxk.activity.UpAndDownStatementActivity;
import com.example.znxk.activity.WeiBanManagementActivity;
import com.example.znxk.fragment.MonitoringFragment;
import com.example.znxk.fragment.MyFragment;
import com.example.znxk.fragment.SearchFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

    /**
     * setup runs the whole start-up lifecycle, so views exist and any requests issued at start
     * have been sent before the test touches the screen.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * Reads the same preferences file and key that signIn writes. An empty value means no token,
     * which is what a logout must leave.
     */
    private static String storedToken() {
        return context().getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "");
    }

    /**
     * Returns the first fragment of the activity that is not hidden, which the tab tests take as
     * the visible tab. Returns null if none is added or all are hidden.
     */
    private static Fragment shown(FragmentActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void mainSwitchesTabsAsksForLocationAndLogsOutOnTwoBacks() {
        signIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity first = controller.get();
        // Starting the main screen must request at least one runtime permission; only that the
        // request is non-empty is checked.
        assertTrue(shadowOf(first).getLastRequestedPermission().requestedPermissions.length > 0);
        BottomNavigationView tabs = first.findViewById(R.id.bv_bottomNavigation);
        tabs.setSelectedItemId(R.id.menu_search);
        // A tab switch commits a fragment transaction through the looper, so the test waits
        // instead of checking at once.
        waitFor(() -> shown(first) instanceof SearchFragment);
        tabs.setSelectedItemId(R.id.menu_my);
        waitFor(() -> shown(first) instanceof MyFragment);

        // a rotation builds the screen anew: one set of tabs, the first shown and selected
        MainActivity main = controller.recreate().get();
        waitFor(() -> shown(main) instanceof MonitoringFragment);
        // Exactly one fragment after recreate means the restored fragments were not stacked with
        // newly added ones.
        assertEquals(1, main.getSupportFragmentManager().getFragments().size());
        assertEquals(R.id.menu_monitoring, ((BottomNavigationView) main.findViewById(R.id.bv_bottomNavigation)).getSelectedItemId());

        // The first back only shows the toast and keeps the activity. The second back comes
        // without advancing the looper clock, so it falls inside the window and must finish the
        // screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitForToast("再点一次退出智能小凯");
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        // A double-back exit must also empty the stored token, not just close the screen.
        assertTrue(storedToken().isEmpty());
    }

    @Test
    public void myTabShowsTheNicknameAndOpensItsScreens() {
        signIn();
        MainActivity main = open(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.bv_bottomNavigation)).setSelectedItemId(R.id.menu_my);
        // The my tab builds its views when first shown, so the name view stays absent until the
        // transaction runs.
        waitFor(() -> main.findViewById(R.id.tv_name) != null);
        // The nickname comes from the server answer, so waiting for it also proves the request was
        // sent and answered.
        waitForText(main.findViewById(R.id.tv_name), "小张");
        RecyclerView grid = main.findViewById(R.id.rv_grid1);
        // Grid rows map to these screens by index. row lays the grid out first, so the child views
        // exist to be clicked.
        Class<?>[] screens = {WeiBanManagementActivity.class, TaskManagementActivity.class, PersonalCenterActivity.class};
        for (int i = 0; i < screens.length; i++) {
            row(grid, i).performClick();
            assertStarted(screens[i]);
        }
        main.findViewById(R.id.iv_goTo_info).performClick();
        assertStarted(PersonalCenterActivity.class);

        // the tab is left before its request fails: the error comes to no screen and is dropped
        server.stop();
        MainActivity again = open(MainActivity.class);
        ((BottomNavigationView) again.findViewById(R.id.bv_bottomNavigation)).setSelectedItemId(R.id.menu_my);
        FragmentManager fragments = again.getSupportFragmentManager();
        // Runs the pending tab switch so that shown finds the my fragment to remove.
        fragments.executePendingTransactions();
        // commitNow removes the fragment synchronously, before the failed answer can be posted
        // back.
        fragments.beginTransaction().remove(shown(again)).commitNow();
        // Keeps idling the main looper for half a second so any late failure callback runs. The
        // test passes if nothing throws.
        long answered = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > answered);
    }

    @Test
    public void personalCenterOpensItsScreensAndLogsOut() {
        signIn();
        PersonalCenterActivity center = open(PersonalCenterActivity.class);
        waitForText(center.findViewById(R.id.nickName), "小张");
        // Rows and screens are paired by index, and each click must start exactly the listed
        // screen.
        int[] rows = {R.id.ll_my_info, R.id.ll_account_safe, R.id.ll_my_task, R.id.ll_tailboard, R.id.ll_aboutZnxl};
        Class<?>[] screens = {MyInfoEditActivity.class, AccountAndSafeActivity.class, TaskManagementActivity.class,
                WeiBanManagementActivity.class, AboutZnxkActivity.class};
        for (int i = 0; i < rows.length; i++) {
            center.findViewById(rows[i]).performClick();
            assertStarted(screens[i]);
        }
        center.findViewById(R.id.button_exit).performClick();
        // Logout must open login with CLEAR_TASK, so that back cannot return to the signed-in
        // screens.
        Intent login = waitForStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(storedToken().isEmpty());
    }

    @Test
    public void accountAndMyInfoShowTheUserFromTheServer() {
        signIn();
        AccountAndSafeActivity account = open(AccountAndSafeActivity.class);
        // The phone number shown comes from the server answer for the signed-in user.
        waitForText(account.findViewById(R.id.phoneNum), "13800000001");
        account.findViewById(R.id.tv_service).performClick();
        // Each agreement row must start a screen whose data string contains the given path part;
        // the rest of the address is not checked.
        assertTrue(waitForStarted().getDataString().contains("serverAgreement"));
        account.findViewById(R.id.tv_privacy).performClick();
        assertTrue(waitForStarted().getDataString().contains("privacyAgreement"));

        MyInfoEditActivity info = open(MyInfoEditActivity.class);
        waitForText(info.findViewById(R.id.tv_name), "张三");
        // These fields are read without waiting, on the expectation that they arrive in the same
        // answer as the name already shown.
        assertEquals("1990-05-12", text(info.getWindow().getDecorView(), R.id.tv_birthday));
        assertEquals("男", text(info.getWindow().getDecorView(), R.id.tv_sex));
        assertEquals("示例物流有限公司", text(info.getWindow().getDecorView(), R.id.tv_company));
        assertTrue(text(info.getWindow().getDecorView(), R.id.tv_address).startsWith("江苏省南京市"));
    }

    @Test
    public void tailboardsTasksAndAboutShowTheirContent() {
        signIn();
        // Only created, not started or resumed, so the list exists while the rest of the lifecycle
        // is held back.
        ActivityController<WeiBanManagementActivity> tailboards = Robolectric.buildActivity(WeiBanManagementActivity.class).create();
        RecyclerView list = tailboards.get().findViewById(R.id.rv_list);
        // Blocks the test thread for one second without idling the looper. The row count must stay
        // unchanged, showing that the background answer reaches the list only through the main
        // thread.
        assertRowsChangeOnlyOnTheMainThread(list, 1000);
        // Finishing the lifecycle and then idling in waitFor lets the posted answer fill the four
        // rows the stub server returns.
        tailboards.start().postCreate(null).resume().visible();
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        View first = row(list, 0);
        assertEquals("T001", text(first, R.id.tv_id));
        assertEquals("苏A12345", text(first, R.id.licence));
        assertEquals("WB-001", text(first, R.id.tailboard));

        TaskManagementActivity tasks = open(TaskManagementActivity.class);
        RecyclerView taskList = tasks.findViewById(R.id.rv_list);
        // The third task row, at index 2, must show the finished-state text from the server.
        assertEquals("已完成", text(row(taskList, 2), R.id.tv_state));

        AboutZnxkActivity about = open(AboutZnxkActivity.class);
        // The label is the prefix plus the build's versionName, which is 1.0 under test.
        assertEquals("版本 1.0", text(about.getWindow().getDecorView(), R.id.tv_version));
        about.findViewById(R.id.iv_back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void everyScreenThatNeedsATokenSendsToLoginWithoutOne() {
        // There is no signIn here, so the stored token is empty and each listed screen must start
        // login when opened.
        List<Class<? extends Activity>> screens = List.of(PersonalCenterActivity.class, AccountAndSafeActivity.class,
                MyInfoEditActivity.class, WeiBanManagementActivity.class, SearchUpAndDownStatementActivity.class,
                SearchOpenAndCloseStatementActivity.class, SearchOperationActivity.class, SearchTrackActivity.class,
                SearchParkStatementActivity.class, UpAndDownStatementActivity.class, OpenAndCloseStatementActivity.class,
                OperationActivity.class);
        for (Class<? extends Activity> screen : screens) {
            open(screen);
            assertStarted(LoginActivity.class);
        }
        // For the main screen, the check comes after selecting the my tab, the tab that loads user
        // data.
        MainActivity main = open(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.bv_bottomNavigation)).setSelectedItemId(R.id.menu_my);
        assertStarted(LoginActivity.class);
    }
}
