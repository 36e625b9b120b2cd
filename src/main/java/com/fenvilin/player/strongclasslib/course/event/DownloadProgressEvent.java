/*
 * Carries a courseware's download status, byte count and speed; the constructor stamps creation
 * time, which DetailSectionItemView compares to drop older events.
 */
package com.fenvilin.player.strongclasslib.course.event;

public class DownloadProgressEvent {
    public int status;
    public long cwId;
    public long completeSize;
    public int lastStatus = -1;						//上一次下载状态
    public float speed = 0l;							//当前下载速率
    public long timestamp = 0l;

    public DownloadProgressEvent() {
        timestamp = System.currentTimeMillis();
    }
}
