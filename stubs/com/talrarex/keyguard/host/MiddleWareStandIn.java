/*
 * Each call only records its arguments in public fields, and each query returns the field that the
 * test set.
 */
package com.talrarex.keyguard.host;

import com.talrarex.middleware.IMiddleWareAidlInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the board middleware's service (a device service that can't be had here). It
 * records touch state, through-zones, sleep and system values; the video-playing state, the source
 * id and the source list are set by the run.
 */
public class MiddleWareStandIn extends IMiddleWareAidlInterface.Stub {
    public final Map<Integer, int[]> throughZones = new HashMap<>();
    public final Map<Integer, Integer> touchStates = new HashMap<>();
    public final Map<String, String> systemValues = new HashMap<>();
    public int sleepCount;
    public boolean videoPlaying;
    public int curSourceId;
    public List<String> availSources = new ArrayList<>();

    @Override
    public void setThroughZoom(int id, int lX, int lY, int rX, int rY) {
        throughZones.put(id, new int[]{lX, lY, rX, rY});
    }

    @Override
    public void deleteThroughZoom(int id) {
        throughZones.remove(id);
    }

    @Override
    public void updateTouchState(int source, int state) {
        touchStates.put(source, state);
    }

    @Override
    public void setSystemValue(String key, String value) {
        systemValues.put(key, value);
    }

    @Override
    public void gotoSleep() {
        sleepCount++;
    }

    @Override
    public boolean isVideoPlaying() {
        return videoPlaying;
    }

    @Override
    public int getCurSourceId() {
        return curSourceId;
    }

    @Override
    public List<String> getAvailSourceList() {
        return availSources;
    }
}
