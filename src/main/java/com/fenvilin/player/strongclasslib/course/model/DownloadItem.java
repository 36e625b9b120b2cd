/*
 * Serializable pairing of a section download record with its download speed, which starts at zero.
 */
package com.fenvilin.player.strongclasslib.course.model;

import com.fenvilin.player.strongclasslib.download.SectionDownloadInfo;

import java.io.Serializable;

public class DownloadItem implements Serializable {
    public SectionDownloadInfo mData;

    // download speed
    public float downloadSpeed = 0;

}
