/*
 * Downloads a home-page banner image from the URL in the intent, compresses it into the cache
 * directory with Tiny, and announces the compressed file's path through a local broadcast. Work
 * runs on the IntentService worker thread, and errors are only logged.
 */
package com.fenvilin.letalk.imservice.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.http.HttpApi;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.utils.FileUtils2;
import com.fenvilin.letalk.utils.StringUtils;

import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import okhttp3.ResponseBody;

import retrofit2.Response;

import java.io.File;
import java.io.InputStream;

/**
 * @desp: 首页广告栏下载图片加上compress库压缩
 */
public class UpLoadBannerService extends IntentService
{
    private static final String TAG = "UpLoadBannerService";

    public UpLoadBannerService()
    {
        super(UpLoadBannerService.class.getSimpleName());
    }

    public UpLoadBannerService(String name)
    {
        super(name);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent)
    {
        // A missing or empty URL stops the work with a log line. The intent is dereferenced here
        // without a null check.
        String url = intent.getStringExtra("HOME_BANNER__URL");
        if (TextUtils.isEmpty(url))
        {
            Debugger.e(TAG, "onHandleIntent, url is null! ");
            return;
        }

        File cacheDir = StringUtils.getCacheDir();
        // The cache file name is derived from the URL, so the same URL maps to the same output
        // file. Expired cache entries are purged before each download.
        String cacheFileName = FileUtils2.getCacheFileName(url);
        final String cacheFile = cacheDir.getAbsolutePath() + File.separator + cacheFileName;
        FileUtils2.deleteExpiredCache(cacheDir, System.currentTimeMillis());

        try
        {
            HttpApi httpApi = HttpManager2.getInstance().retrofit.create(HttpApi.class);
            // execute() blocks, which fits here because onHandleIntent already runs off the main
            // thread.
            Response<ResponseBody> response = httpApi.getStream(url).execute();
            if (response.isSuccessful())
            {
                ResponseBody responseBody = response.body();
                InputStream inputStream = responseBody.byteStream();
                Tiny.FileCompressOptions compressOptions = new Tiny.FileCompressOptions();
                compressOptions.outfile = cacheFile;
                // Compressed output is written to cacheFile. Listeners for the banner action get
                // the path only on success; a failed compression or a non-successful response
                // sends nothing.
                Tiny.getInstance().source(inputStream).asFile().withOptions(compressOptions).compress(new FileCallback()
                {
                    @Override
                    public void callback(boolean isSuccess, String path, Throwable throwable)
                    {
                        if (isSuccess)
                        {
                            Intent intent = new Intent("com.fenvilin.letalk.imservice.handler.banner");
                            intent.putExtra("HOME_BANNER_FILE_PATH", path);
                            LocalBroadcastManager.getInstance(UpLoadBannerService.this.getApplicationContext()).sendBroadcast(intent);
                        }
                    }
                });
            }
        }
        catch (Exception e)
        {
            Debugger.e(TAG, "onHandleIntent, Exception = " + e.getMessage());
        }
    }
}
