/*
 * Downloads a banner image named by the intent's URL extra into the app image directory and
 * broadcasts the resulting file path locally. The work runs on the IntentService worker thread.
 * The Retrofit call is synchronous through execute(), so each intent's download finishes before
 * the next intent is handled. The response stream goes into the a_2 chain, with filePath set on
 * its options. The "com.fenvilin.letalk.imservice.handler.banner" broadcast carrying the output
 * path is sent only when that chain's callback reports success.
 */
package com.fenvilin.letalk.imservice.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.http.ApiClient;
import com.fenvilin.letalk.http.ApiService;
import com.fenvilin.letalk.utils.FileUtils;
import com.fenvilin.letalk.utils.FileUtils2;
import com.zxy.a.a_2;
import com.zxy.a.b.g_2;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import java.io.File;
import java.io.InputStream;

public class LoadBannerService extends IntentService {

    public LoadBannerService() {
        super("LoadBannerService");
    }

    public LoadBannerService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // An empty or missing URL ends handling here with only a log entry, and no broadcast is
        // sent.
        String url = intent.getStringExtra("HOME_BANNER__URL");
        if (TextUtils.isEmpty(url)) {
            Debugger.e("LoadBannerService", "onHandleIntent, url is null! ");
            return;
        }
        final File dir = FileUtils.getImageDir();
        String filename = FileUtils2.getFileNameFromUrl(url);
        final String filePath = dir.getAbsolutePath() + File.separator + filename;
        // The directory's modified time is stamped with the current time before the download
        // starts, and it stays stamped even if the download later fails.
        FileUtils2.updateModifiedTime(dir, System.currentTimeMillis());

        try {
            com.fenvilin.letalk.http.ApiService apiService = ApiClient.getInstance().retrofit.create(com.fenvilin.letalk.http.ApiService.class);
            Call<ResponseBody> bodyCall = apiService.downloadFile(url);
            Response<ResponseBody> execute = bodyCall.execute();
            // A non-successful HTTP response ends handling silently: nothing is logged and nothing
            // is broadcast.
            if (execute.isSuccessful()) {
                InputStream is = execute.body().byteStream();
                a_2.b_2 options = new a_2.b_2();
                options.g = filePath;
                a_2.a().a(is).b().a(options)
                        .a(new g_2() {
                            @Override
                            public void callback(boolean success, String outfile, Throwable e) {
                                if (success) {
                                    Intent intent = new Intent("com.fenvilin.letalk.imservice.handler.banner");
                                    intent.putExtra("HOME_BANNER_FILE_PATH", outfile);
                                    LocalBroadcastManager.getInstance(LoadBannerService.this).sendBroadcast(intent);
                                }
                            }
                        });
            }
        } catch (Exception e) {
            // An exception from building the service, running the request or the chain is only
            // logged, so listeners receive no broadcast on error.
            Debugger.e("LoadBannerService", "onHandleIntent, Exception = " + e.getMessage());
        }
    }
}
