/*
 * Parses a link string into a jump type, a target address and a head flag; jumpTo then opens the
 * matching screen through ChatUiHelper. The constructor recognizes three custom schemes, a letalk
 * scheme, and plain http or https. Any other scheme leaves the target null, and jumpTo then does
 * nothing. For the custom schemes, the target and flag come from a JSON data query parameter, with
 * a url parameter as fallback.
 */
package com.fenvilin.letalk.media;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.meltavel.log.watcher.Debugger;
import com.google.gson.annotations.SerializedName;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 链接跳转协议
 */
public class UrlJumpProtocol {
    /** H5类型 */
    private static final String TYPE_H5 = "lthtml";

    /** 原生类型 */
    private static final String TYPE_NATIVE = "ltnative";

    private static final String TYPE_IMAGE = "ltcdv";

    /**
     * The mHead value that makes jumpTo call showImagePreviewAlt for image links. It is also the
     * default for web links with no usable letalkhead.
     */
    private static final int STAT_ORIGINAL_IMAGE = 1;

    /** 跳转类型 */
    private String mType;
    /** 链接地址 */
    private String mUrl;
    /**
     * Stays 0 unless it is set from letalkhead or from the parsed Segment.
     */
    private int mHead;

    /**
     * Empty input returns before any field is set, which leaves mUrl null so jumpTo exits at once.
     */
    public UrlJumpProtocol(String httpUrl) {
        Debugger.d("URLJumpProtocol", "URLJumpProtocol, url is " + httpUrl);
        if (TextUtils.isEmpty(httpUrl)) {
            Debugger.e("URLJumpProtocol", "URLJumpProtocol is null");
            return;
        }

        String decodeUrl = StringUtils.decodeUrl(httpUrl);
        Debugger.d("URLJumpProtocol", "URLJumpProtocol, decodeURL is " + decodeUrl);
        Uri uri = Uri.parse(decodeUrl);
        String scheme = uri.getScheme();

        // Scheme matching ignores case. The letalk scheme is stored as native with the whole
        // decoded URI as its target and skips all query parsing.
        if (TYPE_IMAGE.equalsIgnoreCase(scheme)) {
            mType = TYPE_IMAGE;
        } else if (TYPE_H5.equalsIgnoreCase(scheme)) {
            mType = TYPE_H5;
        } else if (TYPE_NATIVE.equalsIgnoreCase(scheme)) {
            mType = TYPE_NATIVE;
        } else if ("letalk".equalsIgnoreCase(scheme)) {
            mType = TYPE_NATIVE;
            mUrl = uri.toString();
            return;
        }

        // mType is still empty only when the scheme matched none of the three custom types. Of
        // those remaining schemes, only http and https get a target.
        if (TextUtils.isEmpty(mType)) {
            // Web links are typed as image links, with mHead read from letalkhead. For example,
            // letalkhead=2 gives mHead 2 and later goToNativeActivity. A missing or non-numeric
            // value gives 1 and showImagePreviewAlt.
            if ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme)) {
                //兼容非客户端地址
                mUrl = uri.toString();
                List<String> headList = uri.getQueryParameters("letalkhead");
                if (headList != null && !headList.isEmpty()) {
                    try {
                        mHead = Integer.valueOf(headList.get(0));
                    } catch (NumberFormatException e) {
                        Debugger.e("URLJumpProtocol", "URLJumpProtocol, Exception is " + e);
                        mHead = STAT_ORIGINAL_IMAGE;
                    }
                } else {
                    mHead = STAT_ORIGINAL_IMAGE;
                }
                mType = TYPE_IMAGE;
            }
        } else {
            // For custom schemes, the first data parameter is read as JSON with url and head. A
            // parse error is logged, and segment stays null as if the parameter were absent.
            List<String> pathSegments = uri.getQueryParameters("data");
            Debugger.d("URLJumpProtocol", "URLJumpProtocol, pathSegments is " + pathSegments);
            Segment segment = null;
            if (pathSegments != null && !pathSegments.isEmpty()) {
                try {
                    segment = JsonParser.fromJson(pathSegments.get(0), Segment.class);
                } catch (Exception e) {
                    Debugger.e("URLJumpProtocol", "URLJumpProtocol, Exception is " + e);
                }
            }
            Debugger.d("URLJumpProtocol", "URLJumpProtocol, segment is " + segment);
            if (segment != null) {
                mUrl = segment.getUrl();
                mHead = segment.getHead();
            }
            //Uri scheme兼容
            if (TextUtils.isEmpty(mUrl)) {
                // The fallback parses the original, undecoded string and then decodes only the url
                // parameter's value.
                Uri parserUri = Uri.parse(httpUrl);
                pathSegments = parserUri.getQueryParameters("url");
                if (pathSegments != null && !pathSegments.isEmpty()) {
                    mUrl = StringUtils.decodeUrl(pathSegments.get(0));
                }
            }
        }
    }

    /**
     * Dispatch order matters. The H5 type or any commerce address is handled first, even for web
     * links typed as image. Image links come next, then native links. An empty target returns
     * before any branch runs.
     */
    public void jumpTo(Context context) {
        Debugger.d("URLJumpProtocol", "jumpToWeb, mUrl is " + mUrl + ", mType is " + mType + ", mHead is " +
                mHead);
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        if (TYPE_H5.equalsIgnoreCase(mType) || isCommerceUrl(mUrl)) {//H5类型，商城、支付、课程地址，直接web打开
            ChatUiHelper.showImagePreview(context, mUrl);
        } else if (TYPE_IMAGE.equalsIgnoreCase(mType)) {
            //学练赛相关
            if (mUrl.contains("voice.school.example/auth/m/teacher/teacherAssignList.htm") ||
                    mUrl.contains("voice.school.example/auth/m/voiceExercise/studentAlbumList.htm") ||
                    mUrl.contains("voice.school.example/auth/m/parent/childrenScoreList.htm")) {
                ChatUiHelper.goToVoiceCenter(context, mUrl);
                return;
            }
            if (mHead == STAT_ORIGINAL_IMAGE) {
                ChatUiHelper.showImagePreviewAlt(context, mUrl);
            } else {
                //其他URL打开方式
                ChatUiHelper.goToNativeActivity(context, mUrl);
            }
        } else if (TYPE_NATIVE.equalsIgnoreCase(mType)) { //原生类型，调本地链接
            // The first substring match wins. These letalk prefixes are matched case-sensitively
            // although the scheme check was not, so a link written in upper case falls through to
            // openUrlInApp.
            if (mUrl.contains("letalk://test_my_local_link")) {
                ChatUiHelper.showTestDialog(context);
            } else if (mUrl.contains("letalk://parent_child_chat_control")) {
                ChatUiHelper.goToParentStudentChatLimit(context);
            } else if (mUrl.contains("letalk://my/mychildren")) {
                ChatUiHelper.goToRelatedBind(context, 0);
            } else if (mUrl.contains("letalk://my/myparent")) {
                ChatUiHelper.goToRelatedBind(context, 1);
            } else if (mUrl.contains("letalk://out_sign")) {
                ChatUiHelper.openFieldSignIn(context);
            } else if (mUrl.contains("letalk://real_time_monitoring")) {
                ChatUiHelper.openMonitor(context);
            } else if (mUrl.contains("letalk://sign_record")) {
                ChatUiHelper.openUserSignList(context, mUrl);
            } else if (mUrl.contains("letalk://form_approve")) {
                ChatUiHelper.openFormMain(context);
            } else if (mUrl.contains("letalk://form_approval")) {
                ChatUiHelper.openFormPreview(context, mUrl);
            } else {
                //其他URL打开方式
                ChatUiHelper.openUrlInApp(context, mUrl);
            }
        }
    }

    /**
     * A substring test for three host names, so a name matches anywhere in the address, including
     * inside its query.
     */
    private boolean isCommerceUrl(String url) {
        return !TextUtils.isEmpty(url) &&
                (url.contains("course.school.example")
                        || url.contains("pay.school.example")
                        || url.contains("mall.school.example"));
    }

    /**
     * Replaces only the target. mType and mHead keep their parsed values, so jumpTo routes the new
     * address by the old type.
     */
    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * The JSON shape of the data parameter. If the parser leaves head unset, the int stays 0,
     * which jumpTo treats differently from STAT_ORIGINAL_IMAGE.
     */
    private static class Segment implements Serializable {
        @SerializedName("url")
        private String url;
        @SerializedName("head")
        private int head;

        @Override
        public String toString() {
            return "Segment{" +
                    "url='" + url + '\'' +
                    ", head=" + head +
                    '}';
        }

        public String getUrl() {
            return url;
        }

        public int getHead() {
            return head;
        }
    }

}
