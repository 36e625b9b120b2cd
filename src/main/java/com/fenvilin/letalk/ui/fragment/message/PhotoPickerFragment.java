/*
 * Lets the user browse device images grouped by directory, pick one or more, or take a new photo
 * with the camera. onCreate starts a directory scan through ImageScanner. Its callback refills the
 * directories list in place, and both the grid adapter and the popup's directory adapter are built
 * on that same list. Grid taps either open ImagePagerFragment to preview or finish the host
 * activity with a single choice. The camera tile checks the selection limit and the camera
 * permission before launching capture with request code 1, and onActivityResult puts the new
 * picture at the front of the first directory.
 */
package com.fenvilin.letalk.ui.fragment.message;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.media.CameraCaptureHelper;
import com.fenvilin.letalk.ui.activity.PhotoPickerActivity;
import com.fenvilin.letalk.ui.adapter.DirectoryAdapter;
import com.fenvilin.letalk.ui.adapter.PhotoGridAdapter;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.helper.ImageScanner;
import com.fenvilin.letalk.ui.entity.media.Photo;
import com.fenvilin.letalk.ui.entity.media.PhotoDirectory;
import com.fenvilin.letalk.ui.widget.FadeItemAnimator;
import com.fenvilin.letalk.ui.widget.callback.ItemClickListener;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.anim.DialogAnimation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 照片选择页面
 */
public class PhotoPickerFragment extends Fragment {

    /**
     * 目录适配器
     */
    private DirectoryAdapter directoryAdapter;
    /**
     * 照片选择页面
     */
    private PhotoPickerActivity pickerActivity;
    /**
     * 图片相册集合
     */
    private List<PhotoDirectory> directories;
    /**
     * 拍照辅助类
     */
    private CameraCaptureHelper cameraHelper;
    /**
     * 图片信息适配器
     */
    private PhotoGridAdapter photoAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is kept only when it is a PhotoPickerActivity; otherwise pickerActivity stays
        // null.
        if (context instanceof PhotoPickerActivity)
            pickerActivity = (PhotoPickerActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debugger.d("PhotoPickerFragment", "onCreate");
        //初始化图片目录集合
        directories = new ArrayList<>();
        //初始化图片处理辅助类
        cameraHelper = new CameraCaptureHelper(getActivity());
        // 加载照片
        loadPhotoDirectories();
    }

    /**
     * 加载图片目录
     */
    private void loadPhotoDirectories() {
        // The bundle carries the SHOW_GIF flag, taken from the activity's getLoading() value. If
        // the host is not a PhotoPickerActivity, the bundle is passed empty.
        Bundle bundle = new Bundle();
        if (getActivity() instanceof PhotoPickerActivity) {
            bundle.putBoolean("SHOW_GIF", pickerActivity.getLoading());
        }
        //加载图片目录
        ImageScanner.loadImages(getActivity(), bundle, new ImageScanner.ScanCallback() {

            @Override
            public void onDirectoriesLoaded(List<PhotoDirectory> data) {
                // The list is refilled in place rather than replaced, because both adapters were
                // built around this same list instance and would not see a new list.
                directories.clear();
                directories.addAll(data);
                photoAdapter.notifyDataSetChanged();
                directoryAdapter.notifyDataSetChanged();
            }

            @Override
            public void onHasImages(boolean hasImages) {

            }

            @Override
            public void onPhotosLoaded(List<Photo> photosBase) {
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request was cancelled, so nothing is done.
        if (grantResults.length == 0)
            return;
        // Request code 1 matches the one the camera tile passes to
        // ChatUiHelper.showPermissionDialog. Only the first result is checked because only CAMERA
        // is requested.
        if (requestCode == 1) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                //用户禁止了相机权限
                final DialogBuilder dialog = new DialogBuilder(pickerActivity, R.style.LeTalk_Dialog);
                dialog.withTitle(getString(R.string.common_policy_permissions))
                        .withTitleColor(R.color.color_ff333333).withDividerColor("#11000000")
                        .withMessage(getString(R.string.chat_settings_policy_remind))
                        .withMessageColor(R.color.color_ff5a5a5a).withDialogColor("#FFFFFF").withCancelable(false).withDuration(100)
                        .withEffect(DialogAnimation.Fadein).withLeftButtonText(getString(R.string.common_cancel))
                        .withRightButtonText(getString(R.string.common_go_setting))
                        .setLeftButtonClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        }).setRightButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ChatUiHelper.goToApplicationSettings(getActivity());
                        dialog.dismiss();
                    }
                }).show();
            } else {
                //用户给了才定照相机权限
                try {
                    // Once the permission is granted, capture starts right away, finishing the
                    // camera tap that asked for it.
                    startCamera();
                } catch (IOException e) {
                    Debugger.e("PhotoPickerFragment", "IOException e:" + e.getMessage());
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debugger.d("PhotoPickerFragment", "onCreateView");
        // A retained instance keeps directories, cameraHelper and the adapters' data across
        // configuration changes while only the view is rebuilt.
        setRetainInstance(true);

        final View rootView = inflater.inflate(R.layout.fragment_photo_picker, container, false);
        // Both adapters wrap the same directories list that the scan callback fills.
        photoAdapter = new PhotoGridAdapter(getActivity(), directories);
        directoryAdapter = new DirectoryAdapter(getActivity(), directories);

        photoAdapter.setSelectedPhotos(pickerActivity.getSelectedPhotos());

        final RecyclerView photoList = rootView.findViewById(R.id.rv_photos);
        //设置照片视图
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3,
                StaggeredGridLayoutManager.VERTICAL);
        // The grid has three vertical columns; items may move between spans to close gaps.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        photoList.setLayoutManager(layoutManager);
        photoList.setAdapter(photoAdapter);
        photoList.setItemAnimator(new FadeItemAnimator());

        final Button button = rootView.findViewById(R.id.button);
        //弹出popupWindow
        final ListPopupWindow popupWindow = new ListPopupWindow(getActivity());
        popupWindow.setWidth(ListPopupWindow.MATCH_PARENT);
        popupWindow.setAnchorView(button);
        popupWindow.setAdapter(directoryAdapter);
        // The modal popup, anchored to the button and as wide as the screen, lists the
        // directories.
        popupWindow.setModal(true);
        popupWindow.setDropDownGravity(Gravity.BOTTOM);
        popupWindow.setAnimationStyle(R.style.Animation_AppCompat_DropDownUp);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                popupWindow.dismiss();
                // The popup position indexes directories directly, since directoryAdapter is built
                // on the same list. The grid then switches to that directory by the same index.
                PhotoDirectory directory = directories.get(position);
                button.setText(directory.getDisplayName());
                //通知adapter数据已更改
                photoAdapter.setCurrentDirectory(position);
                photoAdapter.notifyDataSetChanged();
            }
        });

        //设置照片相机点击事件
        photoAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean showCamera) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    //容错
                    Debugger.e("PhotoPickerFragment", "getActivity is null or finished");
                    return;
                }
                //显示相机时第一项为相机，位置减一
                if (showCamera) {
                    // When the camera tile is shown it takes adapter position 0. So tapping
                    // adapter position 2 selects photo index 1 of the current directory.
                    position = position - 1;
                }
                List photos = photoAdapter.getCurrentPhotos();
                //打开图片预览
                if (pickerActivity == null || photos == null || photos.size() == 0) {
                    return;
                }
                //设置背景模式下显示完成按钮并进入预览
                boolean isAvatar = false;
                // A fromType of "SET_BG_TAG" forces preview mode even for a single pick, and shows
                // the done menu.
                if (!TextUtils.isEmpty(pickerActivity.fromType)
                        && pickerActivity.fromType.equals("SET_BG_TAG")) {
                    isAvatar = true;
                    pickerActivity.setDoneMenuVisible(true);
                }
                Debugger.d("PhotoPickerFragment", "select photos:" + photos.size());
                Debugger.d("PhotoPickerFragment", "showMaxCount:"
                        + pickerActivity.getMaxCount());
                //如果获取 多图则 进入多图预览
                if (isAvatar || pickerActivity.getMaxCount() > 1) {
                    int[] screenLocation = new int[2];
                    view.getLocationOnScreen(screenLocation);
                    ImagePagerFragment imagePagerFragment =
                            ImagePagerFragment.newInstance(photos,
                                    position, screenLocation, view.getWidth(), view.getHeight());
                    pickerActivity.showImagePager(imagePagerFragment);
                } else {
                    //单图直接返回选择结果
                    List pickedPhotos = new ArrayList<>();
                    pickedPhotos.add(photos.get(position));
                    List currentPhotos = photoAdapter.getCurrentPhotos();
                    List pickedPhotoObjects = new ArrayList<>();
                    if (currentPhotos.size() > position)
                        pickedPhotoObjects.add(currentPhotos.get(position));
                    pickerActivity.finishWithSelection(pickedPhotos,pickedPhotoObjects);
                }
            }
        });

        //点击相机相机按钮响应事件
        photoAdapter.setCameraClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Capture is refused once the selected count reaches the maximum; the toast
                    // shows that maximum.
                    if (pickerActivity.getSelectedCount() >= pickerActivity.getMaxSelectable()) {
                        ToastUtils.makeToast(getActivity(),
                                getString(R.string.common_over_max_count_tips,
                                        pickerActivity.getMaxSelectable()), Toast.LENGTH_LONG).show();
                    } else {
                        //检测用户是否拒绝了相机权限 禁用了则不让执行相机操作
                        int cameraPermission = ContextCompat.checkSelfPermission(getActivity(),
                                Manifest.permission.CAMERA);
                        // Without CAMERA permission, the dialog requests it with code 1, and
                        // onRequestPermissionsResult starts the camera if it is granted.
                        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                            ChatUiHelper.showPermissionDialog(getActivity(),
                                    getString(R.string.common_dialog_permission_title_camera),
                                    getString(R.string.common_dialog_permission_message_camera),
                                    PhotoPickerFragment.this, new String[]{Manifest.permission.CAMERA},
                                    1);
                        } else {
                            //打开相机
                            startCamera();
                        }
                    }
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup opens only after the scan has produced at least one directory.
                if (directories == null || directories.size() == 0) {
                    return;
                }
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else if (!getActivity().isFinishing()) {
                    // The popup height is 80% of the root view, for example 1500 px gives 1200 px.
                    // The height is set on each opening, so it follows the current layout.
                    popupWindow.setHeight(Math.round(rootView.getHeight() * 0.8F));
                    popupWindow.show();
                }
            }
        });

        return rootView;
    }

    /**
     * 打开相机拍照
     *
     * @throws IOException 文件打开错误
     */
    private void startCamera() throws IOException {
        Intent intent = cameraHelper.createTakePictureIntent();
        // The capture is started from the activity, not the fragment. The result therefore goes to
        // the activity's onActivityResult under request code 1.
        getActivity().startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful capture with request code 1 is handled. cameraHelper.onPictureTaken
        // runs before the picture path is read.
        if (requestCode == 1
                && resultCode == Activity.RESULT_OK) {
            cameraHelper.onPictureTaken();
            //更新Camera中所有照片集合
            if (directories.size() > 0) {
                String path = cameraHelper.getPicturePath();
                File file = new File(path);
                long size = 0;
                if (file.exists() && file.isFile()) {
                    try {
                        FileInputStream fis = new FileInputStream(file);
                        try {
                            // For a local file, available() on a new stream gives the remaining
                            // bytes, which is the file length. The size stays 0 if the file is
                            // missing or cannot be read.
                            size = fis.available();
                        } finally {
                            fis.close();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        // 读取失败时保留已得到的大小
                    }
                }
                PhotoDirectory directory = directories.get(0);
                // The photo id is the hash of its path, so the same path always gets the same id.
                Photo photo = new Photo(path.hashCode(), path, size);
                directory.getPhotos().add(0, photo);
                directory.setCoverPath(path);
                // The captured photo is added to the grid's selected photos, so it appears already
                // picked.
                getPhotoAdapter().getSelectedPhotos().add(photo);
                photoAdapter.notifyDataSetChanged();
            }
        }
    }

    public PhotoGridAdapter getPhotoAdapter() {
        return photoAdapter;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The camera helper writes its state into the bundle, and onViewStateRestored reads it
        // back after the fragment is recreated.
        cameraHelper.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        cameraHelper.restoreState(savedInstanceState);
        super.onViewStateRestored(savedInstanceState);
    }

    public CameraCaptureHelper getCameraHelper() {
        return cameraHelper;
    }

    public List<PhotoDirectory> getDirectories() {
        return directories;
    }
}
