// The board middleware's service interface: only the calls that this app makes.
package com.talrarex.middleware;

interface IMiddleWareAidlInterface {
    void setThroughZoom(int id, int lX, int lY, int rX, int rY);
    void deleteThroughZoom(int id);
    void updateTouchState(int source, int state);
    void setSystemValue(String key, String value);
    void gotoSleep();
    boolean isVideoPlaying();
    int getCurSourceId();
    List<String> getAvailSourceList();
}
