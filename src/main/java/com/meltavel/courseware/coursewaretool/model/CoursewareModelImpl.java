/*
 * Keeps the list of courseware files, the one currently shown, and whether students may turn
 * pages, and applies socket informs to those entries. initCoursewareInfo and addCourseware fill
 * the list, and turnPage picks the current entry by file id and writes its page, step and scroll
 * offset. The getters derive the page image URL, the step count and the page label from the
 * current entry's page and step.
 */
package com.meltavel.courseware.coursewaretool.model;

import android.text.TextUtils;

import com.meltavel.courseware.coursewaretool.contract.CoursewareContract;
import com.meltavel.courseware.coursewaretool.util.CoursewareDataUtil;
import com.meltavel.mobilemiddle.socket.socketdata.courseware.bean.CoursewareData;
import com.meltavel.mobilemiddle.socket.socketdata.courseware.bean.CoursewarePageData;
import com.meltavel.mobilemiddle.socket.socketdata.courseware.response.CoursewareDetailInform;
import com.meltavel.mobilemiddle.socket.socketdata.courseware.response.CoursewareTurnPageInform;

import java.util.ArrayList;
import java.util.List;

/**
 * currentData always refers to an entry of pageList once init or turnPage has matched a file id.
 * Before that it is a placeholder created by getCurrentCourseware.
 */
public class CoursewareModelImpl implements CoursewareContract.CoursewareModel {

    private CoursewareData currentData;
    /**
     * Holds the same list object passed to initCoursewareInfo, so entries appended here also
     * appear in the caller's list.
     */
    private List<CoursewareData> pageList;
    private boolean enableStuRoll;

    /**
     * When curFileId matches no entry, currentData and its step stay as they were, while the list
     * and the flag are replaced either way.
     */
    @Override
    public void initCoursewareInfo(List<CoursewareData> fileList, String curFileId, int curStep, boolean enableStuRollCourseware) {
        pageList = fileList;
        CoursewareData findCourseware = findCourseware(curFileId);
        if (findCourseware != null) {
            currentData = findCourseware;
            currentData.setCurStep(curStep);
        }
        setEnableStuRoll(enableStuRollCourseware);
    }

    /**
     * Creates an empty list lazily, so lookups and adds work before initCoursewareInfo or after it
     * was given null.
     */
    private List<CoursewareData> getPageList() {
        if (pageList == null) {
            pageList = new ArrayList<>();
        }

        return pageList;
    }

    /**
     * Merges by file id: the first entry with the same non-empty id is overwritten in place,
     * otherwise a new entry is appended. A null courseware is ignored, and an inform with an empty
     * id never matches, so it always appends.
     */
    @Override
    public void addCourseware(CoursewareDetailInform courseware) {
        if (courseware != null) {
            String fileId = courseware.getFileId();
            boolean isExist = false;
            List<CoursewareData> pageList = getPageList();
            if (pageList != null && pageList.size() > 0) {
                for (CoursewareData data : pageList) {
                    if (!TextUtils.isEmpty(data.getFileId()) && data.getFileId().equals(fileId)) {
                        CoursewareDataUtil.fillCoursewareData(data, courseware);
                        isExist = true;
                        break;
                    }
                }
            }

            if (!isExist) {
                CoursewareData createData = new CoursewareData();
                CoursewareDataUtil.fillCoursewareData(createData, courseware);
                pageList.add(createData);
            }
        }
    }

    /**
     * Leaves everything unchanged when no entry has the inform's file id. Drawing details are
     * replaced only when the inform carries them, so a turn without draw data keeps the strokes
     * already stored.
     */
    @Override
    public void turnPage(CoursewareTurnPageInform page) {
        List<CoursewareData> pageList = getPageList();
        for (CoursewareData data : pageList) {
            if (data.getFileId() != null && data.getFileId().equals(page.getFileId())) {
                // 直接更新内存页码信息即可，页面根据内存参数回执白板
                currentData = data;
                if (page.getDraw() != null) {
                    data.setDetails(page.getDraw());
                }
                data.setY(page.getDetail().getY());
                data.setCurPage(page.getDetail().getPage());
                data.setCurStep(page.getDetail().getS());
                break;
            }
        }
    }

    /**
     * Never returns null: before any match it creates an empty entry and keeps returning that same
     * object, which callers change in place.
     */
    @Override
    public CoursewareData getCurrentCourseware() {
        if (currentData == null) {
            currentData = new CoursewareData();
        }
        return currentData;
    }


    /**
     * Example: page 2, step 1 returns the second path of the third page entry; a page or step out
     * of range gives an empty string.
     */
    @Override
    public String getShowCoursewareUrl() {
        CoursewareData data = getCurrentCourseware();
        return getPageUrl(data, data.getCurPage(), data.getCurStep());
    }

    /**
     * Example: a page with 4 steps, current step 1, page index 1 and count 10 gives 剩2帧 2/10; with
     * one step or none it gives 2/10.
     */
    @Override
    public String getTurnPageInfo() {
        CoursewareData data = getCurrentCourseware();
        if (data != null) {
            if (getCurrentTotalStep() > 1) {
                // 如果当前页步骤大于1，则需要显示步骤，格式例如：剩3帧 2/10
                return "剩" + (getCurrentTotalStep() - data.getCurStep() - 1) + "帧"
                        + " " + (data.getCurPage() + 1)
                        + "/" + data.getCount();
            } else {
                return data.getCurPage() + 1
                        + "/" + data.getCount();
            }
        }
        return "";
    }

    /**
     * Counts the image paths of the current page, giving 0 when the page list, the page entry or
     * its paths are missing or the page index is past the end.
     */
    @Override
    public int getCurrentTotalStep() {
        CoursewareData currentCourseware = getCurrentCourseware();
        if (currentCourseware != null) {
            if (currentCourseware.getFilePath() != null
                    && currentCourseware.getFilePath().size() > currentCourseware.getCurPage()
                    && currentCourseware.getFilePath().get(currentCourseware.getCurPage()) != null
                    && currentCourseware.getFilePath().get(currentCourseware.getCurPage()).paths != null) {
                return currentCourseware.getFilePath().get(currentCourseware.getCurPage()).paths.size();
            }
        }
        return 0;
    }

    private CoursewareData findCourseware(String fileId) {
        for (CoursewareData info : getPageList()) {
            if (info.getFileId() != null && info.getFileId().equals(fileId)) {
                return info;
            }
        }
        return null;
    }

    private String getPageUrl(CoursewareData data, int curPage, int curStep) {
        if (data.getFilePath() != null && data.getFilePath().size() > curPage) {
            CoursewarePageData pageData = data.getFilePath().get(curPage);
            if (pageData.paths != null && pageData.paths.size() > curStep) {
                return pageData.paths.get(curStep);
            }
        }
        return "";
    }

    @Override
    public void setEnableStuRoll(boolean enableStuRoll) {
        this.enableStuRoll = enableStuRoll;
    }

    @Override
    public boolean isEnableStuRoll() {
        return enableStuRoll;
    }

}
