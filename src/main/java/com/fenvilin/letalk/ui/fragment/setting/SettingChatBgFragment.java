/*
 * Shows a chat-background picker with three choices: no background (grid position 0), one of five
 * bundled drawables, or a photo from the album. When the view is created, an async task builds a
 * thumbnail for each drawable, one at a time, and hands the list to a BackgroundAdapter on the
 * grid. Saving runs on worker threads. A bundled choice is re-encoded as JPEG into a per-login
 * "bg.jpg" path kept by the db helper. An album photo is compressed, rotated to its EXIF
 * orientation, and written to that same stored path. Workers report back through ChatBgHandler
 * message codes, which drive the progress overlay, toasts and the return to the previous screen.
 */
package com.fenvilin.letalk.ui.fragment.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.meltavel.log.utils.FileUtils;
import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.async.AsyncWork;
import com.fenvilin.letalk.async.ContextTask;
import com.fenvilin.letalk.async.ResultCallback;
import com.fenvilin.letalk.async.TaskController;
import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.ui.activity.setting.SettingActivity;
import com.fenvilin.letalk.ui.adapter.BackgroundAdapter;
import com.fenvilin.letalk.ui.adapter.BackgroundAdapter.BackgroundItem;
import com.fenvilin.letalk.ui.helper.ImageCompressor;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.utils.PhotoPickerIntent;
import com.fenvilin.libs.view.ToastUtils;
import com.zxy.tiny.callback.BitmapCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 聊天背景
 */
public class SettingChatBgFragment extends BaseFragment implements View.OnClickListener, BackgroundAdapter.OnBackgroundSelectedListener {
    /**
     * Set only when the host is a SettingActivity, otherwise stays null; finishWithSuccess uses it
     * for its toast.
     */
    private SettingActivity activity;
    private GridView imageGrid;
    private MenuItem doneItem;
    private TextView doneButton;
    private BackgroundAdapter adapter;
    private FrameLayout progressLayout;
    private View albumView, rootView = null;
    private IMService imService;
    /**
     * Created in onCreate only when the IM service exists; every worker thread reports its outcome
     * by posting a what-code to it.
     */
    private Handler handler;
    /**
     * Holds the full-size decode made when saving a bundled background, so onDestroy can recycle
     * it.
     */
    private Bitmap bitmap;
    private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    /**
     * Array order fixes the numbering: backgroundIds[k] is grid position and stored resource id
     * k+1, because position and id 0 mean no background.
     */
    private Integer[] backgroundIds = {//
            R.drawable.ic_chat_background2,//
            R.drawable.ic_chat_background3,//
            R.drawable.ic_chat_background4,//
            R.drawable.ic_chat_background5,//
            R.drawable.ic_chat_background6 //
    };
    /**
     * Maps each drawable id to its 1-based index; it is filled inside the load worker before any
     * thumbnail item is built.
     */
    private final HashMap<Integer, Integer> idToIndex = new HashMap<>(6);
    /**
     * Kept as a field so a load still running from an earlier view can be cancelled before a new
     * one starts.
     */
    private ContextTask<Void, Void, List<BackgroundItem>> loadTask;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SettingActivity) {
            activity = (SettingActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the IM service the fragment pops itself off the back stack and the handler is
        // never created.
        imService = IMProxy.getInstance().getIMService();
        if (imService == null) {
            getFragmentManager().popBackStack();
        } else {
            initHandler();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setting_chatbg, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        /**
         * 加载列表并设置adapter
         */
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
        loadTask = new ContextTask<>(getActivity());
        loadTask.setWork(new AsyncWork<Void, Void, List<BackgroundItem>>() {
            @Override
            public List<BackgroundItem> call(TaskController<Void, Void, List<BackgroundItem>> taskController, Void aVoid) throws Exception {
                // Read on the worker thread: 0 means no background, 1 to 5 a bundled drawable, and
                // -1 an album image written by saveRotatedImage.
                final int currentBackgroundId = imService.getDbHelper().getGbResId();
                // Starts at 1 so that backgroundIds[0] maps to 1 and backgroundIds[4] maps to 5,
                // which matches the grid positions after the leading "none" item.
                for (int i = 1; i < backgroundIds.length + 1; i++) {
                    idToIndex.put(backgroundIds[(i - 1)], i);
                }
                final List<BackgroundItem> items = new ArrayList<>(6);
                // The first item has index 0 and a null bitmap; it stands for "no background" and
                // is marked selected only when the stored id is 0.
                items.add(new BackgroundItem(0, null, (currentBackgroundId == 0)));
                for (final int resId : backgroundIds) {
                    com.zxy.tiny.Tiny.BitmapCompressOptions config = new com.zxy.tiny.Tiny.BitmapCompressOptions();

                    config.config = bitmapConfig;
                    config.width = 200;
                    config.height = 300;
                    // One latch per drawable. The await below blocks until the callback has added
                    // its item, so items keep array order and the list is complete when returned.
                    final CountDownLatch latch = new CountDownLatch(1);
                    com.zxy.tiny.Tiny.getInstance().source(resId).asBitmap().withOptions(config).compress(new BitmapCallback() {
                        @Override
                        public void callback(boolean success, Bitmap bitmap, Throwable t) {
                            // Fallback when compression fails: decode only the bounds first, then
                            // decode again with a sample size aimed at the 200x300 target.
                            if (!success) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeResource(getResources(), resId, options);
                                int height = options.outHeight;
                                int width = options.outWidth;
                                // Calculate inSampleSize
                                int inSampleSize = 1;
                                // Worked example: a 1080x1920 source gives heightRatio
                                // round(6.4)=6 and widthRatio round(5.4)=5. The smaller value, 5,
                                // is used, so neither side shrinks below about its target.
                                if (height > 300 || width > 200) {
                                    // Calculate ratios of height and width to requested height and width
                                    final int heightRatio = Math.round((float) height / (float) 300);
                                    final int widthRatio = Math.round((float) width / (float) 200);

                                    // Choose the smallest ratio as inSampleSize value
                                    inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
                                }
                                // Decode bitmap with inSampleSize set
                                options.inSampleSize = inSampleSize;

                                options.inJustDecodeBounds = false;
                                Bitmap thumbnail = BitmapFactory.decodeResource(getResources(), resId, options);
                                // idToIndex.get returns an Integer, which is unboxed for the
                                // comparison with the stored int id.
                                items.add(new BackgroundItem(idToIndex.get(resId), thumbnail, (idToIndex.get(resId) == currentBackgroundId)));
                                // Both branches count down, which lets the loop's await return and
                                // move on to the next resource.
                                latch.countDown();
                            } else {
                                items.add(new BackgroundItem(idToIndex.get(resId), bitmap, (idToIndex.get(resId) == currentBackgroundId)));
                                latch.countDown();
                            }
                        }
                    });
                    // Wait for the compression callback before loading the next image
                    latch.await();
                }
                return items;
            }
        });
        loadTask.setResultCallback(new ResultCallback<Void, List<BackgroundItem>>() {
            @Override
            public void onResult(int taskId, List<BackgroundItem> items, Void o) {
                // The result is applied only while the fragment is attached and its activity is
                // neither finishing nor destroyed; isDestroyed exists only from API 17, so older
                // versions skip that check.
                if (isAdded() && getActivity() != null && !getActivity().isFinishing()
                        && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !getActivity().isDestroyed())) {
                    if (!isAdded()) {
                        return;
                    }

                    // The stored id is read again on the main thread so the adapter knows which
                    // item to show as selected.
                    int currentBackgroundId = imService.getDbHelper().getGbResId();
                    adapter = new BackgroundAdapter(getActivity(), items, currentBackgroundId, SettingChatBgFragment.this);
                    imageGrid.setAdapter(adapter);
                    // The adapter also handles grid clicks, and it calls back onSelected on this
                    // fragment.
                    imageGrid.setOnItemClickListener(adapter);
                }
            }
        });
        loadTask.prepare();
        loadTask.execute();
    }

    /**
     * 初始化
     */
    private void initViews() {
        setTitle(getString(R.string.chat_bg));
        albumView = rootView.findViewById(R.id.rl_album_image);
        imageGrid = (GridView) rootView.findViewById(R.id.gv_image);
        progressLayout = (FrameLayout) rootView.findViewById(R.id.fl_progress);

        albumView.setOnClickListener(this);
        imageGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears whatever the host contributed, so only the picker menu's done item shows.
        menu.clear();
        inflater.inflate(R.menu.menu_picker, menu);
        doneItem = menu.findItem(R.id.done);
        doneButton = (TextView) doneItem.getActionView().findViewById(R.id.right_text_btn);
        doneButton.setTextColor(Color.WHITE);
        doneButton.setEnabled(true);
        // A negative stored id means an album image is the current background, so done stays
        // disabled until onSelected enables it for a grid choice.
        if (imService.getDbHelper().getGbResId() < 0) {
            doneButton.setEnabled(false);
        }
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveChatBackground();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // 释放图片资源
        if (bitmap != null && !bitmap.isRecycled()) {
            Debugger.d("SettingChatBgFragment", "onDestroy  mBitmap  recycle");
            bitmap.recycle();
            bitmap = null;
        }
        // Recycles every thumbnail still held by the adapter and clears each reference.
        if (adapter != null && adapter.getItems() != null) {
            for (BackgroundItem imageStateEntity : adapter.getItems()) {
                if (imageStateEntity != null && imageStateEntity.bitmap != null) {
                    if (!imageStateEntity.bitmap.isRecycled()) {
                        Debugger.d("SettingChatBgFragment", "onDestroy  imageStateEntity.bitmap  recycle");
                        imageStateEntity.bitmap.recycle();
                    }
                    imageStateEntity.bitmap = null;
                }
            }
        }
        // Also drops Fresco's in-memory image caches when the fragment is destroyed.
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().clearMemoryCaches();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_album_image:
                if (isAdded()) {
                    // The picker allows one photo with no GIFs and no camera; request code 1 is
                    // handled in onActivityResult.
                    PhotoPickerIntent intent = new PhotoPickerIntent(getActivity());
                    intent.setMaxCount(1);
                    intent.setShowGif(false);
                    intent.setShowCamera(false);
                    intent.setFromType("SET_BG_TAG");
                    startActivityForResult(intent, 1);
                }
                break;
        }
    }

    /**
     * 保存背景
     */
    private void saveChatBackground() {
        if (adapter != null) {
            // -1 means no grid item has been selected yet.
            if (adapter.selectedPosition == -1) {
                ToastUtils.makeText(getActivity(), getString(R.string.setting_please_choose_background_image), 0).show();
            } else {
                showProgress();
                doneButton.setEnabled(false);
                // File and database work runs off the main thread; the outcome comes back through
                // the handler as code 1 (saved) or 2 (failed).
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String backgroundPath = imService.getDbHelper().getGbImage();
                        int selectedPosition = adapter.selectedPosition;
                        // "No background" writes no file; it clears the stored path and records 0
                        // as the resource id.
                        if (selectedPosition == 0) {
                            imService.getDbHelper().setGbImage("");
                            // 设置数据库状态
                            imService.getDbHelper().setGbResId(selectedPosition);
                            handler.sendEmptyMessage(1);
                        } else {
                            // When no path is stored yet, one is built under the app files
                            // directory for the login id (external storage if mounted, else
                            // internal) and stored, so later saves overwrite the same bg.jpg.
                            if (TextUtils.isEmpty(backgroundPath)) {
                                String dir;
                                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                                    dir = getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + LoginPrefs.getInstance().getLoginInfo().getLoginId() + File.separator;
                                } else {
                                    dir = getContext().getFilesDir().getAbsolutePath() + File.separator + LoginPrefs.getInstance().getLoginInfo().getLoginId() + File.separator;
                                }
                                File file = new File(dir);
                                if (!file.exists()) {
                                    file.mkdirs();
                                }
                                backgroundPath = dir + "bg.jpg";
                                imService.getDbHelper().setGbImage(backgroundPath);
                            }
                            File newFile = new File(backgroundPath);
                            // Example: position 3 decodes backgroundIds[2], the fourth bundled
                            // drawable, at full size.
                            if (selectedPosition > 0 && selectedPosition <= backgroundIds.length + 1) {
                                bitmap = BitmapFactory.decodeResource(getResources(), backgroundIds[selectedPosition - 1]);
                                // Any previous background file is removed before the new JPEG is
                                // written.
                                if (newFile.exists()) {
                                    newFile.delete();
                                }
                                FileOutputStream fos = null;
                                try {
                                    fos = new FileOutputStream(newFile);
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100/* 压缩到100，不压缩 */, fos);
                                    fos.flush();
                                    fos.close();
                                    // 设置数据库状态
                                    imService.getDbHelper().setGbResId(selectedPosition);
                                    handler.sendEmptyMessage(1);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                    handler.sendEmptyMessage(2);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    handler.sendEmptyMessage(2);
                                } finally {
                                    // Closes the stream on the exception paths, where the explicit
                                    // close above was skipped.
                                    FileUtils.closeQuietly(fos);
                                }
                            } else {
                                handler.sendEmptyMessage(2);
                            }
                        }
                    }
                }).start();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                String filePath = null;
                // Only the first path in the "SELECTED_PHOTOS" list is used; a cancelled or empty
                // result leaves filePath null, and nothing further happens.
                if (resultCode == Activity.RESULT_OK && requestCode == 1) {
                    List<String> list = null;
                    if (data != null) {
                        list = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    }
                    if (list != null && list.size() > 0) {
                        filePath = list.get(0);
                    }
                }
                if (!TextUtils.isEmpty(filePath)) {
                    showProgress();
                    if (doneButton != null) {
                        doneButton.setEnabled(false);
                    }
                    final String finalFilePath = filePath;
                    // Compression is started from a worker thread; success posts code 17 with the
                    // output File, and an error posts code 18.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ImageCompressor.with(getActivity()).load(new File(finalFilePath)).setLevel(3).setCallback(new ImageCompressor.CompressCallback() {
                                @Override
                                public void onSuccess(File outFile) {
                                    Message message = handler.obtainMessage();
                                    message.what = 17;
                                    message.obj = outFile;
                                    handler.sendMessage(message);
                                }

                                @Override
                                public void onError(Exception e) {
                                    e.printStackTrace();
                                    handler.sendEmptyMessage(18);
                                }
                            }).start();

                        }
                    }).start();
                }
                break;
        }
    }

    /**
     * 保存相册图像，并且旋转
     *
     * @param imagePath 选中的图像路径
     */
    private void saveRotatedImage(final String imagePath) {
        // Called on the main thread after code 17; decoding, rotating and writing happen on a new
        // thread, which reports code 19 on success or 18 on failure.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Decodes the compressed file, then turns it upright using its EXIF orientation.
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                Bitmap rotatedBitmap = rotateBitmap(bitmap, getExifRotation(imagePath));
                String backgroundPath = imService.getDbHelper().getGbImage();
                if (TextUtils.isEmpty(backgroundPath)) {
                    String dir;
                    // Unlike the bundled save path, a new path here always uses internal files
                    // storage.
                    dir = getContext().getFilesDir().getAbsolutePath() + File.separator + LoginPrefs.getInstance().getLoginInfo().getLoginId() + File.separator;

                    File file = new File(dir);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    backgroundPath = dir + "bg.jpg";
                    imService.getDbHelper().setGbImage(backgroundPath);
                }
                File newFile = new File(backgroundPath);
                if (newFile.exists()) {
                    newFile.delete();
                }
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(newFile);
                    rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100/* 压缩到100，不压缩 */, fos);
                    fos.flush();
                    fos.close();
                    //释放内存
                    if (!bitmap.isRecycled()) {
                        Debugger.d("SettingChatBgFragment", "saveImage  oldBitmap  recycle");
                        bitmap.recycle();
                        System.gc();
                    }

                    if (!rotatedBitmap.isRecycled()) {
                        Debugger.d("SettingChatBgFragment", "saveImage  newBitmap  recycle");
                        rotatedBitmap.recycle();
                        System.gc();
                    }
                    // 设置数据库状态
                    int state_none_default = -1;
                    imService.getDbHelper().setGbResId(state_none_default);
                    handler.sendEmptyMessage(19);
                } catch (FileNotFoundException e) {
                    handler.sendEmptyMessage(18);
                    e.printStackTrace();
                } catch (IOException e) {
                    handler.sendEmptyMessage(18);
                    e.printStackTrace();
                } finally {
                    FileUtils.closeQuietly(fos);
                    // Repeats the recycling for the exception paths; the isRecycled checks keep a
                    // bitmap from being recycled twice.
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    if (!rotatedBitmap.isRecycled()) {
                        rotatedBitmap.recycle();
                    }
                }
            }
        }).start();
    }

    /**
     * Converts the EXIF orientation tag into clockwise degrees; mirrored orientations, a missing
     * tag and unreadable files all give 0.
     */
    private int getExifRotation(String imagePath) {
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            // We only recognize a subset of orientation tag values
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns a rotated copy and recycles the input, so callers must use only the returned bitmap.
     * If creating the copy runs out of memory, the input is returned unchanged. Example: 90
     * degrees turns 400x300 into 300x400.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotatedBitmap = null;
        try {
            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
        }
        if (rotatedBitmap == null) {
            rotatedBitmap = bitmap;
        }
        if (bitmap != rotatedBitmap) {
            Debugger.d("SettingChatBgFragment", "rotateBitmapByDegree  bm  recycle");
            bitmap.recycle();
        }
        return rotatedBitmap;
    }

    protected void initHandler() {
        handler = new ChatBgHandler(this);
    }

    /**
     * Static handler holding the fragment weakly, so queued messages do not keep it alive. Codes:
     * 1 bundled save done, 2 bundled save failed, 17 compressed file ready, 18 album flow failed,
     * 19 album image saved.
     */
    static class ChatBgHandler extends Handler {
        private WeakReference<SettingChatBgFragment> fragmentRef;

        ChatBgHandler(SettingChatBgFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (fragmentRef != null && fragmentRef.get() != null) {
                        fragmentRef.get().onSaveSucceeded();
                    }
                    break;
                case 2:
                    if (fragmentRef != null && fragmentRef.get() != null) {
                        fragmentRef.get().onSaveFailed();
                    }
                    break;
                case 17:
                    if (fragmentRef != null && fragmentRef.get() != null) {
                        fragmentRef.get().handleImageMessage(msg);
                    }
                    break;
                case 18:
                    if (fragmentRef != null && fragmentRef.get() != null) {
                        fragmentRef.get().restoreOnSaveFailed();
                    }
                    break;
                case 19:
                    if (fragmentRef != null && fragmentRef.get() != null) {
                        fragmentRef.get().finishWithSuccess();
                    }
                    break;
            }
        }
    }

    /**
     * Album save succeeded: hides progress, shows a toast and leaves the screen.
     */
    private void finishWithSuccess() {
        if (isAdded()) {
            hideProgress();
            ToastUtils.makeText(activity, getString(R.string.common_save_success), 0).show();
            getActivity().onBackPressed();
        }
    }

    /**
     * Re-enables done only when a grid item is selected; otherwise it stays disabled, because the
     * album flow does not use the grid selection.
     */
    private void restoreOnSaveFailed() {
        if (isAdded()) {
            hideProgress();
            if (adapter != null && adapter.selectedPosition >= 0) {
                doneButton.setEnabled(true);
            } else {
                doneButton.setEnabled(false);
            }
            ToastUtils.makeText(getActivity(), getString(R.string.common_save_fail), 0).show();
        }
    }

    /**
     * msg.obj carries the compressed File from code 17; rotating and writing continue on another
     * thread.
     */
    private void handleImageMessage(Message msg) {
        if (isAdded()) {
            File file = (File) msg.obj;
            saveRotatedImage(file.getAbsolutePath());
        }
    }

    private void onSaveFailed() {
        if (isAdded()) {
            hideProgress();
            ToastUtils.makeText(getActivity(), getString(R.string.common_save_fail), 0).show();
            // Done is enabled again so the user can retry the bundled save.
            doneButton.setEnabled(true);
        }
    }

    private void onSaveSucceeded() {
        if (isAdded()) {
            ToastUtils.makeText(getActivity(), getString(R.string.common_save_success), 0).show();
            hideProgress();
            getActivity().onBackPressed();
        }
    }

    private void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void onSelected(int position) {
        // doneItem is null until the options menu is inflated, so selections made earlier do not
        // touch doneButton; valid positions run from 0 ("none") to 5.
        if (position >= 0 && position <= backgroundIds.length && doneItem != null) {
            doneButton.setEnabled(true);
        }
    }
}
