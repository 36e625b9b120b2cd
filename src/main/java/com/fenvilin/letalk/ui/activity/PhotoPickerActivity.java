/*
 * Lets the user pick images from the device album and returns the chosen paths and Photo objects
 * to the caller. Several can be picked, within a count and a total size limit, or only one.
 * onCreate reads the options from the Intent, rebuilds earlier choices as Photo objects and
 * installs an interceptor on the picker fragment's adapter. The interceptor accepts or rejects
 * each tap and keeps selectedCount and the done button in step. The done button, camera results in
 * onActivityResult and the full-screen image pager all work on the selection held by the adapter,
 * which finishWithSelection returns. A "SET_BG_TAG" origin switches to a mode that returns only
 * the photo shown in the pager.
 */
package com.fenvilin.letalk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.entity.media.Photo;
import com.fenvilin.letalk.ui.entity.media.PhotoDirectory;
import com.fenvilin.letalk.ui.fragment.message.ImagePagerFragment;
import com.fenvilin.letalk.ui.fragment.message.PhotoPickerFragment;
import com.fenvilin.letalk.ui.widget.callback.PhotoCheckListener;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.libs.view.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhotoPickerActivity extends BaseActivity {

    private PhotoPickerFragment photoPickerFragment;

    private Toast toast;

    private TextView doneText;

    private MenuItem doneMenuItem;

    /**
     * Default of 9; replaced by the "MAX_COUNT" extra in onCreate. A value of 1 or less means
     * single selection.
     */
    private int maxCount = 9;

    /**
     * -1 when the "imageMax" extra is absent, which turns the check off. It is compared with the
     * total selected size in kilobytes (bytes / 1024), not in bytes.
     */
    private long maxImageBytes;

    /**
     * When true, onCreateOptionsMenu inflates nothing. onCreate sets it in single-select mode so
     * no done button appears, except in "SET_BG_TAG" mode, where it is cleared again.
     */
    private boolean menuInflated = false;

    /**
     * Holds the "SHOW_GIF" extra; it is only read through getLoading.
     */
    private boolean loading = false;

    /**
     * The count the done button shows. It is predicted in the interceptor before the adapter
     * changes its selection and is put back when a tap is rejected.
     */
    private int selectedCount;

    public String fromType;

    private ImagePagerFragment imagePagerFragment;

    public ArrayList<Photo> getSelectedPhotos() {
        return selectedPhotos;
    }

    /**
     * Built from the "imagelist" extra and exposed by getSelectedPhotos; it is a separate list
     * from the adapter's selection, which the interceptor and the done button use.
     */
    private ArrayList<Photo> selectedPhotos = new ArrayList<Photo>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean isShowCamera = getIntent().getBooleanExtra(
                "SHOW_CAMERA", true); // 默认显示相机拍照
        boolean isScrollPagerFirst = getIntent().getBooleanExtra(
                "SHOW_GIF", false);


        ArrayList<String> selectedPhotosTemp = getIntent().getStringArrayListExtra("imagelist");

        selectedPhotos.clear();

        if (selectedPhotosTemp != null && !selectedPhotosTemp.isEmpty()) {
            for (String temp : selectedPhotosTemp) {
                // The size stays 0 for a missing path, a directory or a read error; otherwise it
                // is the byte count that FileInputStream.available reports for the file.
                long size = 0l;
                File mFile = new File(temp);
                if (mFile.exists()) {
                    if (mFile.isFile()) {
                        FileInputStream fis = null;
                        try {
                            fis = new FileInputStream(mFile);
                            size = fis.available();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                        } finally {
                            if (fis != null) {
                                try {
                                    fis.close();
                                } catch (IOException e) {
                                }
                            }
                        }
                    }
                }
                // The Photo id is the path's hashCode, so the same path always gets the same id.
                Photo photo = new Photo(temp.hashCode(), temp, size);
                selectedPhotos.add(photo);
            }
        }

        maxImageBytes = getIntent().getLongExtra("imageMax", -1l);

        selectedCount = selectedPhotos.size();

        setLoading(isScrollPagerFirst);
        setupToolbar();
        setToolbarTitle(getString(R.string.my_album), false);

        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("FROM_TYPE")) {
                fromType = getIntent().getStringExtra("FROM_TYPE");
            }
        }

        // Read after the earlier setup but before the interceptor and updateMultiSelect, which
        // both depend on it.
        maxCount = getIntent().getIntExtra("MAX_COUNT", 9);

        photoPickerFragment = (PhotoPickerFragment) getSupportFragmentManager().findFragmentById(R.id.photoPickerFragment);

        photoPickerFragment.getPhotoAdapter().setCameraEnabled(isShowCamera);
        photoPickerFragment.getPhotoAdapter().setSelectInterceptor(new PhotoCheckListener() {
            @Override
            public boolean onPhotoCheck(int position, Photo item, boolean isCheck,
                                        int selectedItemCount) {

                // isCheck is true when the tapped photo is already selected and is about to be
                // deselected. For example, with 2 selected, tapping an unselected photo predicts 3
                // and tapping a selected one predicts 1.
                selectedCount = selectedItemCount + (isCheck ? -1 : 1);

                List<Photo> selectedPhotos = photoPickerFragment.getPhotoAdapter().getSelectedPhotos();

                // 单选时只保留当前选中的图片
                if (maxCount <= 1) {
                    // In single-select mode, tapping a photo that is not selected clears the old
                    // selection first, so once the adapter adds the new one at most one stays
                    // selected.
                    boolean needDelSelectedItem = !photoPickerFragment.getPhotoAdapter().isSelected(item);
                    if (needDelSelectedItem) {
                        selectedPhotos.clear();
                        photoPickerFragment.getPhotoAdapter().notifyDataSetChanged();
                    }

                } else {
                    if (!isCheck) {
                        // The size limit is checked only when adding. For example, with a limit of
                        // 10240, photos already picked totalling 9,000,000 bytes plus a
                        // 2,000,000-byte tap give 11,000,000 / 1024 = 10742 KB, so the tap is
                        // rejected and the count is put back.
                        long sizes = item.getSize();
                        for (Photo temp : selectedPhotos) {
                            sizes += temp.getSize();
                        }
                        if (maxImageBytes > 0 && maxImageBytes < (sizes / 1024l)) {
                            ToastUtils.makeText(getActivity(),
                                    getString(R.string.image_size_limit_of_10M), Toast.LENGTH_LONG).show();
                            selectedCount = selectedItemCount;
                            return false;
                        }
                    }

                    // For example, with maxCount 9 and 9 already selected, a tenth tap predicts
                    // 10, shows the limit hint and is rejected.
                    if (selectedCount > maxCount) {
                        ToastUtils.makeText(getActivity(), getString(R.string.common_over_max_count_tips, maxCount), Toast.LENGTH_LONG).show();
                        selectedCount = selectedItemCount;
                        return false;
                    }

                    doneText.setText(getString(R.string.common_done_with_count, selectedCount, maxCount)
                    );
                }
                // doneText is null until the menu is inflated, which never happens in plain
                // single-select mode.
                if (doneText != null) {
                    doneText.setEnabled(selectedCount > 0);
                }
                return true;
            }
        });
        photoPickerFragment.getPhotoAdapter().updateMultiSelect(maxCount);

        // In single-select mode the menu is marked as already inflated, so no done button is
        // created.
        if (maxCount <= 1) {
            menuInflated = true;
        }
        if (!TextUtils.isEmpty(fromType)) {
            if(fromType.equals("SET_BG_TAG")){
                menuInflated = false;
            }
        }
    }


    public int getMaxCount() {
        return maxCount;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_picker;
    }

    @Override
    public void onBackPressed() {
        // While the full-screen pager is visible, back plays its exit animation and then pops the
        // pager off the back stack instead of leaving the screen.
        if (imagePagerFragment != null && imagePagerFragment.isVisible()) {
            // User is in the ViewPager, Clicking back will just dismiss the ViewPager
            imagePagerFragment.runExitAnimation(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        // isDestroyed exists only from API 17, so older devices rely on the
                        // isFinishing check alone.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed()) {
                            if (!TextUtils.isEmpty(fromType) && fromType.equals("SET_BG_TAG")) {
                                // In "SET_BG_TAG" mode the done button belongs only to the pager,
                                // so it is hidden again when the pager closes.
                                doneMenuItem.setVisible(false);
                            }
                            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                                getSupportFragmentManager().popBackStack();
                            }
                        }
                    }
                }
            });
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Replacing the container and adding to the back stack lets a back press or popBackStack bring
     * the grid back.
     */
    public void showImagePager(ImagePagerFragment imagePagerFragment) {
        this.imagePagerFragment = imagePagerFragment;
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, this.imagePagerFragment)
                .addToBackStack(null) // only ViewPager should appear after this...click back and the ViewPager will disappear
                .commit();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs once: after the first inflation, or when onCreate has suppressed the menu, later
        // calls add nothing.
        if (!menuInflated) {
            getMenuInflater().inflate(R.menu.menu_picker, menu);
            doneMenuItem = menu.findItem(R.id.done);
            doneText = (TextView) doneMenuItem.getActionView().findViewById(R.id.right_text_btn);
            doneText.setTextColor(Color.WHITE);
            menuInflated = true;
            doneText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    List<String> files = new ArrayList<>();
                    List<Photo> objects = new ArrayList<>();
                    // In "SET_BG_TAG" mode the result is the path shown in the pager. It does
                    // nothing if that path is empty, and returns empty lists if no pager has been
                    // opened. Every other mode returns the adapter's selection.
                    if (!TextUtils.isEmpty(fromType)) {
                        if(fromType.equals("SET_BG_TAG")){
                            files = new ArrayList<String>();
                            if(imagePagerFragment != null){
                                String bgName = imagePagerFragment.getCurrentPath();
                                if(TextUtils.isEmpty(bgName)){
                                    return;
                                }
                                files.add(bgName);
                                setDoneMenuVisible(false);
                            }
                        }else{
                            files = photoPickerFragment.getPhotoAdapter().getSelectedPaths();
                            objects.addAll(photoPickerFragment.getPhotoAdapter().getSelectedPhotos());
                        }
                    }else{
                        files = photoPickerFragment.getPhotoAdapter().getSelectedPaths();
                        objects.addAll(photoPickerFragment.getPhotoAdapter().getSelectedPhotos());
                    }
                    finishWithSelection(files,objects);
                }
            });

            // Starting state: hidden and disabled in "SET_BG_TAG" mode until the pager shows it;
            // otherwise the button shows the count carried over from the "imagelist" extra.
            if (!TextUtils.isEmpty(fromType)) {
                if(fromType.equals("SET_BG_TAG")){
                    doneMenuItem.setVisible(false);
                    doneText.setEnabled(false);
                }else{
                    if (selectedCount > 0) {
                        doneText.setText(getString(R.string.common_done_with_count, selectedCount, maxCount));
                        doneText.setEnabled(true);
                    } else if (maxCount > 0){
                        doneText.setEnabled(false);
                    }
                }
            }else{
                if (selectedCount > 0) {
                    doneText.setText(getString(R.string.common_done_with_count, selectedCount, maxCount));
                    doneText.setEnabled(true);
                } else if (maxCount > 0){
                    doneText.setEnabled(false);
                }
            }



        }
        return true;
    }


    //是否显示完成按钮
    public void setDoneMenuVisible(boolean b){
        // Does nothing before the menu is inflated.
        if(doneText == null || doneMenuItem == null){
            return;
        }
        // Only showing the button also enables it; hiding it leaves the enabled state unchanged.
        if (b) {
            doneText.setEnabled(true);
        }
        doneMenuItem.setVisible(b);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == android.R.id.home) {
            // Unlike the back key, the toolbar home button calls the superclass directly, so the
            // pager's exit animation is skipped.
            super.onBackPressed();
            if (!TextUtils.isEmpty(fromType)) {
                if(fromType.equals("SET_BG_TAG")){
                    doneMenuItem.setVisible(false);
                }
            }
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    public void finishWithSelection(List<String> file,List<Photo> objects) {
        Intent intent = new Intent();
        // An empty selection only shows a hint; the method still goes on and returns RESULT_OK
        // with empty lists.
        if (file.size() - 1 < 0) {
            toast = ToastUtils.makeText(getActivity(), getString(R.string.image_head_have_not_select), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        // A single unsupported image shows a toast and stops, so nothing is returned and the
        // screen stays open.
        for(String s : file){
            if(StringUtils.isUnsupportedImage(s)){
                ToastUtils.makeText(PhotoPickerActivity.this, getString(R.string.announcement_no_support), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // The casts need ArrayList instances; the object list is always one, and the path list
        // must be one as returned by getSelectedPaths.
        intent.putStringArrayListExtra("SELECTED_PHOTOS", (ArrayList<String>) file);
        intent.putStringArrayListExtra("KEY_SELECTED_PHOTOS_OBJECT", (ArrayList) objects);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    public PhotoPickerActivity getActivity() {
        return PhotoPickerActivity.this;
    }

    public boolean getLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the camera capture started through the fragment's camera helper.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            photoPickerFragment.getCameraHelper().onPictureTaken();
            List<PhotoDirectory> directories = photoPickerFragment.getDirectories();
            // With no album directories the new picture is neither listed nor selected.
            if (directories.size() > 0) {
                String cameraPath = photoPickerFragment.getCameraHelper().getPicturePath();

                long size = 0l;
                File mFile = new File(cameraPath);
                if (mFile.exists()) {
                    if (mFile.isFile()) {
                        FileInputStream fis = null;
                        try {
                            fis = new FileInputStream(mFile);
                            size = fis.available();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                        } finally {
                            if (fis != null) {
                                try {
                                    fis.close();
                                } catch (IOException e) {
                                }
                            }
                        }
                    }
                }
                List<Photo> selectedPhotos = photoPickerFragment.getPhotoAdapter().getSelectedPhotos();
                long sizes = size;
                for (Photo temp : selectedPhotos) {
                    sizes += temp.getSize();
                }
                // This is the same kilobyte limit as in the interceptor, with the new picture
                // counted in. If it is exceeded, the picture is neither added to the album nor
                // selected.
                if (maxImageBytes > 0 && maxImageBytes < (sizes / 1024)) {
                    ToastUtils.makeText(getActivity(),
                            getString(R.string.image_size_limit_of_10M), Toast.LENGTH_LONG).show();
                } else {
                    PhotoDirectory directory = directories.get(0); // 相机胶卷
                    Photo photho = new Photo(cameraPath.hashCode(), cameraPath,size);

                    // The captured photo goes first in the first directory, becomes its cover and
                    // is selected automatically when the count allows; in single select it
                    // replaces the previous selection.
                    directory.getPhotos().add(0, photho); // 相机胶卷添加拍照的图片
                    directory.setCoverPath(cameraPath);
                    // For example, with maxCount 9 and 9 already selected, the picture is shown
                    // first in the album but left unselected; in single-select mode it replaces
                    // the previous choice.
                    if (maxCount <= 1) {
                        selectedPhotos.clear();
                    }
                    if (maxCount <= 1 || selectedPhotos.size() < maxCount) {
                        selectedPhotos.add(photho);
                    }
                    photoPickerFragment.getPhotoAdapter().notifyDataSetChanged();

                    // The count is taken again from the adapter, not predicted, since the
                    // selection was changed directly here.
                    selectedCount = photoPickerFragment.getPhotoAdapter().getSelectedPhotos().size();

                    if (doneText != null) {
                        doneText.setEnabled(selectedCount > 0);
                        doneText.setText(getString(R.string.common_done_with_count, selectedCount, maxCount));
                    }
                }

            }
        }
    }


    public int getSelectedCount() {
        return selectedCount;
    }


    public int getMaxSelectable() {
        return maxCount;
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Fresco's in-memory image caches are cleared when the picker is destroyed.
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().clearMemoryCaches();
    }
}
