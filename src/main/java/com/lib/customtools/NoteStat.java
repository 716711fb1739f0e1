/*
 * Tracks, for one note id, when it was last shown and how many times, where setNow stamps the
 * current epoch-millisecond time and incrementShowCount adds one.
 */
package com.lib.customtools;

public class NoteStat {
    private int id;
    private long lastShowTime;
    private int showCount;

    public NoteStat(int id, long lastShowTime, int showCount) {
        this.id = id;
        this.lastShowTime = lastShowTime;
        this.showCount = showCount;
    }

    /**
     * This uses wall-clock time, so changing the device clock shifts the stored value.
     */
    public void setNow(){
        this.lastShowTime = System.currentTimeMillis();
    }


    public int getId() {
        return id;
    }

    public long getLastShowTime() {
        return lastShowTime;
    }

    public int getShowCount() {
        return showCount;
    }

    public void incrementShowCount() {
        showCount += 1;
    }

    public void setId(int id){
        this.id = id;
    }

    public void setLastShowTime(long lastShowTime) {
        this.lastShowTime = lastShowTime;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }
}
