// Stand-in for ExoPlayer 2.8 (not served; a media engine is not rebuilt): decodes nothing; it reads the source and reports the states a player reports for it.
package com.google.android.exoplayer2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A prepared source is read on a worker thread (an HLS playlist and each of its segments, or the
 * whole file). One that reads becomes ready, with the playlist's length as its duration (a plain
 * file's length is not known without a decoder: it ends as soon as it plays), plays on the clock
 * while play-when-ready and then ends; one that can't be read fails with a source error.
 */
public class SimpleExoPlayer implements Player {

    public interface VideoListener extends com.google.android.exoplayer2.video.VideoListener {
    }

    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Listener callbacks and the end timer always run on the main looper, whereas ExoPlayer
     * delivers events on the looper of the thread that created the player.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            positionMs = durationMs;
            changeState(STATE_ENDED);
        }
    };
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private int windowIndex;
    /** The position when the clock last started or stopped, and the clock's start while playing. */
    private long positionMs;
    private long startedAt;
    private long durationMs = C.TIME_UNSET;
    private Timeline timeline = Timeline.EMPTY;
    /** Counts the prepares, so a late answer for an earlier source is dropped. */
    private int generation;

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public Timeline getCurrentTimeline() {
        return timeline;
    }

    @Override
    public boolean isPlayingAd() {
        return false;
    }

    @Override
    public long getBufferedPosition() {
        // Once ready, the whole duration counts as buffered, because prepare has already read the
        // source in full; a plain file has a duration of 0, so it reports 0.
        return playbackState == STATE_READY || playbackState == STATE_ENDED ? Math.max(durationMs, 0) : getCurrentPosition();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public PlaybackParameters getPlaybackParameters() {
        return new PlaybackParameters(1f);
    }

    /**
     * The repeat mode is ignored: the real player loops in its repeat modes, but this one always
     * ends.
     */
    public void setRepeatMode(int repeatMode) {
    }

    public void prepare(MediaSource mediaSource) {
        prepare(mediaSource, true, true);
    }

    public void seekTo(long positionMs) {
        seekTo(windowIndex, positionMs);
    }

    public void clearVideoSurfaceView(SurfaceView surfaceView) {
    }

    public void clearVideoTextureView(TextureView textureView) {
    }

    public void addVideoListener(com.google.android.exoplayer2.video.VideoListener listener) {
    }

    public void setVideoSurface(Surface surface) {
    }

    public void setVideoSurfaceView(SurfaceView surfaceView) {
    }

    /**
     * Reports no renderers, unlike ExoPlayer, which counts the renderers its factory built.
     */
    public int getRendererCount() {
        return 0;
    }

    public int getRendererType(int index) {
        return C.TRACK_TYPE_UNKNOWN;
    }

    /**
     * resetState is ignored: the old timeline stays until the new source has been read, whereas
     * ExoPlayer clears it at once.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (resetPosition) positionMs = 0;
        handler.removeCallbacks(end);
        final int prepared = ++generation;
        // Only HLS and extractor sources give a uri; any other MediaSource fails with "no source",
        // whereas ExoPlayer plays any MediaSource.
        final Uri uri = mediaSource instanceof HlsMediaSource ? ((HlsMediaSource) mediaSource).uri
                : mediaSource instanceof ExtractorMediaSource ? ((ExtractorMediaSource) mediaSource).uri : null;
        final boolean hls = mediaSource instanceof HlsMediaSource;
        changeState(STATE_BUFFERING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                long length = 0;
                IOException failure = null;
                try {
                    if (hls) {
                        length = readPlaylist(uri);
                    } else {
                        read(uri);
                    }
                } catch (IOException | RuntimeException e) {
                    failure = e instanceof IOException ? (IOException) e : new IOException(e);
                }
                final long readMs = length;
                final IOException error = failure;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (prepared != generation) return;
                        if (error != null) {
                            playbackState = STATE_IDLE;
                            ExoPlaybackException exception = ExoPlaybackException.createForSource(error);
                            for (EventListener listener : listeners) listener.onPlayerError(exception);
                            return;
                        }
                        durationMs = readMs;
                        timeline = new SingleWindow(readMs * 1000);
                        for (EventListener listener : listeners) listener.onTimelineChanged(timeline, null, 0);
                        startedAt = SystemClock.uptimeMillis();
                        changeState(STATE_READY);
                        scheduleEnd();
                    }
                });
            }
        }, "exoplayer-source").start();
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        positionMs = getCurrentPosition();
        startedAt = SystemClock.uptimeMillis();
        this.playWhenReady = playWhenReady;
        for (EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, playbackState);
        scheduleEnd();
    }

    @Override
    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        this.positionMs = durationMs > 0 ? Math.min(positionMs, durationMs) : positionMs;
        startedAt = SystemClock.uptimeMillis();
        if (playbackState == STATE_ENDED && this.positionMs < durationMs) {
            playbackState = STATE_READY;
        }
        // Reason 1 is a seek discontinuity. ExoPlayer calls onSeekProcessed after each seek, but
        // it is never called here, and a seek out of ENDED returns to READY with no state
        // callback.
        for (EventListener listener : listeners) listener.onPositionDiscontinuity(1);
        scheduleEnd();
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    @Override
    public long getCurrentPosition() {
        if (playbackState != STATE_READY || !playWhenReady) return positionMs;
        long position = positionMs + SystemClock.uptimeMillis() - startedAt;
        return durationMs >= 0 ? Math.min(position, durationMs) : position;
    }

    @Override
    public long getContentPosition() {
        return getCurrentPosition();
    }

    public long getDuration() {
        return durationMs;
    }

    public void stop() {
        generation++;
        handler.removeCallbacks(end);
        // Listeners get no onPlayerStateChanged for this move to IDLE, which ExoPlayer reports.
        playbackState = STATE_IDLE;
    }

    public void release() {
        stop();
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    private void changeState(int state) {
        playbackState = state;
        for (EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, state);
    }

    /** While ready and playing, the end comes when the clock reaches the duration. */
    private void scheduleEnd() {
        handler.removeCallbacks(end);
        if (playbackState == STATE_READY && playWhenReady) {
            handler.postDelayed(end, Math.max(0, durationMs - getCurrentPosition()));
        }
    }

    /** Reads an HLS playlist and each segment it names (a nested playlist in turn); its length in ms. */
    private static long readPlaylist(Uri uri) throws IOException {
        String text = new String(read(uri), StandardCharsets.UTF_8);
        if (!text.startsWith("#EXTM3U")) throw new IOException("not an HLS playlist: " + uri);
        double seconds = 0;
        long nestedMs = 0;
        for (String line : text.split("\r?\n")) {
            line = line.trim();
            if (line.startsWith("#EXTINF:")) {
                seconds += Double.parseDouble(line.substring(8).split(",")[0]);
            } else if (!line.isEmpty() && !line.startsWith("#")) {
                Uri segment = Uri.parse(new URL(new URL(uri.toString()), line).toString());
                if (line.endsWith(".m3u8")) {
                    nestedMs += readPlaylist(segment);
                } else {
                    read(segment);
                }
            }
        }
        return Math.round(seconds * 1000) + nestedMs;
    }

    private static byte[] read(Uri uri) throws IOException {
        if (uri == null) throw new IOException("no source");
        InputStream in;
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            if (connection.getResponseCode() != 200) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + uri);
            }
            in = connection.getInputStream();
        } else {
            in = new FileInputStream(uri.getPath());
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** One window of one period, of the source's length. */
    private static final class SingleWindow extends Timeline {
        private final long durationUs;

        SingleWindow(long durationUs) {
            this.durationUs = durationUs;
        }

        @Override
        public int getWindowCount() {
            return 1;
        }

        @Override
        public Window getWindow(int windowIndex, Window window) {
            window.firstPeriodIndex = 0;
            window.lastPeriodIndex = 0;
            window.durationUs = durationUs;
            return window;
        }

        @Override
        public int getPeriodCount() {
            return 1;
        }

        @Override
        public Period getPeriod(int periodIndex, Period period) {
            period.durationUs = durationUs;
            return period;
        }
    }
}
