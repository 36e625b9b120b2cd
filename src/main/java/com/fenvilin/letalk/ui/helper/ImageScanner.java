/*
 * Queries the device's external image store through a support-library loader and reports one of
 * three results to a ScanCallback: whether any image exists, the images grouped into bucket
 * directories, or a flat list for one bucket. loadImages starts or restarts the loader.
 * onCreateLoader reads the query type, bucket id and GIF flag from the bundle and keeps the first
 * two in fields, which onLoadFinished later reads to pick the builder for the returned cursor.
 * ImageCursorLoader limits rows to JPEG and PNG, plus GIF when asked, and orders them newest-added
 * first, which decides the directory covers. The bundle must be non-null, since onCreateLoader
 * reads from it directly.
 */
package com.fenvilin.letalk.ui.helper;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.entity.media.Photo;
import com.fenvilin.letalk.ui.entity.media.PhotoDirectory;
import com.fenvilin.letalk.utils.DateHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static members; all work starts from loadImages.
 */
public class ImageScanner {

    /**
     * 加载系统中所有图像
     *
     * @param activity 背景Activity
     * @param bundle   包含的参数
     * @param callback 回调
     */
    public static void loadImages(FragmentActivity activity, Bundle bundle, ScanCallback callback) {
        // The support loader manager ties the load to the activity's lifecycle and delivers the
        // finished cursor to the callbacks on the main thread.
        LoaderManager loaderManager = activity.getSupportLoaderManager();
        // Every call uses loader id 0, so an existing loader with that id in this activity is
        // restarted with the new callbacks and bundle.
        loaderManager.restartLoader(0, bundle, new ImageLoaderCallbacks(activity, callback));
    }


    /**
     * For each finished load at most one method is called, matching the requested query type; none
     * is called when the cursor is null, the type is not 0, 1 or 2, or a type 2 load has no bucket
     * id.
     */
    public interface ScanCallback {
        /**
         * 是否存在图像
         *
         * @param hasImages 是否存在图像
         */
        void onHasImages(boolean hasImages);

        /**
         * 目录加载完成
         *
         * @param directories 图像目录
         */
        void onDirectoriesLoaded(List<PhotoDirectory> directories);

        /**
         * 图像加载完成
         *
         * @param photos 图像列表
         */
        void onPhotosLoaded(List<Photo> photos);
    }

    /**
     * One instance is created per loadImages call, so queryType and bucketId describe that single
     * load only.
     */
    static class ImageLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        private Context context;
        private ScanCallback callback;
        /**
         * Set in onCreateLoader from QUERY_PHOTO_TYPE, defaulting to 1 (directories) when the key
         * is absent, and read later in dispatchCursor.
         */
        private int queryType;
        /**
         * Null when EXTRA_BUCKET_ID is absent, in which case a type 2 load reports nothing.
         */
        private String bucketId;

        public ImageLoaderCallbacks(Context context, ScanCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
            queryType = args.getInt("QUERY_PHOTO_TYPE", 1);
            bucketId = args.getString("EXTRA_BUCKET_ID");
            // SHOW_GIF only changes the SQL selection, so when true GIFs appear in every query
            // type, including the type 0 count.
            boolean containsGif = args.getBoolean("SHOW_GIF", false);
            return new ImageCursorLoader(context, containsGif);
        }

        @Override
        public void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
            Cursor cursor = (Cursor) data;
            // The loader built in onCreateLoader is a CursorLoader, so its data is always a
            // Cursor.
            dispatchCursor((Loader<Cursor>) loader, cursor);
        }

        /**
         * queryType was set by onCreateLoader for this same load; 0 counts rows, 1 groups them
         * into directories, 2 filters them by bucket.
         */
        public void dispatchCursor(Loader<Cursor> loader, Cursor cursor) {
            if (cursor != null) {
                switch (queryType) {
                    case 0:
                        notifyHasImages(loader, cursor);
                        break;
                    case 1:
                        buildDirectories(loader, cursor);
                        break;
                    case 2:
                        buildPhotos(loader, cursor);
                        break;
                    default:break;
                }
            }
        }

        /**
         * The builders do not keep the cursor after returning, so there is nothing to drop here.
         */
        @Override
        public void onLoaderReset(android.support.v4.content.Loader loader) {

        }

        /**
         * 通知是否有图像
         *
         * @param loader loader
         * @param cursor cursor
         */
        private void notifyHasImages(Loader<Cursor> loader, Cursor cursor) {
            // Only the row count matters, and only rows passing ImageCursorLoader's MIME type
            // selection are counted.
            boolean hasImages = cursor.getCount() > 0;
            if (callback != null) {
                callback.onHasImages(hasImages);
            }
        }

        /**
         * 目录构建
         *
         * @param loader loader
         * @param cursor cursor
         */
        private void buildDirectories(Loader<Cursor> loader, Cursor cursor) {
            // Each bucket appears once in this list, as checked with contains and indexOf below;
            // the "ALL" entry is put at the front only after the loop.
            List<PhotoDirectory> directories = new ArrayList<>();
            // Aggregate entry holding every image; its bucket id "ALL" is the one that buildPhotos
            // treats as matching any bucket.
            PhotoDirectory picturesDirectory = new PhotoDirectory();
            picturesDirectory.setDisplayName(context.getString(R.string.common_all_image));
            picturesDirectory.setBucketId("ALL");

            if (cursor != null) {
                // The do-while reads the first row before any moveToNext, so the count check
                // inside breaks out at once on an empty cursor instead of reading from an invalid
                // position.
                cursor.moveToFirst();
                do {
                    // 校验记录存在性
                    if (cursor.getCount() <= 0) break;

                    int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));

                    String bucketId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_ID));
                    String bucketDisplayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                    String picDataPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                    long picSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE));

                    int picWidth = 0;
                    int picHeight = 0;
                    // WIDTH and HEIGHT are only in the projection from API 16 (fullProjection), so
                    // reading them on older versions would make getColumnIndexOrThrow throw; there
                    // they stay 0.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        picWidth = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.WIDTH));
                        picHeight = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.HEIGHT));
                    }

                    float longitude = cursor.getFloat(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.LONGITUDE));
                    float latitude = cursor.getFloat(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.LATITUDE));
                    String dateTakenLong = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN));
                    // Values containing "GMT+" are first turned into a number by
                    // DateHelper.parseCtimeDate.
                    if (dateTakenLong != null && dateTakenLong.contains("GMT+")) {
                        dateTakenLong = String.valueOf(DateHelper.parseCtimeDate(dateTakenLong));
                    }
                    if (!TextUtils.isEmpty(dateTakenLong)) {
                        // Removing every non-digit leaves only digits for Long.parseLong; a value
                        // with no digits at all becomes empty and then falls back to the current
                        // time below.
                        dateTakenLong = dateTakenLong.replaceAll("[^\\d]", "");
                    }

                    // 构建目录信息
                    PhotoDirectory photoDirectory = new PhotoDirectory();
                    photoDirectory.setBucketId(bucketId);
                    photoDirectory.setDisplayName(bucketDisplayName);

                    // 添加数据
                    if (!directories.contains(photoDirectory)) {
                        // Rows come newest-added first, so the first row seen for a bucket, whose
                        // path becomes the cover and whose DATE_ADDED becomes lastModified, is
                        // that bucket's most recently added image.
                        photoDirectory.setCoverPath(picDataPath);
                        photoDirectory.addPhoto(id, picDataPath, picSize, picWidth, picHeight, longitude, latitude,
                                Long.parseLong(TextUtils.isEmpty(dateTakenLong)?String.valueOf(System.currentTimeMillis()):dateTakenLong));
                        photoDirectory.setLastModified(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_ADDED)));
                        directories.add(photoDirectory);
                    } else {
                        directories.get(directories.indexOf(photoDirectory)).addPhoto(id, picDataPath, picSize, picWidth, picHeight,longitude, latitude,
                                Long.parseLong(TextUtils.isEmpty(dateTakenLong)?String.valueOf(System.currentTimeMillis()):dateTakenLong));
                    }
                    // Applies the current-time fallback to the variable itself so the aggregate
                    // entry also gets a parseable number.
                    if(TextUtils.isEmpty(dateTakenLong)){
                        dateTakenLong = String.valueOf(System.currentTimeMillis());
                    }
                    picturesDirectory.addPhoto(id, picDataPath, picSize, picWidth, picHeight, longitude, latitude,
                            Long.parseLong(dateTakenLong));

                } while (cursor.moveToNext());

                // The "ALL" cover is the first stored path, and is set only when at least one
                // photo was added.
                if (picturesDirectory.getPhotoPaths().size() > 0) {
                    picturesDirectory.setCoverPath(picturesDirectory.getPhotoPaths().get(0));
                }
                // On an empty cursor no directories exist, so the callback receives an empty list
                // rather than a lone empty "ALL" entry.
                if (directories.size() > 0) {
                    directories.add(0, picturesDirectory);
                }
                if (callback != null) {
                    callback.onDirectoriesLoaded(directories);
                }
            }
        }


        /**
         * 图像构建
         *
         * @param cursor cursor
         */
        private void buildPhotos(Loader<Cursor> loader, Cursor cursor) {
            // Without a bucket id this load ends with no callback at all.
            if (TextUtils.isEmpty(bucketId)) return;

            List<Photo> photos = new ArrayList<>();
            if (cursor != null) {
                cursor.moveToFirst();
                do {
                    if (cursor.getCount() <= 0) break;

                    String bucketId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_ID));
                    // The local bucketId shadows the field, hence this.bucketId; "ALL" accepts
                    // every row, any other value needs an exact match, and continue in a do-while
                    // jumps to the moveToNext condition, so skipped rows still advance the cursor.
                    if (!("ALL".equals(this.bucketId) || this.bucketId.equals(bucketId)))
                        continue;

                    int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
                    String picPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                    long picSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE));
                    int picWidth = 0;
                    int picHeight = 0;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        picWidth = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.WIDTH));
                        picHeight = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.HEIGHT));
                    }

                    float longitude = cursor.getFloat(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.LONGITUDE));
                    float latitude = cursor.getFloat(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.LATITUDE));
                    String dateTakenLong = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN));
                    if (dateTakenLong != null && dateTakenLong.contains("GMT+")) {
                        dateTakenLong = String.valueOf(DateHelper.parseCtimeDate(dateTakenLong));
                    }
                    if (!TextUtils.isEmpty(dateTakenLong)) {
                        dateTakenLong = dateTakenLong.replaceAll("[^\\d]", "");
                    }
                    // 添加图片信息
                    photos.add(new Photo(id, picPath, picSize,picWidth,picHeight, longitude, latitude,
                            Long.parseLong(TextUtils.isEmpty(dateTakenLong)?String.valueOf(System.currentTimeMillis()):dateTakenLong)));
                } while (cursor.moveToNext());

                // Photos keep the cursor's newest-added-first order; an empty list is delivered
                // when no row matches the bucket.
                if (callback != null) {
                    callback.onPhotosLoaded(photos);
                }
            }
        }
    }

    /**
     * All query settings are fixed in the constructor; only the projection depends on the API
     * level and only the selection depends on the GIF flag.
     */
    private static class ImageCursorLoader extends CursorLoader {
        /**
         * Used from API 16, where WIDTH and HEIGHT columns are read.
         */
        private final String[] fullProjection = {
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATE_ADDED,
                MediaStore.Images.ImageColumns.SIZE,
                MediaStore.Images.ImageColumns.WIDTH,
                MediaStore.Images.ImageColumns.HEIGHT,
                MediaStore.Images.ImageColumns.LONGITUDE,
                MediaStore.Images.ImageColumns.LATITUDE,
                MediaStore.Images.ImageColumns.DATE_TAKEN
        };
        /**
         * Same columns without WIDTH and HEIGHT, used below API 16, matching the version checks in
         * the builders.
         */
        private final String[] basicProjection = {
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATE_ADDED,
                MediaStore.Images.ImageColumns.SIZE,
                MediaStore.Images.ImageColumns.LONGITUDE,
                MediaStore.Images.ImageColumns.LATITUDE,
                MediaStore.Images.ImageColumns.DATE_TAKEN
        };

        public ImageCursorLoader(Context context, boolean containsGif) {
            super(context);
            // 构造投影
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                setProjection(fullProjection);
            } else {
                setProjection(basicProjection);
            }

            setUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Newest-added first; buildDirectories depends on this for each bucket's cover and
            // lastModified.
            setSortOrder(MediaStore.Images.Media.DATE_ADDED + " DESC");
            // With containsGif false this gives "mime_type=? or mime_type=? " with args image/jpeg
            // and image/png; true appends "or mime_type=?" and image/gif, so placeholders and
            // arguments always match in count.
            setSelection(MediaStore.MediaColumns.MIME_TYPE + "=? or " + MediaStore.MediaColumns.MIME_TYPE + "=? " + (containsGif ? "or " + MediaStore.MediaColumns.MIME_TYPE + "=?" : ""));
            setSelectionArgs(containsGif ? new String[]{"image/jpeg", "image/png", "image/gif"} : new String[]{"image/jpeg", "image/png"});
        }
    }
}
