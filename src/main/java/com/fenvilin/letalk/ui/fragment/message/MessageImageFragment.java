/*
 * Shows one chat image full screen and lets the user save it to the device gallery. The image
 * comes from an ImageMessage when one is set, otherwise from a plain URL; Glide loads it into a
 * zoomable PhotoView. A tap closes the host activity, and a long press dims the window and opens a
 * bottom popup offering Save. Saving downloads on an IO thread, writes the file, registers it with
 * MediaStore and asks for a media scan, then reports on the main thread. The setters must run
 * before onCreateView, because initViews and loadImage read them there.
 */
package com.fenvilin.letalk.ui.fragment.message;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.HttpApi;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.imservice.entity.ImageMessage;
import com.fenvilin.letalk.utils.FileUtils2;
import com.fenvilin.letalk.utils.ImageUtils;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.libs.photoview.PhotoView;
import com.fenvilin.libs.view.ToastUtils;

import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

import retrofit2.Response;

import java.io.File;

/**
 * 聊天详情中的大图查看
 *
 */

public class MessageImageFragment extends Fragment {

    /**
     * 根View
     */
    private View rootView = null;
    /**
     * 展示的消息对象
     */
    private ImageMessage imageMessage = null;
    /**
     * Container whose background can be overridden through setBackgroundColor.
     */
    private RelativeLayout imageLayout;
    /**
     * 展示图片的控件PhotoView
     */
    protected PhotoView photoView;
    /**
     * imageMessage为空时展示的图片地址
     */
    private String imageUrl = "";

    /**
     * Hidden after setup and shown only while a save is running; the save observer hides it again
     * on success or error.
     */
    private ProgressBar progressBar = null;
    /**
     * Built once in initViews and reused for every long press; its dismiss listener restores
     * window alpha.
     */
    private PopupWindow savePopup;

    /**
     * When set, this message wins over imageUrl in both loadImage and saveImage.
     */
    public void setImageMessage(ImageMessage imageMessage) {
        this.imageMessage = imageMessage;
    }

    /**
     * Used only when no ImageMessage is set.
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debugger.d("MessageImageFragment", "onCreateView");
        // Inflated without a parent, so the root's layout params are not resolved against a
        // container.
        rootView = inflater.inflate(R.layout.fragment_message_image, null);
        initViews(rootView);
        // Must follow initViews, since loading targets the photoView found there.
        loadImage();
        return rootView;
    }

    /**
     * -1 means no override. Opaque white is also -1 as an int, so passing it leaves the layout's
     * own background in place.
     */
    private int backgroundColor = -1;

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    private void initViews(View view) {
        imageLayout = (RelativeLayout) view.findViewById(R.id.show_img_layout);
        if (backgroundColor != -1) {
            imageLayout.setBackgroundColor(backgroundColor);
        }
        photoView = (PhotoView) view.findViewById(R.id.new_image);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
        photoView.setVisibility(View.VISIBLE);
        // A tap closes the whole host activity and plays the exit animation instead of the default
        // one.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAdded() && getActivity() != null) {
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.tt_stay, R.anim.tt_image_exit);
                }
            }
        });
        // Dims the window to 70% alpha while the popup shows; a popup that is already showing is
        // not shown again.
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (savePopup != null && !savePopup.isShowing()) {
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    lp.alpha = 0.7f;
                    getActivity().getWindow().setAttributes(lp);
                    savePopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                }
                return false;
            }
        });
        // The popup content is inflated here so its Save and Cancel handlers can be wired before
        // the PopupWindow wraps it.
        View saveView = View.inflate(getActivity(), R.layout.save_dialog, null);
        TextView tvSave = (TextView) saveView.findViewById(R.id.tv_save);
        TextView tvCancel = (TextView) saveView.findViewById(R.id.tv_cancel);
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The save starts before dismiss, and dismissing fires the dismiss listener, which
                // restores full alpha.
                saveImage();
                savePopup.dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (savePopup != null && savePopup.isShowing())
                    savePopup.dismiss();
            }
        });
        // Focusable with a transparent background drawable, so Back and outside touches can
        // dismiss it.
        savePopup = new PopupWindow(saveView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        savePopup.setFocusable(true);
        savePopup.setOutsideTouchable(true);
        savePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        savePopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent 不被调用，这样点击外部区域无法dismiss
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    // Alpha is restored here as well as in the dismiss listener, which sets the
                    // same value again.
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    lp.alpha = 1f;
                    getActivity().getWindow().setAttributes(lp);
                    savePopup.dismiss();
                    return true;
                }
                return false;
            }
        });
        // Runs on every dismissal path (save, cancel, outside touch, Back), so the window is never
        // left dimmed.
        savePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        savePopup.setAnimationStyle(R.style.LeTalk_PopupWindow_Bottom);
    }

    /**
     * Kept so onDestroy can stop delivery to the save observer.
     */
    private Disposable disposable;

    /**
     * Shows the progress bar on the caller's thread before the work is moved to the IO scheduler.
     */
    private void saveImage() {
        progressBar.setVisibility(View.VISIBLE);
        Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> e) throws Exception {
                // With no activity the source ends without emitting anything, so no toast appears.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                String url;
                if (imageMessage == null) {
                    url = imageUrl;
                } else {
                    url = imageMessage.getUrl();
                }
                // The file name comes from the URL. An empty save path fails the stream, which
                // shows the save-failed toast.
                String savePath = StringUtils.getImageSavePath(FileUtils2.getFileNameForUrl(url));
                if (TextUtils.isEmpty(savePath)) {
                    e.onError(new Exception("empty save path"));
                    return;
                }
                File saveImageFile = new File(savePath);
                HttpApi httpApi = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class);
                // The synchronous execute is acceptable because this body runs on the IO
                // scheduler.
                Response<ResponseBody> response = httpApi.getUrl(url).execute();
                if (response.isSuccessful()) {
                    // The whole body is read into memory and written in one go. The finally block
                    // closes the sink even if the write throws.
                    BufferedSink bufferedSink = Okio.buffer(Okio.sink(saveImageFile));
                    try {
                        bufferedSink.write(response.body().bytes());
                        bufferedSink.flush();
                    } finally {
                        bufferedSink.close();
                    }
                    // insertImage copies the saved file into MediaStore and returns a content URI
                    // string or null. Only when that URI resolves to a real path is a scan
                    // broadcast sent for that path.
                    String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), savePath, "letalk", "letalk");
                    String realPath = uri == null ? null : ImageUtils.getRealPathFromUri(getContext(), Uri.parse(uri));
                    if (realPath != null) {
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri data = Uri.fromFile(new File(realPath));
                        scanIntent.setData(data);
                        activity.sendBroadcast(scanIntent);
                    }
                    e.onComplete();
                } else {
                    e.onError(new Exception("response failed"));
                }

            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<Void>() {
                                                                          @Override
                                                                          public void onSubscribe(Disposable d) {
                                                                              disposable = d;
                                                                          }

                                                                          @Override
                                                                          public void onNext(Void value) {

                                                                          }

                                                                          @Override
                                                                          public void onError(Throwable e) {
                                                                              // Any exception thrown in subscribe also arrives
                                                                              // here, including network and file errors.
                                                                              progressBar.setVisibility(View.GONE);
                                                                              ToastUtils.makeText(getActivity(), getString(R.string.common_save_fail), Toast.LENGTH_SHORT).show();
                                                                          }

                                                                          @Override
                                                                          public void onComplete() {
                                                                              progressBar.setVisibility(View.GONE);
                                                                              ToastUtils.makeText(getActivity(), getString(R.string.common_save_success), Toast.LENGTH_SHORT).show();
                                                                          }
                                                                      }
        );
    }

    /**
     * 根据imageMessage加载图片:
     * 优先使用url，url为空且本地文件存在时使用本地文件
     */
    private void loadImage() {
        // Errors while choosing the source or starting Glide are only printed, leaving the view
        // empty.
        try {
            String toViewUrl;
            if (imageMessage != null) {
                toViewUrl = imageMessage.getUrl();
                if (!TextUtils.isEmpty(imageMessage.getPath()) && FileUtils2.fileExists(imageMessage.getPath()))
                    toViewUrl = "file://" + imageMessage.getPath();
                if (!TextUtils.isEmpty(imageMessage.getUrl()))
                    toViewUrl = imageMessage.getUrl();
            } else {
                toViewUrl = imageUrl;
            }
            RequestOptions options = new RequestOptions();
            // The same default drawable serves as placeholder while loading and as the image on
            // failure.
            options.error(R.drawable.tt_default_album_grid_image);
            options.placeholder(R.drawable.tt_default_album_grid_image);
            Glide.with(getActivity())
                    .load(toViewUrl)
                    .apply(options)
                    .into(photoView);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops the observer from touching views or toasts after the fragment is
        // destroyed.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }


}
