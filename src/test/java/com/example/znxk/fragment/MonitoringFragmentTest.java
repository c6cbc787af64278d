/*
 * Tests the monitoring tab's vehicle list and map. One test starts with the server down, waits for
 * a later poll to fill the list, and checks the marker and info window that each tapped row puts
 * on the map. The other counts the polling timer threads as the tab is hidden, shown, paused and
 * resumed.
 */
package com.example.znxk.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.model.Marker;
import com.example.znxk.AppTest;
import com.example.znxk.MapMarkers;
import com.example.znxk.R;
import com.example.znxk.activity.MainActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Set;

import server.StubServer;

import static org.junit.Assert.assertEquals;

@Config(shadows = MapMarkers.class, instrumentedPackages = "com.amap.api.maps")
public class MonitoringFragmentTest extends AppTest {

    /**
     * Taken when JUnit creates the instance for each test, so threads that were already alive are
     * left out of the count.
     */
    private final Set<Thread> earlier = Thread.getAllStackTraces().keySet();

    /** The polling timers' threads that this test's screens started. */
    private long pollingTimers() {
        // java.util.Timer names its thread "Timer-" plus a number by default; only live ones
        // started since the snapshot are counted.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("Timer-") && t.isAlive() && !earlier.contains(t)).count();
    }

    @Test
    public void aTappedRowPutsItsMarkerWithItsInfoWindow() throws Exception {
        signIn();
        // Stopping the server before the screen opens makes the first poll fail with the
        // location-data error.
        server.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MonitoringFragment monitoring = (MonitoringFragment) main.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = main.findViewById(R.id.rv_list);
        waitForToast("位置信息数据错误");
        // the next poll, ten seconds on, finds the server back
        server = StubServer.start();
        signIn();
        // Eleven seconds cover the ten-second poll interval with a second to spare.
        assertRowsChangeOnlyOnTheMainThread(list, 11_000);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        View row = row(list, 0);
        assertEquals("苏A12345", text(row, R.id.licence));

        row.performClick();
        // MapMarkers empties its list only on clear(), so a count of 1 after each later tap shows
        // the map is cleared before the new marker is added.
        assertEquals(1, MapMarkers.added.size());
        Marker marker = MapMarkers.added.get(0);
        assertEquals(31.4912, marker.getPosition().latitude, 1e-9);
        assertEquals(120.3119, marker.getPosition().longitude, 1e-9);
        // The info window comes from the fragment's adapter for the given marker and shows the
        // plate, mileage, speed and state.
        View window = monitoring.mAMapSpotAdapter.getInfoWindow(marker);
        assertEquals("苏A12345", text(window, R.id.chepaihao));
        assertEquals("12112.5", text(window, R.id.licheng));
        assertEquals("0", text(window, R.id.sudu));
        assertEquals("停车", text(window, R.id.zhuangtai));

        row(list, 1).performClick();
        assertEquals(1, MapMarkers.added.size());
        assertEquals("苏B23456", text(monitoring.mAMapSpotAdapter.getInfoWindow(MapMarkers.added.get(0)), R.id.chepaihao));

        // a vehicle with no position yet is put at (0, 0)
        row(list, 3).performClick();
        assertEquals(0, MapMarkers.added.get(0).getPosition().latitude, 1e-9);
        assertEquals("苏D45678", text(monitoring.mAMapSpotAdapter.getInfoWindow(MapMarkers.added.get(0)), R.id.chepaihao));
    }

    @Test
    public void pollsWithOneTimerExactlyWhileShownAndMergesRowsById() {
        signIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        RecyclerView list = main.findViewById(R.id.rv_list);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        // While the monitoring tab is shown, exactly one timer thread polls.
        assertEquals(1, pollingTimers());

        BottomNavigationView tabs = main.findViewById(R.id.bv_bottomNavigation);
        tabs.setSelectedItemId(R.id.menu_search);
        waitFor(() -> pollingTimers() == 0);
        tabs.setSelectedItemId(R.id.menu_monitoring);
        waitFor(() -> pollingTimers() == 1);
        // Lets one second of wall time pass so a poll can land before the rows are counted again.
        long polled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > polled);
        // the vehicles seen again replace their rows
        assertEquals(4, list.getAdapter().getItemCount());
        // Pausing stops the timer, and resuming starts exactly one again.
        controller.pause();
        waitFor(() -> pollingTimers() == 0);
        server.stop();
        controller.resume();
        // the poll after the resume finds no server; the rows stay
        waitForToast("位置信息数据错误");
        assertEquals(1, pollingTimers());
        assertEquals(4, list.getAdapter().getItemCount());
    }
}
