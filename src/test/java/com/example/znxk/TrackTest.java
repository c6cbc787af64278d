/*
 * Checks the vehicle track search on SearchTrackActivity, reached from the search tab. open()
 * signs in, follows the tab to the track entry and then builds the screen itself. setTime() sets
 * an hour and zero minutes on the dialog's time picker before pickDate() picks the day. A
 * successful search swaps the form for the map panel, and MapMarkers records the markers drawn on
 * it.
 */
package com.example.znxk;

import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;

import com.amap.api.maps.model.Marker;
import com.example.znxk.activity.MainActivity;
import com.example.znxk.activity.SearchTrackActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/**
 * Robolectric applies the MapMarkers shadow only to instrumented classes, hence the AMap package
 * listed here; MapMarkers.added keeps the markers added since the last clear().
 */
@Config(shadows = MapMarkers.class, instrumentedPackages = "com.amap.api.maps")
public class TrackTest extends AppTest {

    private static SearchTrackActivity open() {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bv_bottomNavigation)).setSelectedItemId(R.id.menu_search);
        waitFor(() -> main.findViewById(R.id.tv_track) != null);
        main.findViewById(R.id.tv_track).performClick();
        assertStarted(SearchTrackActivity.class);
        return Robolectric.buildActivity(SearchTrackActivity.class).setup().get();
    }

    /**
     * The hour uses the picker's 0 to 23 scale, so 14 is 2 pm. The time is set before the date is
     * picked, and for day 2 at hour 11 the field reads "2026年12月02日 11:00".
     */
    private static void setTime(SearchTrackActivity track, int field, int day, int hour) {
        track.findViewById(field).performClick();
        TimePicker time = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TimePicker.class);
        time.setHour(hour);
        time.setMinute(0);
        pickDate(2026, 11, day);
    }

    private static int visibility(SearchTrackActivity track, int id) {
        return track.findViewById(id).getVisibility();
    }

    @Test
    public void aSearchShowsTheRouteTheCarAndTheSummary() {
        SearchTrackActivity track = open();
        pick(track.findViewById(R.id.pop_layout), 0);
        setTime(track, R.id.beginTime, 2, 11);
        assertEquals("2026年12月02日 11:00", ((EditText) track.findViewById(R.id.beginTime)).getText().toString());
        setTime(track, R.id.endTime, 2, 14);
        track.findViewById(R.id.btn_search).performClick();
        waitFor(() -> visibility(track, R.id.ll_map) == View.VISIBLE);
        assertEquals(View.GONE, visibility(track, R.id.ll_search));

        View panel = track.findViewById(R.id.ll_map);
        assertEquals("南京仓库", text(panel, R.id.tv_start_area));
        // The route found in the 11:00 to 14:00 window runs from 12:00:00 to 13:15:00, which the
        // duration shows as 1:15.
        assertEquals("2026-12-02 12:00:00", text(panel, R.id.tv_start_time));
        assertEquals("苏州配送中心", text(panel, R.id.tv_end_area));
        assertEquals("2026-12-02 13:15:00", text(panel, R.id.tv_end_time));
        assertEquals("189.2", text(panel, R.id.tv_distance));
        assertEquals("46", text(panel, R.id.tv_speed));
        assertEquals("1:15", text(panel, R.id.tv_time_consuming));

        // start, end and the moving car
        assertEquals(3, MapMarkers.added.size());
        Marker start = MapMarkers.added.get(0);
        Marker end = MapMarkers.added.get(1);
        assertEquals(32.0603, start.getPosition().latitude, 1e-9);
        assertEquals(120.5853, end.getPosition().longitude, 1e-9);

        // The second search button goes back from the map panel to the form.
        track.findViewById(R.id.btn_search1).performClick();
        assertEquals(View.VISIBLE, visibility(track, R.id.ll_search));
        assertEquals(View.GONE, visibility(track, R.id.ll_map));
    }

    @Test
    public void noVehicleAnEarlierEndAndAnEmptyWindowKeepTheForm() {
        SearchTrackActivity track = open();
        track.findViewById(R.id.btn_search).performClick();
        waitForToast("车牌号不能为空");
        pick(track.findViewById(R.id.pop_layout), 0);
        setTime(track, R.id.beginTime, 2, 14);
        // On the same day, an end at 11:00 before a begin at 14:00 is refused.
        setTime(track, R.id.endTime, 2, 11);
        track.findViewById(R.id.btn_search).performClick();
        waitForToast("结束时间不能小于开始时间");
        // Day 10 from 8:00 to 18:00 has no track, so the form stays up and the map panel stays
        // hidden.
        setTime(track, R.id.beginTime, 10, 8);
        setTime(track, R.id.endTime, 10, 18);
        track.findViewById(R.id.btn_search).performClick();
        waitForToast("车辆轨迹暂无");
        assertEquals(View.VISIBLE, visibility(track, R.id.ll_search));
        assertEquals(View.GONE, visibility(track, R.id.ll_map));
    }
}
