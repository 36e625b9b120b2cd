/*
 * Downloads the video of one chat message when subscribed to as an RxJava source and writes it
 * into the logged-in user's video directory. It then stores the local path on the message, saves
 * the message to the database and emits the media item with downloaded set to true. A static
 * semaphore caps how many downloads run at once across all instances. On any exception, the same
 * item is emitted with downloaded set to false.
 */
package com.fenvilin.letalk.http.video;

import com.fenvilin.letalk.datebase.DatabaseManager;
import com.fenvilin.letalk.http.HttpApi;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.imservice.entity.VideoMessage;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.ui.entity.media.MediaItemHolder;
import com.fenvilin.letalk.utils.FileUtils2;
import com.fenvilin.letalk.utils.StringUtils;

import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import retrofit2.Response;

import java.io.File;
import java.util.concurrent.Semaphore;

public class VideoDownloader implements ObservableOnSubscribe<MediaItemHolder> {

    /**
     * All instances share one four-permit semaphore. Every acquire is paired with the release
     * in the finally block.
     */
    private static Semaphore semaphore = new Semaphore(4);
    private MediaItemHolder media;

    public VideoDownloader(MediaItemHolder media) {
        this.media = media;
    }

    @Override
    public void subscribe(ObservableEmitter<MediaItemHolder> emitter) {
        // Tracks whether a permit was obtained, so the finally block releases only permits
        // actually taken; acquire can throw InterruptedException before taking one.
        boolean acquired = false;
        try {
            semaphore.acquire();
            acquired = true;
            // A null media item returns without emitting anything, but the finally block still
            // returns the permit.
            if (media == null)
                return;
            VideoMessage message = media.getMessage();
            String url = message.videoMessageEntity.videoUrl;
            Response<ResponseBody> response = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class).getStream(url).execute();
            String filePath = StringUtils.getVideoDir(IMLoginManager.getInstance().getLoginId());
            String fileName = FileUtils2.getFileName(url);
            File file = new File(filePath, fileName);
            // Any earlier file with the same name is removed first, so the new download replaces
            // it.
            if (file.exists()) {
                file.delete();
            }
            BufferedSink fileSink = null;
            try {
                fileSink = Okio.buffer(Okio.sink(file));
                // The whole response body is read into memory before anything is written to the
                // file.
                fileSink.write(response.body().bytes());
                fileSink.flush();
            } finally {
                if (fileSink != null) {
                    fileSink.close();
                }
            }
            message.setVideoPath(file.getAbsolutePath());
            message.setContent(message.getContent());
            DatabaseManager.getInstance().saveMessage(message);
            media.setDownloaded(true);
            emitter.onNext(media);
        } catch (Exception e) {
            media.setDownloaded(false);
            emitter.onNext(media);
        } finally {
            if (acquired) {
                semaphore.release();
            }
        }
    }
}
