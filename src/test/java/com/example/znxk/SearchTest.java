/*
 * Tests the five report query screens reached from the search tab against the stub server's data.
 * query() fills a form with the first vehicle, a chosen state and a range of December 2026 days,
 * searches and returns the form. rows() waits until a list holds a given count. details() taps the
 * first result and builds the detail screen from the intent that tap started. checkRules() walks
 * one form through each validation message in turn.
 */
package com.example.znxk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.example.znxk.activity.MainActivity;
import com.example.znxk.activity.OpenAndCloseStatementActivity;
import com.example.znxk.activity.OperationActivity;
import com.example.znxk.activity.ParkStatementActivity;
import com.example.znxk.activity.SearchOpenAndCloseStatementActivity;
import com.example.znxk.activity.SearchOperationActivity;
import com.example.znxk.activity.SearchParkStatementActivity;
import com.example.znxk.activity.SearchTrackActivity;
import com.example.znxk.activity.SearchUpAndDownStatementActivity;
import com.example.znxk.activity.UpAndDownStatementActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SearchTest extends AppTest {

    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * Month 11 is December because Calendar months count from zero; for day 3 the button reads
     * 2026年12月3日.
     */
    private static void setDate(Activity screen, int button, int day) {
        screen.findViewById(button).performClick();
        pickDate(2026, 11, day);
    }

    /** Fills the query form (a vehicle, a state, 2026-12-beginDay … 2026-12-endDay) and searches. */
    private static <T extends Activity> T query(Class<T> screen, int state, int beginDay, int endDay) {
        T form = open(screen);
        // Index 0 of the first popup is 苏A12345. The second popup's index selects the state, and 0
        // gives the totals over every state.
        pick(form.findViewById(R.id.pop_layout1), 0);
        pick(form.findViewById(R.id.pop_layout2), state);
        setDate(form, R.id.beginTime, beginDay);
        setDate(form, R.id.endTime, endDay);
        form.findViewById(R.id.btn_search).performClick();
        assertRowsChangeOnlyOnTheMainThread(form.findViewById(R.id.rv_list), 1000);
        return form;
    }

    private static RecyclerView rows(Activity screen, int count) {
        RecyclerView list = screen.findViewById(R.id.rv_list);
        // The count is waited for, not asserted at once, because the results are only in place
        // some time after the search.
        waitFor(() -> list.getAdapter().getItemCount() == count);
        return list;
    }

    /** Taps the first row and opens the detail screen it starts. */
    private static <T extends Activity> T details(Activity form, Class<T> screen) {
        row(form.findViewById(R.id.rv_list), 0).performClick();
        Intent intent = waitForStarted();
        // Checks that the started intent targets the expected detail screen, then builds that
        // screen from the same intent so it receives what the row put into it.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Only create() runs before the list check and the rest of the lifecycle runs after it, so
        // rows loaded in those later steps are covered by the check as well.
        ActivityController<T> details = Robolectric.buildActivity(screen, intent).create();
        assertRowsChangeOnlyOnTheMainThread(details.get().findViewById(R.id.rv_list), 1000);
        return details.start().postCreate(null).resume().visible().get();
    }

    /** No vehicle, no state, no begin, no end, an end before the begin, and an empty window. */
    private static void checkRules(Class<? extends Activity> screen, String stateMessage, String none) {
        Activity form = open(screen);
        form.findViewById(R.id.btn_search).performClick();
        waitForToast("车牌号不能为空");
        pick(form.findViewById(R.id.pop_layout1), 0);
        form.findViewById(R.id.btn_search).performClick();
        waitForToast(stateMessage);
        pick(form.findViewById(R.id.pop_layout2), 0);
        form.findViewById(R.id.btn_search).performClick();
        waitForToast("开始时间不能为空");
        setDate(form, R.id.beginTime, 1);
        form.findViewById(R.id.btn_search).performClick();
        waitForToast("结束时间不能为空");
        // The end is set to day 1 before the begin moves to day 2, which leaves the end before the
        // begin.
        setDate(form, R.id.endTime, 1);
        setDate(form, R.id.beginTime, 2);
        form.findViewById(R.id.btn_search).performClick();
        waitForToast("结束时间不能小于开始时间");
        // Days 8 to 9 form a valid window with no data, so the last message is the screen's
        // empty-report text.
        setDate(form, R.id.beginTime, 8);
        setDate(form, R.id.endTime, 9);
        form.findViewById(R.id.btn_search).performClick();
        waitForToast(none);
    }

    @Test
    public void searchTabOpensTheFiveQueryScreens() {
        signIn();
        MainActivity main = open(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.bv_bottomNavigation)).setSelectedItemId(R.id.menu_search);
        waitFor(() -> main.findViewById(R.id.tv_park) != null);
        // Entries and screens pair by index: each tap must start the screen at the same position.
        int[] entries = {R.id.tv_upDown, R.id.tv_openClose, R.id.tv_track, R.id.tv_operate, R.id.tv_park};
        Class<?>[] screens = {SearchUpAndDownStatementActivity.class, SearchOpenAndCloseStatementActivity.class,
                SearchTrackActivity.class, SearchOperationActivity.class, SearchParkStatementActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            assertStarted(screens[i]);
        }
    }

    @Test
    public void liftQueryCountsPerStateAndItsRowOpensTheLifts() {
        signIn();
        // All states over days 1 to 2 give one row for 苏A12345 with four events, and its detail
        // screen lists those four.
        Activity all = query(SearchUpAndDownStatementActivity.class, 0, 1, 2);
        View row = row(rows(all, 1), 0);
        assertEquals("苏A12345", text(row, R.id.licence));
        assertEquals("4", text(row, R.id.num));
        UpAndDownStatementActivity lifts = details(all, UpAndDownStatementActivity.class);
        View lift = row(rows(lifts, 4), 0);
        assertEquals("上升", text(lift, R.id.tv_state));
        assertEquals("南京仓库", text(lift, R.id.tv_position));
        assertEquals("35", text(lift, R.id.tv_second));
        assertEquals("装货", text(lift, R.id.tv_contents));

        // State index 2 on day 1 alone narrows the count to one event, a decline.
        Activity declines = query(SearchUpAndDownStatementActivity.class, 2, 1, 1);
        assertEquals("1", text(row(rows(declines, 1), 0), R.id.num));
        View decline = row(rows(details(declines, UpAndDownStatementActivity.class), 1), 0);
        assertEquals("下降", text(decline, R.id.tv_state));
    }

    @Test
    public void doorQueryCountsPerStateAndItsRowOpensTheDoorEvents() {
        signIn();
        Activity all = query(SearchOpenAndCloseStatementActivity.class, 0, 1, 2);
        assertEquals("4", text(row(rows(all, 1), 0), R.id.num));
        // State index 1 keeps only the door openings, two of the four events.
        Activity opens = query(SearchOpenAndCloseStatementActivity.class, 1, 1, 2);
        assertEquals("2", text(row(rows(opens, 1), 0), R.id.num));
        View open = row(rows(details(opens, OpenAndCloseStatementActivity.class), 2), 0);
        assertEquals("开门", text(open, R.id.tv_state));
        assertEquals("600", text(open, R.id.tv_second));
        assertEquals("苏A12345", text(open, R.id.tv_licence));
    }

    @Test
    public void operationQueryCountsEachKindAndItsRowOpensThePlaces() {
        signIn();
        // Over days 1 to 4 the summary row counts three rises and two closes. The detail screen
        // lists three places, and the third has one rise and no openings.
        Activity all = query(SearchOperationActivity.class, 0, 1, 4);
        View row = row(rows(all, 1), 0);
        assertEquals("3", text(row, R.id.riseCount));
        assertEquals("2", text(row, R.id.closeCount));
        View place = row(rows(details(all, OperationActivity.class), 3), 2);
        assertEquals("无锡门店", text(place, R.id.tv_position));
        assertEquals("1", text(place, R.id.tv_riseCount));
        assertEquals("0", text(place, R.id.tv_openCount));

        // State index 4 keeps only closes: the rise count drops to 0, the close count stays 2, and
        // the detail screen has two rows.
        Activity closes = query(SearchOperationActivity.class, 4, 1, 4);
        View closeRow = row(rows(closes, 1), 0);
        assertEquals("0", text(closeRow, R.id.riseCount));
        assertEquals("2", text(closeRow, R.id.closeCount));
        assertEquals(2, rows(details(closes, OperationActivity.class), 2).getAdapter().getItemCount());
    }

    @Test
    public void liftQueryRules() {
        signIn();
        // The door and operation forms use the same state message; only the empty-report text
        // differs among the three.
        checkRules(SearchUpAndDownStatementActivity.class, "升降状态不能为空", "尾板升降报表暂无");
    }

    @Test
    public void doorQueryRules() {
        signIn();
        checkRules(SearchOpenAndCloseStatementActivity.class, "升降状态不能为空", "开关门报表暂无");
    }

    @Test
    public void operationQueryRules() {
        signIn();
        checkRules(SearchOperationActivity.class, "升降状态不能为空", "尾板操作报表暂无");
    }

    @Test
    public void theEndPickerOpensOnItsDateAndStartsAtTheBegin() {
        signIn();
        Activity form = open(SearchUpAndDownStatementActivity.class);
        setDate(form, R.id.beginTime, 3);
        assertEquals("开始时间:2026年12月3日", ((Button) form.findViewById(R.id.beginTime)).getText().toString());
        form.findViewById(R.id.endTime).performClick();
        waitFor(() -> true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        DatePicker picker = find(dialog.getWindow().getDecorView(), DatePicker.class);
        Calendar today = Calendar.getInstance();
        // With no end chosen yet, the picker opens on today and its minimum is the begin day 3.
        // Its maximum must be no earlier than now minus a minute of slack.
        assertEquals(today.get(Calendar.DAY_OF_YEAR), dayOfYear(picker));
        Calendar min = Calendar.getInstance();
        min.setTimeInMillis(picker.getMinDate());
        assertEquals(3, min.get(Calendar.DAY_OF_MONTH));
        assertTrue(picker.getMaxDate() >= today.getTimeInMillis() - 60_000);
        pickDate(2026, 11, 5);
        assertEquals("结束时间:2026年12月5日", ((Button) form.findViewById(R.id.endTime)).getText().toString());
        // Reopening the end picker shows the date chosen, day 5 of month index 11.
        form.findViewById(R.id.endTime).performClick();
        waitFor(() -> true);
        picker = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DatePicker.class);
        assertEquals(5, picker.getDayOfMonth());
        assertEquals(11, picker.getMonth());
    }

    /**
     * Only the day of the year is compared, so the year the picker shows is not checked.
     */
    private static int dayOfYear(DatePicker picker) {
        Calendar shown = Calendar.getInstance();
        shown.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        return shown.get(Calendar.DAY_OF_YEAR);
    }

    @Test
    public void parkQueryShowsTheListAndTheParkRows() {
        signIn();
        SearchParkStatementActivity form = open(SearchParkStatementActivity.class);
        // The park form has a single popup, where index 1 is 苏B23456; its date labels use a
        // full-width colon.
        pick(form.findViewById(R.id.pop_layout), 1);
        assertEquals("苏B23456", text(form.findViewById(R.id.pop_layout), R.id.pop_value));
        setDate(form, R.id.startTime, 1);
        setDate(form, R.id.endTime, 2);
        assertEquals("开始时间：2026年12月1日", ((Button) form.findViewById(R.id.startTime)).getText().toString());
        form.findViewById(R.id.btn_search).performClick();
        // For the park search, only that its list becomes visible is checked.
        assertEquals(View.VISIBLE, form.findViewById(R.id.rv_list).getVisibility());

        // The park detail screen is opened without any intent and still lists three rows; the
        // third is 苏J 88888.
        ParkStatementActivity park = open(ParkStatementActivity.class);
        assertEquals("苏J 88888", text(row(rows(park, 3), 2), R.id.licence));
    }
}
