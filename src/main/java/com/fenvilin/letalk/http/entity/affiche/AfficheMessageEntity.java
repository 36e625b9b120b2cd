/*
 * Builds one flat notice-message model from either an AfficheSummary or a MessageNotify, copying
 * each source's fields into public fields that callers read directly. The two build methods fill
 * different subsets: the summary path sets the type image link, while the notify path sets the
 * jump link, relKeys and the message unit list. Neither method clears fields that the other one
 * set. A build on a null source logs an error and leaves the entity unchanged.
 */
package com.fenvilin.letalk.http.entity.affiche;

import android.text.TextUtils;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.http.entity.message.MessageNotify;
import com.fenvilin.letalk.utils.StringUtils;

import java.util.List;

/**
 * 消息实体，可由 {@link AfficheSummary} 或 {@link com.fenvilin.letalk.http.entity.message.MessageNotify} 构造
 */
public class AfficheMessageEntity {

    /**
     * 消息ID
     */
    public String id;
    /**
     * 开始时间
     */
    public long startTime;
    /**
     * 消息标题
     */
    public String title;
    /**
     * 消息简述
     */
    public String content;
    /**
     * 类型图标链接
     */
    public String tagImgUrl;
    /**
     * 转跳链接
     */
    public String hrefUrl;
    /**
     * 消息类型
     */
    public int smallType;
    /**
     * relKeys
     */
    public List relKeys;


    /**
     * Neither build method sets this; only setExtraInfo writes it.
     */
    private String extraInfo;
    /**
     * Only buildFromNotify sets this, and it holds the same unit objects whose text that method
     * has already prefixed with a newline.
     */
    private List<MessageUnitInfo> messageUnitInfoList;

    /**
     * 从AfficheSummary构造一个实体
     *
     * @param summary 需要解析的AfficheSummary
     */
    public void buildFromSummary(AfficheSummary summary) {
        if (summary == null) {
            Debugger.e("AfficheMessageEntity", "buildAfficheEntity summary is null");
            return;
        }
        this.id = summary.id;
        this.title = summary.title;
        this.content = summary.content;
        this.startTime = summary.start;
        this.smallType = summary.type;
        this.tagImgUrl = summary.typeImage;

    }

    /**
     * 从MessageNotify构造一个实体
     *
     * @param notify 需要解析的 MessageNotify
     */
    public void buildFromNotify(MessageNotify notify) {
        if (notify == null) {
            Debugger.e("AfficheMessageEntity", "buildMessageEntity notify is null");
            return;
        }

        // A missing or empty start time becomes "0", so the parse further down yields 0 instead of
        // failing on an empty string.
        String startTime = notify.startTime;
        if (TextUtils.isEmpty(startTime)) {
            startTime = "0";
        }

        MessageContentHtmlInfo messageContentHtmlInfo = notify.extra;
        String contentText = "";
        if (messageContentHtmlInfo != null) {
            messageUnitInfoList = messageContentHtmlInfo.getMessageUnitInfoList();
            if (messageUnitInfoList != null && messageUnitInfoList.size() > 0) {
                // Units are joined in list order, and each unit with an index above 0 gets a
                // leading newline. Units with indexes 0, 1 and 2 and texts a, b and c give a,
                // newline, b, newline, c. The newline is written back into each unit's own text,
                // not only into the joined string.
                for (MessageUnitInfo messageUnitInfo : messageUnitInfoList) {
                    if (messageUnitInfo.getIndex() > 0) {
                        messageUnitInfo.setText(StringUtils.concat("\n", messageUnitInfo.getText()));
                    }
                    contentText = StringUtils.concat(contentText, messageUnitInfo.getText());
                }
            }
        }

        // Falls back to the notify's plain content when there is no extra info or no units, or
        // when the units join to an empty string.
        if (TextUtils.isEmpty(contentText)) {
            contentText = notify.content;
        }

        this.id = notify.notifyId;
        this.title = notify.title;
        this.content = contentText;
        this.startTime = Long.parseLong(startTime);
        this.smallType = notify.type;
        this.hrefUrl = notify.mobileHref;
        this.relKeys = notify.relKeys;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public List<MessageUnitInfo> getMessageUnitInfoList() {
        return messageUnitInfoList;
    }

    @Override
    public String toString() {
        return "AfficheMessageEntity{" +
                "mId='" + id + '\'' +
                ", mStartTime=" + startTime +
                ", mTitle='" + title + '\'' +
                ", mContent='" + content + '\'' +
                ", mSmallType=" + smallType +
                ", mTagImgUrl='" + tagImgUrl + '\'' +
                ", mHrefUrl='" + hrefUrl + '\'' +
                ", mRelKeys=" + relKeys +
                '}';
    }
}
