/*
 * Shows a chat video message full screen, taking the VideoMessage from the launching intent and
 * closing at once if it or its entity is missing. Playback follows the SurfaceView lifecycle: when
 * the surface is created, prepareVideo either plays a local file or downloads one on an IO thread
 * and returns to the main thread. startPlayer then loads that path into a MediaPlayer bound to the
 * shared surfaceHolder, and onPrepared sizes the view and starts playback. The player is released
 * when the surface is destroyed or the activity is destroyed. Pausing, tapping the video or back,
 * or a recall of this message closes the screen.
 */
package com.fenvilin.letalk.ui.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.http.HttpApi;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.imservice.entity.VideoMessage;
import com.fenvilin.letalk.imservice.event.ImageUploadEvent;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.utils.FileUtils2;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.libs.utils.DensityUtils;
import com.fenvilin.libs.view.ToastUtils;

import de.greenrobot.event.EventBus;

import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * @Description: 视频播放页
 */

public class MediaPlayerActivity extends AppCompatActivity implements View.OnClickListener {
    private SurfaceView videoView;
    private ImageView playButton;
    /**
     * Created lazily by startPlayer and set back to null whenever it is released, so null means no
     * player exists.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Null from surfaceDestroyed until the next surfaceCreated; startPlayer does nothing while it
     * is null.
     */
    private SurfaceHolder surfaceHolder;
    private ImageView loadFailedView;
    private ImageView backButton;
    private ProgressBar progressBar;
    /**
     * Path handed to setDataSource, re-read from videoMessage before each start so a freshly
     * downloaded file is picked up.
     */
    private String videoPath;
    private VideoMessage videoMessage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, so this stays
        // ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // hide title of the activity
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_activity_play);

        Intent intent = getIntent();
        // 获取传过来的data
        videoMessage = (VideoMessage) intent.getSerializableExtra("VIDEO_MESSAGE_DATA");
        // With no message entity there is nothing to play; returning skips view setup and EventBus
        // registration, and onDestroy still copes because releasePlayer and unregistering are both
        // guarded.
        if (videoMessage == null || videoMessage.videoMessageEntity == null) {
            ToastUtils.makeText(this, getString(R.string.camera_video_module_video_invalid), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        initViews();
        initSurface();

        // The check keeps a second registration of the same subscriber from reaching EventBus.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    private void initSurface() {
        surfaceHolder = videoView.getHolder();


        // Preparation waits for surfaceCreated because the player needs a live holder for
        // setDisplay.
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // surface is created, on this content, mediaplayer can get ready to play video
                surfaceHolder = holder;
                prepareVideo();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                surfaceHolder = holder;
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Clearing the holder stops startPlayer from using a dead surface; because the
                // player is also released here, a recreated surface runs prepareVideo again and
                // builds a fresh player.
                surfaceHolder = null;
                // 在surface被destroy时, release mediaplayer
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        });
    }

    /**
     * prepare video, execution logic:
     * 1. the local video file exists: play it directly
     * 2. otherwise download it from the video url (or from the stored path if there is no url), then play
     * 3. neither path nor url: show the load failed view
     */
    private void prepareVideo() {
        videoPath = videoMessage.getVideoPath();

        if (TextUtils.isEmpty(videoPath)) {
            if (!TextUtils.isEmpty(videoMessage.videoMessageEntity.videoUrl)) {
                downloadVideo(videoMessage.videoMessageEntity.videoUrl);
            } else {
                progressBar.setVisibility(View.GONE);
                loadFailedView.setVisibility(View.VISIBLE);
            }
        } else {
            // Example: a stored path whose file was deleted triggers a download from videoUrl if
            // present, otherwise the stored path itself is passed to downloadVideo as the address.
            if (FileUtils2.fileExists(videoPath)) {
                startPlayer();
            } else {
                if (!TextUtils.isEmpty(videoMessage.videoMessageEntity.videoUrl)) {
                    downloadVideo(videoMessage.videoMessageEntity.videoUrl);
                } else {
                    downloadVideo(videoPath);
                }
            }
        }
    }

    private void downloadVideo(final String url) {
        // The download runs on an IO thread and saves into the video directory for the current
        // peer id, named after the last part of the address, so a repeat request for the same
        // address finds the existing file.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                //存储的目录
                String path = StringUtils.getVideoDir(IMLoginManager.getInstance().getPeerId());
                //文件名字
                String filename = FileUtils2.getFileName(url);
                File file = new File(path, filename);

                // An existing file is reused without any network request.
                if (!file.exists()) {
                    Response<ResponseBody> response = HttpManager2.getInstance().apiRetrofit
                            .create(HttpApi.class)
                            .getStream(url).execute();
                    // An unsuccessful response writes nothing, so the file stays absent and the
                    // failure branch below is taken.
                    if (response.isSuccessful()) {
                        // Written to a temporary file first so that only a complete download gets
                        // the final name.
                        File tmpFile = new File(path, filename + ".tmp");
                        BufferedSink sink = Okio.buffer(Okio.sink(tmpFile));
                        try {
                            sink.writeAll(response.body().source());
                            sink.flush();
                        } finally {
                            try {
                                sink.close();
                            } finally {
                                response.body().close();
                            }
                        }
                        // If renaming fails, the partial temp file is removed and the missing
                        // final file leads to the error path.
                        if (!tmpFile.renameTo(file)) {
                            tmpFile.delete();
                        }
                    }
                }

                if (file.exists()) {
                    // Saving the absolute path on the message lets a later prepareVideo play the
                    // local copy directly.
                    videoMessage.setVideoPath(file.getAbsolutePath());
                    videoMessage.setContent(videoMessage.getContent());
                    e.onNext(0);
                } else {
                    e.onError(null);
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onNext(Object o) {
                        handleResult((Integer) o);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    public void handleResult(Integer i) {
                        // The download can outlive the screen; once finishing or destroyed, the
                        // player must not be started on a closed activity.
                        if (isFinishing()) {
                            return;
                        }

                        // isDestroyed exists only from API 17, so older devices rely on the
                        // isFinishing check alone.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            if (isDestroyed()) {
                                return;
                            }
                        }

                        // The worker stored the downloaded file's path on the message, so it is
                        // copied here before starting.
                        videoPath = videoMessage.getVideoPath();
                        startPlayer();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any download failure hides the spinner and shows the load-failed image
                        // instead of playing.
                        progressBar.setVisibility(View.GONE);
                        loadFailedView.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void initViews() {
        videoView = (SurfaceView) findViewById(R.id.surfaceView_play);
        playButton = (ImageView) findViewById(R.id.iv_play);
        backButton = (ImageView) findViewById(R.id.iv_back);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        loadFailedView = (ImageView) findViewById(R.id.ic_load_failed);

        // The spinner stays visible until onPrepared or a failure hides it.
        progressBar.setVisibility(View.VISIBLE);

        videoView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
    }

    private void startPlayer() {
        // Without a surface there is nothing to draw on; surfaceCreated will call prepareVideo and
        // reach this again.
        if (surfaceHolder == null) {
            return;
        }

        // The first call builds and wires the player; later calls reset it to the idle state,
        // where setDataSource is allowed again.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(onPreparedListener);
            mediaPlayer.setOnCompletionListener(onCompletionListener);
            mediaPlayer.setOnErrorListener(onErrorListener);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnSeekCompleteListener(onSeekCompleteListener);
        } else {
            mediaPlayer.reset();
        }

        // All failures show the play-failed toast; an IOException also shows the load failed view.
        try {
            mediaPlayer.setDataSource(videoPath);
            // Preparation is asynchronous; playback continues in onPreparedListener once the media
            // is ready.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
            loadFailedView.setVisibility(View.VISIBLE);
            ToastUtils.makeText(MediaPlayerActivity.this, getString(R.string.chat_play_fail), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.makeText(MediaPlayerActivity.this, getString(R.string.chat_play_fail), Toast.LENGTH_SHORT).show();
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            // stop is only called while playing; release follows in every case, and the field is
            // cleared so no one uses the released player.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen closes it instead of keeping a paused player; onDestroy then frees
        // the resources.
        finish();
    }

    OnPreparedListener onPreparedListener = new OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer men) {
            // Starts only if the player still exists and is not already playing, so a late
            // callback after release is ignored.
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                adjustVideoSize();
                playButton.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                videoView.setEnabled(true); // 开启视频view的响应事件
                progressBar.setVisibility(View.GONE);

                // The surface is attached right before start so frames render into the sized view.
                mediaPlayer.setDisplay(surfaceHolder);
                mediaPlayer.start();
            }
        }
    };

    private OnCompletionListener onCompletionListener = new OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // 视频播放完成
            mediaPlayer.seekTo(0);  // 下次再播放的时候让mediaplayer从头开始播放视频
            videoView.setEnabled(false); // 播放完毕之后不响应点击事件
            playButton.setVisibility(View.VISIBLE); // 显现中间播放按钮，让playButton可以点击
            backButton.setVisibility(View.VISIBLE); // 显现返回按钮
        }
    };

    private OnErrorListener onErrorListener = new OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // 播放的时候遇到了错误, 不能播放当前的视频
            ToastUtils.makeText(MediaPlayerActivity.this, MediaPlayerActivity.this.getString(R.string.camera_video_module_unknown_error_occurred_during_video_playback), Toast.LENGTH_SHORT).show();
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener.
            return true;
        }
    };

    private OnSeekCompleteListener onSeekCompleteListener = new OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
        }
    };

    /**
     * 按屏幕宽度等比例缩放视频显示区域, 并居中显示
     */
    private void adjustVideoSize() {
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();

        int width = DensityUtils.getScreenWidth(this);
        // Height keeps the aspect ratio at full screen width; for example, a 640x480 video on a
        // 1080-pixel-wide screen gives 480*1080/640 = 810.
        int height = (int) ((videoHeight * width) / (float) videoWidth);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        lp.gravity = Gravity.CENTER;
        videoView.setLayoutParams(lp);
    }

    /**
     * 处理播放按钮和返回的点击
     */
    @Override
    public void onClick(View v) {
        // After completion the player sits at position 0 and the video view is disabled, so the
        // play button restarts playback and only back closes; during playback, tapping the video
        // closes the screen.
        switch (v.getId()) {
            case R.id.iv_play:
                playButton.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                videoView.setEnabled(true);
                mediaPlayer.start();
                break;
            case R.id.surfaceView_play:
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    // 处理撤回消息
    public void onEventMainThread(ImageUploadEvent event) {
        // A recall that lists this video's message id closes the player so recalled content is no
        // longer shown.
        switch (event.getType()) {
            case RECALL_MESSAGE_NOTIFY:
                ArrayList<ChatMessage> recallMessages = event.getMessages();
                if (recallMessages != null && !recallMessages.isEmpty()) {
                    for (ChatMessage recallMessage : recallMessages) {
                        if (recallMessage.getMsgId() == videoMessage.getMsgId()) {
                            finish();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // releasePlayer copes both with a player never created and with one already released in
        // surfaceDestroyed.
        super.onDestroy();

        releasePlayer();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
