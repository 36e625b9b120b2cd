/*
 * Produces push and pull RTMP addresses for an audio or video stream and hands them to an
 * OnFinishListener. getUrl routes on the server type. For FMS_TYPE it builds the push URL locally
 * from host, port and the relative name made by the inner VideoUrl/AudioUrl, and it passes that
 * same string as both push and pull. For TENCENT_CLOUD_TYPE it runs the subclass's request on an
 * io thread with retries, then on the main thread either hands the result to
 * getTencentCloudServerSuccess or falls back to getUrl with FMS_TYPE. userId set in getUrl is read
 * later by the inner URL classes, and the static sStreamType is one setting shared by every
 * instance.
 */
package com.meltavel.media.rtmp.business;

import android.support.annotation.IntDef;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.meltavel.media.rtmp.business.audio.AbstractAudioUrl;
import com.meltavel.media.rtmp.business.video.AbstractVideoUrl;
import com.meltavel.util.Logger;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

//当前存在2种推流方式 1.通过腾讯云 2.通过自己在服务器搭建的fms
public abstract class AbstractAVUrlControl<T> {
    public static final int AUDIO_TYPE = 1;
    public static final int VIDEO_TYPE = 2;
    //通过FMS
    public static final int FMS_TYPE = 0;
    //通过腾讯云
    public static final int TENCENT_CLOUD_TYPE = 1;

    public static final int NULL_TYPE = -1;
    protected static final String TAG = "AVUrlControl";

    /**
     * Selects the "student" or "teacher" tag in generated stream names.
     */
    private boolean isStudent;
    /**
     * Written by getUrl before any URL is built; VideoUrl and AudioUrl read it as their key.
     */
    private long userId;
    /**
     * Retry budget for request; each attempt decrements it, and the count carries over between
     * calls on the same instance.
     */
    private int mRetryCount;

    //支持不同服务端 0:fms 1:腾讯云
    private static int sStreamType = NULL_TYPE;

    protected AbstractAVUrlControl(boolean isStudent, int retry) {
        this.isStudent = isStudent;
        this.mRetryCount = retry;
    }

    //根据服务端设置不同推流判断类型 0:fms 1:腾讯云
    public static void setStreamType(int type) {
        // Any int is stored; getStreamType maps unknown values to NULL_TYPE.
        sStreamType = type;
    }

    public static
    @ServerType
    int getStreamType() {
        // Narrows the stored value to a ServerType; for example a stored 5 comes back as NULL_TYPE
        // (-1).
        int type;
        switch (sStreamType) {
            case FMS_TYPE:
                type = FMS_TYPE;
                break;
            case TENCENT_CLOUD_TYPE:
                type = TENCENT_CLOUD_TYPE;
                break;
            default:
                type = NULL_TYPE;
        }
        return type;
    }

    /**
     * 获取最终的RTMP URL
     *
     * @param listener 获取推流成功后的监听器,回调主线程, 在创建新线程请求网络
     */
    public void getUrl(long lessonId, long userId, @MediaType int mediaType, @ServerType int serverType, OnFinishListener listener) {
        // Stored before dispatch so getKey in VideoUrl/AudioUrl returns this user's id.
        this.userId = userId;
        if (serverType == FMS_TYPE) {
            Logger.log(TAG, "FMS_TYPE");
            handleFMSServer(mediaType, listener);
        } else if (serverType == TENCENT_CLOUD_TYPE) {
            Logger.log(TAG, "TENCENT_CLOUD_TYPE");
            handleTencentCloudServer(lessonId, userId, mediaType, listener);
        } else {
            //默认当前环境为fms
            Logger.log(TAG, "不存在对应类型的服务器 serverType = " + serverType);
            // NULL_TYPE and any other unknown type are handled as FMS.
            handleFMSServer(mediaType, listener);
        }

    }

    //处理fms服务
    protected void handleFMSServer(@MediaType int mediaType, OnFinishListener listener) {
        //生成RTMP推流URL
        String pushUrl = null;
        // If mediaType is neither VIDEO_TYPE nor AUDIO_TYPE, pushUrl stays null and the listener
        // receives null for both addresses.
        if (mediaType == VIDEO_TYPE) {
            VideoUrl videoUrl = new VideoUrl();
            final String baseUrl = videoUrl.getBaseUrl(getVideoHost(), getPort());
            pushUrl = baseUrl.concat(videoUrl.getRelativeUrl());
        } else if (mediaType == AUDIO_TYPE) {
            AudioUrl audioUrl = new AudioUrl();
            final String baseUrl = audioUrl.getBaseUrl(getAudioHost(), getPort());
            // For a student with userId 42, the relative part is
            // "student-42-audio-<timestamp>-PAD", appended to the base URL.
            pushUrl = baseUrl.concat(audioUrl.getRelativeUrl());
        }
        // FMS uses one address for both pushing and pulling.
        handleUrlResult(pushUrl, pushUrl, listener);
    }

    //处理腾讯云服务 例如向腾讯云请求服务
    protected void handleTencentCloudServer(long lessonId, long userId, @MediaType int mediaType, OnFinishListener listener) {
        // just("") only starts the chain, so that the map step runs on an io thread.
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Function<String, T>() {
                    @Override
                    public T apply(String s) throws Exception {
                        long startRequestTime = System.currentTimeMillis();
                        T t = null;
                        // Allows up to mRetryCount + 1 attempts and stops at the first non-null
                        // result. For example, with 2 the attempts run at 2, 1 and 0, and then -1
                        // ends the loop. A thrown exception and a null return both count as failed
                        // attempts.
                        while (mRetryCount >= 0 && t == null) {
                            try {
                                Logger.log(TAG, "重试次数 " + mRetryCount);
                                t = request(lessonId, userId, mediaType);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // The finally block decrements even when request throws, so the
                                // loop cannot spin forever.
                                --mRetryCount;
                            }
                        }
                        Logger.log(TAG, "请求花费总时间 " + (System.currentTimeMillis() - startRequestTime));
                        // RxJava 2's map turns a null return into an error, so if every attempt
                        // fails the error consumer below receives it.
                        return t;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<T>() {
                    @Override
                    public void accept(T t) throws Exception {
                        if (t != null) {
                            Logger.log(TAG, "获取腾讯云成功");
                            getTencentCloudServerSuccess(t, listener);
                        } else {
                            Logger.log(TAG, "获取腾讯云失败 ");
                            //其他服务器生成url地址
                            getUrl(lessonId, userId, mediaType, FMS_TYPE, listener);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Falls back to FMS addresses, so the listener is still called on the main
                        // thread after the cloud path fails.
                        Logger.log(TAG, "获取腾讯云失败 " + throwable.toString());
                        //其他服务器生成url地址
                        getUrl(lessonId, userId, mediaType, FMS_TYPE, listener);
                    }
                });
    }

    /**
     * @param pushUrl  推流地址
     * @param pullUrl  拉流地址
     * @param listener 获取推流拉流成功后的监听
     */
    protected void handleUrlResult(String pushUrl, String pullUrl, OnFinishListener listener) {
        // Runs on the caller's thread: the main thread after the cloud path, or whatever thread
        // called getUrl directly for FMS.
        Logger.debug("pushUrl = " + pushUrl + "  pullUrl = " + pullUrl);
        listener.onFinish(pushUrl, pullUrl);
    }

    /**
     * 当前不修改推流/拉流地址
     *
     * @param pushHost 推流域名
     * @param pullHost 拉流域名
     */
    protected void setFmsHost(String pushHost, String pullHost) {
        if (!TextUtils.isEmpty(pushHost)) {
        }
        if (!TextUtils.isEmpty(pullHost)) {
        }
    }

    /**
     * 获取Rtmp服务器ip主机 截取/live之前的部分并去掉rtmp://前缀, 不含/live时返回defaultHost
     *
     * @param url         url
     * @param defaultHost defaultHost
     * @return 服务器主机
     */
    public static String getRtmpServerIp(String url, @NonNull String defaultHost) {
        String host = defaultHost;
        if (!TextUtils.isEmpty(url)) {
            try {
                String path = AbstractLekeUrl.PATH;
                int pathIndex = url.indexOf("/" + path);
                if (pathIndex != -1) {
                    host = url.substring(0, pathIndex);
                    host = host.replace("rtmp://", "");
                }
            } catch (Exception ignore) {

            }
        }
        return host;
    }

    /**
     * Called on an io thread inside the retry loop; returning null or throwing counts as a failed
     * attempt.
     */
    @WorkerThread
    protected abstract T request(long lessonId, long userId, int mediaType) throws IOException;

    /**
     * Called on the main thread with a non-null result; the listener is reached only through this
     * implementation.
     */
    @MainThread
    protected abstract void getTencentCloudServerSuccess(T t, OnFinishListener listener);

    public static String getAudioHost() {
        return null;
    }

    public static String getVideoHost() {
        return null;
    }

    /**
     * Fixed port shared by both FMS URL builders and getAudioBaseUrl.
     */
    public static int getPort() {
        return 8080;
    }

    public static String getAudioBaseUrl() {
        // Combines the "rtmp" scheme, the audio host, the port and the "live" path.
        return AbstractLekeUrl.createBaseUrl(AbstractLekeUrl.SCHEME, getAudioHost(), getPort(), AbstractLekeUrl.PATH);
    }


    @Retention(RetentionPolicy.SOURCE)
    @IntDef({FMS_TYPE, TENCENT_CLOUD_TYPE, NULL_TYPE})
    public @interface ServerType {
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({AUDIO_TYPE, VIDEO_TYPE})
    public @interface MediaType {
    }

    /**
     * A non-static inner class, so it reads isStudent and userId of the enclosing control at call
     * time.
     */
    private class VideoUrl extends AbstractVideoUrl {

        @Override
        protected String getTag() {
            return isStudent ? "student" : "teacher";
        }

        @Override
        protected String getKey() {
            return String.valueOf(userId);
        }
    }

    private class AudioUrl extends AbstractAudioUrl {

        @Override
        protected String getTag() {
            return isStudent ? "student" : "teacher";
        }


        @Override
        protected String getKey() {
            return String.valueOf(userId);
        }
    }

    /**
     * 推流/拉流地址生成成功接口 可能在主线程中
     */
    public interface OnFinishListener {
        /**
         * The FMS path passes the same string as pushUrl and pullUrl.
         */
        void onFinish(String pushUrl, String pullUrl);
    }
}
