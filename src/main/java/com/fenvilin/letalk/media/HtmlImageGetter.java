/*
 * Supplies images for Html.fromHtml rendering. Sources that are inline data:image base64 URIs are
 * decoded at once into a sized BitmapDrawable. Any other source gets an empty placeholder right
 * away, and a background download fills it later. The download task resolves the address through
 * ServerConfig and decodes the stream. Back on the UI thread it resizes the placeholder, stores
 * the image inside it and makes the host view lay out and redraw. The placeholder draws nothing
 * until that image arrives.
 */
package com.fenvilin.letalk.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.fenvilin.letalk.http.ServerConfig;

import java.io.InputStream;
import java.net.URL;

public class HtmlImageGetter implements Html.ImageGetter {
    /**
     * The context only supplies resources for new drawables; the view is the one refreshed when a
     * download finishes.
     */
    Context context;
    View view;

    public HtmlImageGetter(View view, Context context) {
        this.context = context;
        this.view = view;
    }

    @Override
    public Drawable getDrawable(String source) {
        BitmapDrawable bitmapDrawable = null;
        // A source counts as inline when it starts with data:image and contains base64 later on;
        // every other source is treated as an address to download.
        if (source.matches("data:image.*base64.*")) {
            // base64 encode picture
            String base64 = source.replaceAll("data:image.*base64", "");
            byte[] outBytes = Base64.decode(base64, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(outBytes, 0, outBytes.length);
            BitmapDrawable bd = new BitmapDrawable(context.getResources(), bitmap);
            // Bounds are set to the bitmap's own size, because the span draws the drawable within
            // its bounds.
            bd.setBounds(0, 0, bd.getIntrinsicWidth(), bd.getIntrinsicHeight());
            bitmapDrawable = bd;

        } else {
            // The placeholder starts with empty bounds, so the text is first laid out with no room
            // for the image; applyDrawable enlarges it once the download ends.
            PlaceholderDrawable drawable = new PlaceholderDrawable();
            new ImageDownloadTask(drawable).execute(source);
            bitmapDrawable = drawable;
        }
        return bitmapDrawable;
    }

    private class ImageDownloadTask extends AsyncTask<String, Void, Drawable> {
        PlaceholderDrawable placeholder;

        private ImageDownloadTask(PlaceholderDrawable placeholder) {
            this.placeholder = placeholder;
        }

        @Override
        protected Drawable doInBackground(String... params) {
            return loadDrawable(params);
        }

        protected Drawable loadDrawable(String... params) {
            return fetchDrawable(params[0]);
        }

        @Override
        protected void onPostExecute(Drawable result) {
            applyDrawable(result);
        }

        protected void applyDrawable(Drawable drawable) {
            if (drawable != null) {
                // Growing the placeholder to the downloaded image's size is what gives the span
                // its space on the next layout.
                placeholder.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

                placeholder.image = drawable;
                if (view instanceof TextView) {
                    // Set the text again so the layout makes room for the new size.
                    ((TextView) view).setText(((TextView) view).getText());
                }
                view.invalidate();
            }
        }

        private Drawable fetchDrawable(String urlString) {
            Drawable drawable = null;
            try {
                URL url = new URL(ServerConfig.resolve(urlString));
                // try-with-resources closes the stream even when decoding throws.
                try (InputStream is = (InputStream) url.getContent()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    drawable = new BitmapDrawable(context.getResources(), bitmap);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any failure, such as a malformed address or a failed connection, leaves this null.
            // applyDrawable ignores null, so the placeholder stays blank.
            return drawable;
        }
    }

    private static class PlaceholderDrawable extends BitmapDrawable {
        private Drawable image;

        @Override
        public void draw(Canvas canvas) {
            // Draws nothing while the download is pending or after it has failed.
            if (image != null) {
                image.draw(canvas);
            }
        }
    }
}
