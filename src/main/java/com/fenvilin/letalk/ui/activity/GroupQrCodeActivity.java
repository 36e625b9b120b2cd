/*
 * Displays a group's avatar, its name and a QR code generated for its id, and lets the user save
 * the card to the gallery. onDataLoaded needs initViews to have run first, since it uses the view
 * model and size set there. It reads the group id and closes the screen if the id or the cached
 * group is missing. Then it observes the view model's bitmap result and asks it to generate the
 * code. A successful result replaces the progress bar with the bitmap through a fade-and-scale
 * animation. Saving renders the card layout to a bitmap, hands it to the view model for upload,
 * and inserts the returned path into MediaStore.
 */
package com.fenvilin.letalk.ui.activity;

import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.binding.GroupQrInfoBinding;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.imservice.manager.GroupManager;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.viewmodel.GroupQrCodeViewModel;
import com.fenvilin.letalk.utils.FrescoUtils;
import com.fenvilin.letalk.utils.ImageUtils;
import com.fenvilin.libs.view.ToastUtils;

import java.io.File;

public class GroupQrCodeActivity extends BaseDataBindingActivity<GroupQrInfoBinding> {

  /**
   * Obtained through ViewModelProviders, so its LiveData results outlive configuration changes of
   * this activity.
   */
  private GroupQrCodeViewModel qrViewModel;
  /**
   * 群id
   */
  private long groupId;

  /**
   * 二维码的尺寸
   */
  private int qrSize;

  /**
   * Kept as a field so onDestroy can cancel a running animation.
   */
  private ValueAnimator qrAnimator;

  @Override protected void onDataLoaded(Bundle savedInstanceState) {
    Intent intent = getIntent();
    if (intent.hasExtra("DATA")) {
      // The intent extra takes priority. A missing or wrongly typed extra yields -1, which the
      // check below rejects.
      groupId = intent.getLongExtra("DATA", -1L);
    } else if (null != savedInstanceState && savedInstanceState.containsKey("DATA")) {
      groupId = savedInstanceState.getLong("DATA");
    }

    // A zero or negative id, including the field's default of 0, closes the screen before any
    // lookup.
    if (groupId <= 0) {
      finish();
      return;
    }

    GroupEntity entity = GroupManager.getInstance().getGroup(groupId);
    if (null == entity) {
      finish();
      return;
    }

    FrescoUtils.setImageWithResPlaceholder(getApplicationContext(), ((GroupQrInfoBinding) binding).ivAvtvar,
        ChatUiHelper.getRealAvatarUrl(entity.getAvatar()),
        R.drawable.ic_group_default);

    ((GroupQrInfoBinding) binding).tvName.setText(TextUtils.isEmpty(entity.getMainName()) ? "" : entity.getMainName());

    qrViewModel.getQrBitmap().observe(this, new Observer() {
      @Override public void onChanged(@Nullable Object result) {
        handleQrResult((Pair<Integer, Bitmap>) result);
      }

      public void handleQrResult(@Nullable Pair<Integer, Bitmap> result) {
        if (null == result) {
          return;
        }

        // Only status 0 with a bitmap is success. Any other code, or a null bitmap, shows the
        // failure toast and leaves the progress bar spinning.
        if (result.first != 0 || null == result.second) {
          ToastUtils.makeText(GroupQrCodeActivity.this, getString(R.string.qr_code_generate_fail),
              Toast.LENGTH_SHORT).show();
        } else {
          showQrBitmap(result.second);
        }
      }
    });

    // qrSize was computed in initViews, so the requested bitmap matches the view's square size.
    qrViewModel.generateQrCode(entity.getPeerId(), qrSize);
  }

  private void showQrBitmap(@NonNull Bitmap bitmap) {
    ((GroupQrInfoBinding) binding).ivQr.setImageBitmap(bitmap);
    ((GroupQrInfoBinding) binding).progressBar.setVisibility(View.GONE);
    // The value runs from 0 to 1 over 300 ms and drives alpha and both scales, so the code fades
    // in while growing from the pivot set below.
    qrAnimator = ValueAnimator.ofFloat(0f, 1f);
    qrAnimator.setEvaluator(new FloatEvaluator());
    qrAnimator.setDuration(300L);
    ((GroupQrInfoBinding) binding).ivQr.setPivotX(((GroupQrInfoBinding) binding).ivQr.getWidth() * 0.5f);
    ((GroupQrInfoBinding) binding).ivQr.setPivotY(((GroupQrInfoBinding) binding).ivQr.getHeight() * 0.5f);
    qrAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        ((GroupQrInfoBinding) binding).ivQr.setAlpha(value);
        ((GroupQrInfoBinding) binding).ivQr.setScaleX(value);
        ((GroupQrInfoBinding) binding).ivQr.setScaleY(value);
      }
    });
    qrAnimator.start();
  }

  @Override protected void onDataError(Bundle savedInstanceState) {

  }

  @Override protected int getLayoutId() {
    return R.layout.activity_group_qr_info;
  }

  @Override protected void initViews() {
    qrViewModel = ViewModelProviders.of(this).get(GroupQrCodeViewModel.class);
    // The square side is the screen width minus 74 dp on each side. For example, a 1080 px screen
    // at density 3 gives 1080 - 2*222 = 636 px.
    qrSize = com.fenvilin.libs.util.DensityUtils.getScreenWidth(getApplicationContext())
        - com.fenvilin.libs.util.DensityUtils.dp2px(getApplicationContext(), 74f) * 2;
    ((GroupQrInfoBinding) binding).ivQr.setLayoutParams(new FrameLayout.LayoutParams(qrSize, qrSize));
    ((GroupQrInfoBinding) binding).progressBar.setVisibility(View.VISIBLE);
    setupToolbar();
    setToolbarTitle(getString(R.string.qr_code_group), false);
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_save, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // Returns true for home and save and false for anything else, without delegating to super.
    boolean res = true;
    if (item.getItemId() == android.R.id.home) {
      finish();
    } else if (item.getItemId() == R.id.menu_save) {
      saveQrCode();
    } else {
      res = false;
    }

    return res;
  }

  /**
   * 保存二维码
   */
  private void saveQrCode() {
    if (null == qrViewModel.getQrUrl() || qrViewModel.getQrUrl().hasObservers()) {
      qrViewModel.uploadQrCode(groupId, captureView(((GroupQrInfoBinding) binding).llGroupQrcode));
    } else {
      // The observer handles the path the upload yields. An empty path means failure. Otherwise
      // the file is inserted into MediaStore, its real path is resolved, and a media-scan
      // broadcast is sent for it.
      qrViewModel.uploadQrCode(groupId, captureView(((GroupQrInfoBinding) binding).llGroupQrcode))
          .observe(this, new Observer<String>() {
        @Override public void onChanged(@Nullable String result) {
          handleSaveResult(result);
        }

        public void handleSaveResult(@Nullable String result) {
          if (TextUtils.isEmpty(result)) {
            ToastUtils.makeText(GroupQrCodeActivity.this,
                getString(R.string.common_save_fail),
                Toast.LENGTH_SHORT).show();
            return;
          }

          // Any exception from the insert, the path lookup or the broadcast falls to the catch and
          // shows the failure toast.
          try {
            String insertUrl =
                MediaStore.Images.Media.insertImage(getContentResolver(), result,
                    getString(R.string.qr_code_group),
                    getString(R.string.qr_code_group));
            String path =
                ImageUtils.getRealPathFromUri(getApplicationContext(), Uri.parse(insertUrl));
            Uri uri = Uri.fromFile(new File(path));
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(uri);
            GroupQrCodeActivity.this.sendBroadcast(intent);
            ToastUtils.makeText(GroupQrCodeActivity.this,
                getResources().getString(
                    R.string.common_save_success), Toast.LENGTH_SHORT).show();
          } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.makeText(GroupQrCodeActivity.this,
                getResources().getString(
                    R.string.common_save_fail), Toast.LENGTH_SHORT).show();
          }
        }
      });
    }
  }

  private Bitmap captureView(View view) {
    //Create a bitmap of the view's current size
    int width = view.getWidth();
    int height = view.getHeight();

    // Needs a laid-out view, since createBitmap rejects a zero width or height. The white fill
    // below makes the ARGB_8888 image opaque.
    Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas c = new Canvas(b);

    // The two circle views are hidden only for this draw and shown again right after, so they
    // never appear in the saved image.
    c.drawColor(Color.WHITE);
    ((GroupQrInfoBinding) binding).ivQrLeftCircle.setVisibility(View.GONE);
    ((GroupQrInfoBinding) binding).ivQrRightCircle.setVisibility(View.GONE);

    view.draw(c);
    ((GroupQrInfoBinding) binding).ivQrLeftCircle.setVisibility(View.VISIBLE);
    ((GroupQrInfoBinding) binding).ivQrRightCircle.setVisibility(View.VISIBLE);
    return b;
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Stored under the same "DATA" key onDataLoaded reads when the intent lacks it.
    outState.putLong("DATA", groupId);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Cancels the animator only while it is still running, and clears the reference only in that
    // case.
    if (qrAnimator != null && qrAnimator.isStarted() && qrAnimator.isRunning()) {
      qrAnimator.cancel();
      qrAnimator = null;
    }
  }
}
