// Stand-in for the Tiny image compressor (not served): decodes with Android's BitmapFactory, scales down to the
// requested bounds and writes a JPEG no larger than the requested size; work runs on the calling thread.
package com.zxy.tiny;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zxy.tiny.callback.BitmapCallback;
import com.zxy.tiny.callback.FileCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Tiny {

    private static final Tiny INSTANCE = new Tiny();

    public static Tiny getInstance() {
        return INSTANCE;
    }

    public static class BitmapCompressOptions {
        public Bitmap.Config config = Bitmap.Config.ARGB_8888;
        public int width;
        public int height;
    }

    public static class FileCompressOptions extends BitmapCompressOptions {
        /** Largest file size in KB; 0 keeps the default quality. */
        public float size;
        public String outfile;
        public int quality = 76;
    }

    public Source source(File file) {
        return new Source(file, null, 0);
    }

    public Source source(InputStream in) {
        return new Source(null, in, 0);
    }

    public Source source(int resId) {
        return new Source(null, null, resId);
    }

    public static class Source {
        private final File file;
        private final InputStream in;
        private final int resId;

        Source(File file, InputStream in, int resId) {
            this.file = file;
            this.in = in;
            this.resId = resId;
        }

        public FileRequest asFile() {
            return new FileRequest(this);
        }

        public BitmapRequest asBitmap() {
            return new BitmapRequest(this);
        }

        Bitmap decode(BitmapCompressOptions options) throws IOException {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = options.config;
            byte[] data = null;
            if (file == null && in != null) {
                data = readAll(in);
            }
            if (options.width > 0 && options.height > 0) {
                opts.inJustDecodeBounds = true;
                decodeWith(opts, data);
                int sample = 1;
                while (opts.outWidth / (sample * 2) >= options.width && opts.outHeight / (sample * 2) >= options.height) {
                    sample *= 2;
                }
                opts.inSampleSize = sample;
                opts.inJustDecodeBounds = false;
            }
            Bitmap bitmap = decodeWith(opts, data);
            if (bitmap == null) {
                throw new IOException("image cannot be decoded");
            }
            return bitmap;
        }

        private Bitmap decodeWith(BitmapFactory.Options opts, byte[] data) throws IOException {
            if (file != null) {
                return BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
            }
            if (data != null) {
                return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            }
            return BitmapFactory.decodeResource(application().getResources(), resId, opts);
        }
    }

    public static class FileRequest {
        private final Source source;
        private FileCompressOptions options = new FileCompressOptions();

        FileRequest(Source source) {
            this.source = source;
        }

        public FileRequest withOptions(FileCompressOptions options) {
            this.options = options;
            return this;
        }

        public void compress(FileCallback callback) {
            try {
                Bitmap bitmap = source.decode(options);
                int quality = options.quality;
                byte[] jpeg = toJpeg(bitmap, quality);
                while (options.size > 0 && jpeg.length > options.size * 1024 && quality > 10) {
                    quality -= 6;
                    jpeg = toJpeg(bitmap, quality);
                }
                File out = options.outfile != null ? new File(options.outfile) : File.createTempFile("tiny", ".jpg");
                FileOutputStream stream = new FileOutputStream(out);
                try {
                    stream.write(jpeg);
                } finally {
                    stream.close();
                }
                callback.callback(true, out.getAbsolutePath(), null);
            } catch (Exception e) {
                callback.callback(false, null, e);
            }
        }
    }

    public static class BitmapRequest {
        private final Source source;
        private BitmapCompressOptions options = new BitmapCompressOptions();

        BitmapRequest(Source source) {
            this.source = source;
        }

        public BitmapRequest withOptions(BitmapCompressOptions options) {
            this.options = options;
            return this;
        }

        public void compress(BitmapCallback callback) {
            try {
                callback.callback(true, source.decode(options), null);
            } catch (Exception e) {
                callback.callback(false, null, e);
            }
        }
    }

    static byte[] toJpeg(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The running application, for decoding the app's own drawables (nothing calls an init). */
    static Application application() throws IOException {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IOException("no application to load resources from", e);
        }
    }
}
