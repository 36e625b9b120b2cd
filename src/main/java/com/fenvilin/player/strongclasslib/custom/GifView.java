/*
 * Decodes a raw resource into a Movie and draws the frame for the elapsed time, scaled to the
 * view's size, then asks for the next animation frame after each draw while playing. movieStart
 * anchors playback time and pausedTime holds the current offset within the loop. On resume,
 * setPaused shifts movieStart so playback continues from the frozen frame. Without a usable Movie,
 * measuring and drawing fall back to ImageView.
 */
package com.fenvilin.player.strongclasslib.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a GIF resource with android.graphics.Movie; setPaused freezes it on the current frame.
 * A resource that is no GIF is shown as a still image.
 */
public class GifView extends ImageView {

    private Movie movie;
    private boolean paused;
    /**
     * Uptime at which playback time 0 fell; 0 means not started yet, and the next unpaused draw
     * sets it.
     */
    private long movieStart;
    private int pausedTime;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMovieResource(int resId) {
        InputStream in = getResources().openRawResource(resId);
        try {
            movie = Movie.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        if (movie == null || movie.duration() <= 0) {
            movie = null;
            setImageResource(resId);
        }
        requestLayout();
        invalidate();
    }

    public void setPaused(boolean paused) {
        if (this.paused == paused) return;
        this.paused = paused;
        // For example, a frame frozen at 300 ms and resumed at uptime 10000 sets movieStart to
        // 9700, so the next draw computes 300 again.
        if (!paused) movieStart = SystemClock.uptimeMillis() - pausedTime;
        invalidate();
    }

    public boolean isPaused() {
        return paused;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            super.onDraw(canvas);
            return;
        }
        if (!paused) {
            long now = SystemClock.uptimeMillis();
            if (movieStart == 0) movieStart = now;
            // Elapsed time modulo the duration gives the position in the loop. The duration is
            // above 0 here because setMovieResource drops a movie without one.
            pausedTime = (int) ((now - movieStart) % movie.duration());
        }
        movie.setTime(pausedTime);
        canvas.save();
        canvas.scale((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (!paused) postInvalidateOnAnimation();
    }
}
