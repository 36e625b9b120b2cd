/*
 * Shows one chat image full screen in a zoomable view and lets the user save it to the device. The
 * owner must call setMessage before the view is created, because onCreateView calls initViews and
 * then loadImage, and loadImage reads message right away. initViews makes a tap on the image close
 * the hosting activity, and a long press open a bottom popup whose save button starts saveImage.
 * saveImage downloads the image inside an RxJava Observable, writes it to a local file, registers
 * it with the media store and reports the outcome in a toast. The Disposable it keeps is released
 * in onDestroy.
 */
package com.fenvilin.letalk.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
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
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.ApiClient;
import com.fenvilin.letalk.http.ApiService;
import com.fenvilin.letalk.imservice.entity.ImageMessage;
import com.fenvilin.letalk.ui.widget.ZoomableDraweeView;
import com.fenvilin.letalk.utils.FileUtils;
import com.fenvilin.letalk.utils.FileUtils2;
import com.fenvilin.letalk.utils.ImageLoaderUtils;
import com.fenvilin.libs.utils.DensityUtils;
import com.fenvilin.libs.view.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

import retrofit2.Response;

import java.io.File;

public class MessageImageFragment extends Fragment {

    private View rootView = null;

    /**
     * Set through setMessage. loadImage and saveImage dereference it without a null check, so it
     * must be non-null before onCreateView runs.
     */
    private ImageMessage message = null;

    /**
     * Built at the end of initViews. The long-press handler still checks it for null, because that
     * listener is registered before the popup is assigned.
     */
    private PopupWindow savePopup;

    private ProgressBar progressBar = null;

    /**
     * Stays hidden the whole time: both initViews and the load listener set it to GONE, and only
     * newImageView displays the image.
     */
    protected ZoomableDraweeView oldImageView;

    protected ZoomableDraweeView newImageView;

    /**
     * Captured in onSubscribe of the latest save. Each new save overwrites it, so onDestroy can
     * dispose only the most recent one.
     */
    private Disposable disposable;

    /**
     * Listener for the current load, rebuilt on each loadImage call.
     */
    private ControllerListener imageListener;

    public void setMessage(ImageMessage msg) {
        message = msg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        // Inflated without a parent, so the layout_ attributes on the layout's root element are
        // not resolved against a container.
        rootView = inflater.inflate(R.layout.fragment_message_image, null);
        initViews(rootView);
        // Must follow initViews, because loadImage uses newImageView, oldImageView and
        // progressBar, which are assigned there.
        loadImage();
        return rootView;
    }

    private void initViews(View view) {
        oldImageView = ((ZoomableDraweeView) view.findViewById(R.id.image));
        newImageView = ((ZoomableDraweeView) view.findViewById(R.id.new_image));
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        // The spinner stays hidden until loadImage starts a request or saveImage starts a
        // download.
        progressBar.setVisibility(View.GONE);

        oldImageView.setVisibility(View.GONE);
        newImageView.setVisibility(View.VISIBLE);

        oldImageView.setClickable(true);

        //点击退出图片预览界面
        newImageView.setListener(new ZoomableDraweeView.OnTapListener() {
            @Override
            public void onClick() {
                // Ignores taps that arrive after the fragment is detached, when getActivity would
                // return null.
                if (isAdded() && (getActivity() != null)) {
                    getActivity().finish();
                    // Replaces the default closing animation with the image exit animation; it is
                    // called right after finish so that it applies to this close.
                    getActivity().overridePendingTransition(R.anim.tt_stay, R.anim.tt_image_exit);
                }
            }
        });

        //长按保存
        newImageView.setLongClickListener(new ZoomableDraweeView.OnLongClickListener() {
            @Override
            public void onLongClick() {
                // Opens only when the popup exists and is not already showing, so repeated long
                // presses do not try to show it twice.
                if (savePopup != null && !savePopup.isShowing()) {
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    // Dims the whole window to 70% opacity behind the popup. The touch interceptor
                    // and the dismiss listener set it back to 1.0.
                    lp.alpha = 0.7f;
                    getActivity().getWindow().setAttributes(lp);
                    // Anchored to the fragment root and placed at the bottom edge with no offset.
                    savePopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                }
            }
        });

        //设置popWindow以及弹出按钮的事件监听
        View contentView = View.inflate(getActivity(), R.layout.save_dialog, null);
        TextView tvSave = (TextView) contentView.findViewById(R.id.tv_save);
        TextView tvCancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //保存图片
                saveImage();
                // The popup closes at once while the save goes on in the background; the result
                // comes back later as a toast.
                savePopup.dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (savePopup != null && savePopup.isShowing()) {
                    savePopup.dismiss();
                }
            }
        });
        // Focusable popup that spans the full width and wraps its content height.
        savePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .WRAP_CONTENT, true);
        savePopup.setFocusable(true);
        savePopup.setOutsideTouchable(true);
        // A transparent background, together with outside touchability, lets the popup receive
        // touches outside its bounds.
        savePopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        savePopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch restores full window opacity before the code decides whether to
                // dismiss, so a tap on Save or Cancel also undims the window.
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1.0f;
                getActivity().getWindow().setAttributes(lp);
                // Outside touches dismiss the popup and are consumed. Other touches return false,
                // so the Save and Cancel buttons still get them.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    savePopup.dismiss();
                    return true;
                }
                return false;
            }
        });
        savePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores opacity however the popup closes, whether from a button or from an
                // outside touch.
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1.0f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        savePopup.setAnimationStyle(R.style.LeTalk_PopupWindow_Bottom);
    }

    private void saveImage() {
        // Shown on the calling thread before the Observable starts. Both onError and onComplete
        // hide it again.
        progressBar.setVisibility(View.VISIBLE);
        Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> e) throws Exception {
                Activity activity = getActivity();
                // If the fragment is detached, the stream ends with an error, which the observer
                // turns into the save-failed toast.
                if (activity != null) {
                    //1,下载bitmap
                    String imageUrl = message.getImageUrl();
                    // The destination path is built from the file name in the image URL. An empty
                    // result skips the download and fails with the invalid local path error.
                    String localPath = FileUtils.getImagePath(FileUtils2.getFileNameFromUrl(imageUrl));
                    if (!TextUtils.isEmpty(localPath)) {
                        File destFile = new File(localPath);
                        // execute blocks the subscribing thread until the response arrives.
                        Response<ResponseBody> response = ApiClient.getInstance().retrofit.create(ApiService.class)
                                .downloadImage(imageUrl).execute();
                        if (response.isSuccessful()) {
                            // The sink is closed in finally, so the file is released even when the
                            // write throws. The exception still reaches the observer's onError.
                            BufferedSink sink = Okio.buffer(Okio.b(destFile));
                            try {
                                sink.write(response.b().bytes());
                                sink.flush();
                            } finally {
                                sink.close();
                            }

                            //2,通知系统已经保存图片
                            String uriString = MediaStore.Images.Media.insertImage(activity.getContentResolver(), localPath, "letalk", "letalk");
                            String imagePathFromUri = ImageLoaderUtils.getPathFromUri(getContext(), Uri.parse(uriString));
                            Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                            localIntent.setData(Uri.fromFile(new File(imagePathFromUri)));
                            activity.sendBroadcast(localIntent);

                            //只调用一次onComplete()或者onError()
                            e.onComplete();
                        } else {
                            // A response outside the 2xx range becomes an error, and no file is
                            // written.
                            e.onError(new Exception("response failed"));
                        }
                    } else {
                        e.onError(new Exception("invalid local path"));
                    }
                } else {
                    e.onError(new Exception("activity is null"));
                }
            }
        }).b(Schedulers.b()).a(AndroidSchedulers.mainThread()).a(new Observer<Void>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Stored so that onDestroy can cancel a save still running when the fragment goes
                // away.
                disposable = d;
            }

            @Override
            public void onNext(Void value) {
                //只调用一次onComplete()或者onError()，不调用onNext()
            }

            @Override
            public void onError(Throwable e) {
                progressBar.setVisibility(View.GONE);
                ToastUtils.makeText(getActivity(), getString(R.string.common_save_fail), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                progressBar.setVisibility(View.GONE);
                ToastUtils.makeText(getActivity(), getString(R.string.common_save_success), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Picks a source, attaches a Fresco controller whose listener shows the image full screen, and
     * shows the spinner while loading. Any exception is printed, and the views stay as they were.
     */
    private void loadImage() {
        try {
            int screenWidth = DensityUtils.getScreenWidth(getContext());
            int screenHeight = DensityUtils.getScreenHeight(getContext());

            String originPath = message.getImageUrl();
            if (!TextUtils.isEmpty(message.getLocalPath()) && FileUtils2.isFileExist(message.getLocalPath())) {
                originPath = "file://" + message.getLocalPath();
            }

            if (!TextUtils.isEmpty(message.getImageUrl())) {
                originPath = message.getImageUrl();
            }

            // The same params object is changed inside the callback and then passed to
            // setLayoutParams again so the view lays itself out with the new size.
            final ViewGroup.LayoutParams lp = newImageView.getLayoutParams();

            imageListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                    // Without image info there is nothing to show, so the views and the spinner
                    // are left as they are.
                    if (imageInfo == null) {
                        return;
                    }

                    // Animated images come with an Animatable, which is started once the final
                    // image is in place.
                    if (animatable != null) {
                        animatable.start();
                    }

                    // Sizes the view to the screen dimensions read at the start of loadImage, not
                    // to the image's own size.
                    lp.width = screenWidth;
                    lp.height = screenHeight;

                    newImageView.setLayoutParams(lp);

                    oldImageView.setVisibility(View.GONE);
                    newImageView.setVisibility(View.VISIBLE);

                    newImageView.setClickable(true);

                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {

                }

                @Override
                public void b(String id, Throwable throwable) {
                    // Only the spinner is hidden here; the views keep their current state.
                    progressBar.setVisibility(View.GONE);
                }
            };

            ImageRequest imageRequest = ImageRequest.fromUri(Uri.parse(originPath));

            // The previous controller is passed in so Fresco can reuse it, and imageListener
            // receives this request's events.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().b(imageRequest.o())
                    .setOldController(newImageView.getController()).a(true).setControllerListener(imageListener).build();

            newImageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.c);

            newImageView.setController(controller);
            // Shown after the controller is attached. The listener hides it when the final image
            // is set or in its other callback.
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops the observer from touching the views of a destroyed fragment. The check
        // skips a save that never started or has already ended.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
