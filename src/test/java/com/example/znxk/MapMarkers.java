package com.example.znxk;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Lets a test read the markers the app put on the real AMap: the SDK lists on-screen markers
 * only once its native renderer has sized the map, which never happens here. Each call runs
 * the SDK's own code; this only records what it returns, from the last clear() on.
 */
@Implements(AMap.class)
public class MapMarkers {
    public static final List<Marker> added = new ArrayList<>();

    @RealObject
    private AMap map;

    @Implementation
    protected Marker addMarker(MarkerOptions options) {
        Marker marker = reflector(Sdk.class, map).addMarker(options);
        added.add(marker);
        return marker;
    }

    @Implementation
    protected void clear() {
        added.clear();
        reflector(Sdk.class, map).clear();
    }

    @ForType(AMap.class)
    interface Sdk {
        @Direct
        Marker addMarker(MarkerOptions options);

        @Direct
        void clear();
    }
}
