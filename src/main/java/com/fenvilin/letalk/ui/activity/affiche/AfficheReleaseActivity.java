/*
 * Runs the screen for writing and publishing an announcement: the user enters a title and content,
 * picks a type with its ranges and roles on a separate screen, sets start and end times through
 * wheel pop-ups, and attaches images through a grid. Pressing the release item runs
 * validateAndSubmit, which shows the blocking dialog 1 and disables that item. With no images it
 * posts at once. Otherwise each image is uploaded through HttpManager2, onResult stores each
 * result in uploadedFiles by its image index, and checkAllUploaded posts once every index has a
 * result. The image paths, title, content and chosen range survive recreation through
 * onSaveInstanceState and restoreState.
 */
package com.fenvilin.letalk.ui.activity.affiche;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.binding.ActivityReleaseAnnouncementBinding;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.http.ApiResponse;
import com.fenvilin.letalk.http.HttpApi;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.affiche.FileUp;
import com.fenvilin.letalk.http.entity.affiche.RangeGroup;
import com.fenvilin.letalk.http.entity.contact.Role;
import com.fenvilin.letalk.http.entity.setting.Range;
import com.fenvilin.letalk.http.response.EmptyResponse;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.ui.activity.ShowPicturesActivity;
import com.fenvilin.letalk.ui.activity.base.ActivityDialogs;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;
import com.fenvilin.letalk.ui.entity.affiche.AfficheEntity;
import com.fenvilin.letalk.ui.widget.DateTimeWheelBottomPopWindow;
import com.fenvilin.letalk.utils.DateHelper;
import com.fenvilin.letalk.utils.FrescoUtils;
import com.fenvilin.letalk.utils.PhotoPickerIntent;
import com.fenvilin.libs.util.DensityUtils;
import com.fenvilin.libs.view.ToastUtils;

import okhttp3.FormBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 发布通告
 */
public class AfficheReleaseActivity extends BaseDataBindingActivity<ActivityReleaseAnnouncementBinding>
    implements View.OnClickListener, View.OnTouchListener, HttpManager2.ResultCallback, DateTimeWheelBottomPopWindow.OnConfirmListener {

  /**
   * Absolute paths of the attached images. Picker and preview results replace the whole list, and
   * a path's index here is the key its upload result is stored under.
   */
  private ArrayList<String> imagePaths = new ArrayList<>();
  private ReleaseImageAdapter adapter;
  /**
   * Kept in sync by titleWatcher. postAnnouncement sends this field, not the EditText's current
   * text.
   */
  private String title;
  /**
   * Kept in sync by contentWatcher and posted by postAnnouncement in the same way as title.
   */
  private String content;
  /**
   * Side length in pixels of each grid cell, computed in restoreState and used for holder layout
   * params and image loading.
   */
  private int imageSize;
  private int imageSpacing;
  /**
   * Assigned in onCreateOptionsMenu. It is disabled while a submit is in progress, so a second
   * press cannot start another, and every failure or finish path enables it again.
   */
  private MenuItem releaseItem;
  /**
   * Type, range groups and roles returned by the range screen. While it is null, validateAndSubmit
   * refuses to submit.
   */
  private AfficheEntity announcement;
  /**
   * Taken from SystemConfig's calendar each time the start-time picker is opened, and used as
   * "now" when validating the start time.
   */
  private long currentTime;

  /**
   * Maps an image's index in imagePaths to its uploaded file data. Once its size equals
   * imagePaths.size(), every upload has finished. It is cleared before each upload batch and after
   * a successful post.
   */
  private SparseArray<FileUp> uploadedFiles = new SparseArray<>();

  @Override
  protected int getLayoutId() {
    return R.layout.activity_release_announcement;
  }

  /**
   * All view setup goes through restoreState, so it also runs on a fresh start when the Bundle is
   * null.
   */
  @Override
  protected void onDataLoaded(Bundle savedInstanceState) {
    // 恢复打开选择器之前的状态 内存回收后恢复赋值用
    restoreState(savedInstanceState);
  }

  /**
   * Each key is checked on its own, so a key that is absent leaves that field at its default.
   */
  private void restoreState(Bundle savedInstanceState) {
    if (savedInstanceState != null && savedInstanceState.containsKey("ANNOUNCEMENT_IMG")) {
      imagePaths = savedInstanceState.getStringArrayList("ANNOUNCEMENT_IMG");
    }
    if (savedInstanceState != null && savedInstanceState.containsKey("ANNOUNCEMENT_TITLE")) {
      title = savedInstanceState.getString("ANNOUNCEMENT_TITLE");
    }
    if (savedInstanceState != null && savedInstanceState.containsKey("ANNOUNCEMENT_CONTENT")) {
      content = savedInstanceState.getString("ANNOUNCEMENT_CONTENT");
    }
    if(savedInstanceState != null && savedInstanceState.containsKey("EXTRA_ANNOUNCEMENT_RANGE")){
      announcement = savedInstanceState.getParcelable("EXTRA_ANNOUNCEMENT_RANGE");
    }
    // setupViews creates the adapter, so it must run before the adapter.setImages call below.
    setupViews();
    setupTitle();

    // The cell size is the screen width minus 60dp, split over five columns. For example, a 1080px
    // screen at density 3 gives (1080 - 180) / 5 = 180px per cell.
    imageSize = (DensityUtils.getScreenWidth(this) - DensityUtils.dpToPx(this, 60.0F)) / 5;
    imageSpacing = DensityUtils.dpToPx(this, 5.0F);
    // setImages always appends the add-picture entry, so the grid shows at least one cell even
    // with no images.
    adapter.setImages(imagePaths);
  }

  private void setupTitle() {
    setupToolbar();
    setToolbarTitle(getResources().getString(R.string.announce_send),false);
  }

  private void setupViews() {
    adapter = new ReleaseImageAdapter();

    // Five columns, matching the divisor used for imageSize.
    GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
    layoutManager.generateLayoutParams(new LinearLayout.LayoutParams(imageSize * 2 + 5, ViewGroup.LayoutParams.MATCH_PARENT));
    binding.pictureList.setLayoutManager(layoutManager);

    // 分割线
    binding.pictureList.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
      }

      // Only items past the first row get a top gap. With 5 spans, positions 0 to 4 get no offset,
      // and position 5, the first cell of row two, gets imageSpacing above it.
      @Override
      public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                 RecyclerView.State state) {
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        int childPosition = parent.getChildAdapterPosition(view);
        if (layoutManager.getOrientation() == RecyclerView.VERTICAL && childPosition > layoutManager.getSpanCount() - 1) {
          outRect.set(0, imageSpacing, 0, 0);
        }
      }
    });
    binding.pictureList.setAdapter(adapter);

    // The watchers copy every edit into the content and title fields, which are what gets posted
    // and saved.
    binding.announcementContent.addTextChangedListener(contentWatcher);
    binding.announcementTitle.addTextChangedListener(titleWatcher);

    binding.llType.setOnClickListener(this);

    binding.llStartTime.setOnClickListener(this);
    binding.llEndTime.setOnClickListener(this);
    // Handles the scroll conflict between the multi-line content field and its scrolling parent.
    // See onTouch.
    binding.announcementContent.setOnTouchListener(this);
  }

  /**
   * Closes the screen unless it is already finishing or destroyed. isDestroyed exists only from
   * API 17, hence the version check, and the same guard appears in every asynchronous callback
   * below.
   */
  @Override
  protected void onDataError(Bundle savedInstanceState) {
    if (isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
      return;
    }
    finish();
  }

  /**
   * Keeps a reference to the release item so submit code can disable and enable it.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_release, menu);
    releaseItem = menu.findItem(R.id.menu_release);
    return true;
  }

  /**
   * Home closes the screen, release starts validation, and any other item falls through to the
   * base class.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;

    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
      case R.id.menu_release:
        submit();
        break;
      default:
        handled = super.onOptionsItemSelected(item);
    }

    return handled;
  }

  private void submit() {

    validateAndSubmit();

  }

  /**
   * Checks run in a fixed order: a range is chosen, title set, content set, both times set, start
   * not before now, end after start. The first check that fails shows a toast and returns, leaving
   * the UI untouched.
   */
  private void validateAndSubmit() {
    if(announcement == null) {
      ToastUtils.makeText(this, getString(R.string.announce_set_type_and_range),  Toast.LENGTH_LONG).show();
      return;
    }
    if (TextUtils.isEmpty(binding.announcementTitle.getText().toString())) {
      ToastUtils.makeText(this, getString(R.string.please_input_notice_title), Toast.LENGTH_LONG).show();
      return;
    }
    if (TextUtils.isEmpty(binding.announcementContent.getText().toString())) {
      ToastUtils.makeText(this, getString(R.string.please_input_notice_content), Toast.LENGTH_LONG).show();
      return;
    }
    if(TextUtils.isEmpty(binding.startTime.getText().toString()) || TextUtils.isEmpty(binding.endTime.getText().toString())){
      ToastUtils.makeText(this, getString(R.string.announce_set_validity_time), Toast.LENGTH_LONG).show();
      return;
    }
    // 校验时间
    String startTime = binding.startTime.getText().toString().trim();
    String endTime = binding.endTime.getText().toString().trim();
    // Times are parsed from the picker's text in a year-month-day hour:minute pattern, so they
    // carry only minute precision.
    long startTimeLong = DateHelper.parseDate(startTime, "yyyy年MM月dd日 HH:mm").getTime();
    long endTimeLong = DateHelper.parseDate(endTime, "yyyy年MM月dd日 HH:mm").getTime();

    // 开始时间不能小于当前时间
    if(startTimeLong + 59 * 1000 < currentTime) {
      ToastUtils.makeText(this, R.string.announcement_start_time_must_later_than_current_time, Toast.LENGTH_SHORT).show();
      return;
    }
    // 结束时间不能小于开始时间
    if(endTimeLong  <= startTimeLong) {
      ToastUtils.makeText(this, R.string.announcement_end_time_must_later_than_start_time, Toast.LENGTH_SHORT).show();
      return;
    }
    // Dialog 1 is the non-cancelable dialog from onCreateDialog. Every outcome of the post or
    // upload removes it.
    showDialog(1);
    releaseItem.setEnabled(false);
    // With images, postAnnouncement is called later from checkAllUploaded instead of here.
    if (imagePaths == null || imagePaths.size() == 0) {
      postAnnouncement();
    } else {
      uploadImages();
    }
  }

  /**
   * Starts one upload per image with no waiting between them. Each request is tagged with key 8192
   * and its image index, so onResult can store the answer under that index whatever order the
   * answers arrive in.
   */
  private void uploadImages() {
    uploadedFiles.clear();
    for (int i = 0; i < imagePaths.size(); i++) {
      String imagePath = imagePaths.get(i);
      File tmp = new File(imagePath);
      HttpManager2.KeyedItem item = new HttpManager2.KeyedItem(8192L, i);
      IMLoginManager service = IMProxy.getInstance().getLoginService();
      // An empty ticket is sent when the login service is not available.
      String ticket = service == null ? "" : service.getToken();
      HttpManager2.getInstance().uploadFile(tmp, ticket, this, item);
    }
  }

  /**
   * Builds the request and sends it asynchronously. When the configured web URL or the token is
   * empty, it removes the dialog, enables the menu item again and closes the screen without
   * posting.
   */
  private void postAnnouncement() {
    // 接口域名
    String webUrl = SystemConfig.getInstance().getConfigString(SystemConfig.SystemConfigKey.WEB_URL);
    IMLoginManager manager = IMProxy.getInstance().getLoginService();
    String token = manager == null ? "" : manager.getToken();
    // 域名或票据为空
    if(TextUtils.isEmpty(webUrl) || TextUtils.isEmpty(token)){
      removeDialog(1);
      releaseItem.setEnabled(true);
      finish();
      return;
    }
    // 接口参数
    Map<String,Object> params = new HashMap<>();
    params.put("ticket", IMLoginManager.getInstance().getToken());
    params.put("_s", "notice");
    params.put("_m", "pushNotice");
    params.put("type","w");
    params.put("device", "android");
    params.put("vercode", IMLoginManager.getInstance().getVersion2());
    // 接口数据
    Map<String,Object> data = new HashMap<>();
    data.put("title", title);
    data.put("content", content);
    // Start and end are parsed again from the displayed text and sent as epoch milliseconds.
    data.put("start", DateHelper.parseDate(binding.startTime.getText().toString().trim(), "yyyy年MM月dd日 HH:mm").getTime());
    data.put("end", DateHelper.parseDate(binding.endTime.getText().toString().trim(), "yyyy年MM月dd日 HH:mm").getTime());
    data.put("type", announcement.status);
    // For status 6, courseType is taken from the first range group's id only.
    if(announcement.status == 6 && announcement.rangeGroups != null && !announcement.rangeGroups.isEmpty()){
      data.put("courseType", announcement.rangeGroups.get(0).groupId);
    }
    data.put("isUrgency", binding.checkboxUrgency.isChecked());
    // 设置角色 如果角色不为空
    if(announcement.roles != null && !announcement.roles.isEmpty()) {
      // 获取角色id列表
      List<Integer> roleIds = new ArrayList<>();
      for(Role role : announcement.roles) {
        roleIds.add(role.roleId);
      }
      // Only role ids are sent, in the order of announcement.roles.
      data.put("roleScope", roleIds);
    }

    // Ranges from all groups are merged into one list, which is sent as a JSON string nested
    // inside data. Two groups with 2 and 1 ranges give a 3-element array.
    if(announcement.rangeGroups != null && !announcement.rangeGroups.isEmpty()){
      List<Range> ranges = new ArrayList<>();
      for(RangeGroup group : announcement.rangeGroups){
        if(group.ranges != null && !group.ranges.isEmpty()){
          ranges.addAll(group.ranges);
        }
      }
      // 设置范围数据
      data.put("range", JsonParser.toJsonPretty(ranges));
    }

    // 遍历已上传的图片
    if(uploadedFiles != null && uploadedFiles.size() > 0) {
      List<FileUp> fileUps = new ArrayList<>();
      for (int i = 0; i < uploadedFiles.size(); i++) {
        FileUp fileUp = uploadedFiles.get(i);
        if (fileUp != null) {
          fileUps.add(fileUp);
        }
      }
      data.put("accessorys", fileUps);
    }
    // The whole data map, with its nested range string, is serialized into the single form field
    // "data".
    FormBody.Builder builder = new FormBody.Builder();
    builder.add("data", JsonParser.toJson(data));
    FormBody body = builder.build();
    // 接口url
    String url = "https://api.school-notice.example/api/w/invoke.htm";

    HttpManager2.getInstance().retrofit.create(HttpApi.class).postBody(url,params,body).enqueue(new Callback<ResponseBody>() {
      @Override
      public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
          return;
        }
        // The dialog is removed and the item enabled before the result is inspected, so every
        // branch below leaves the screen usable.
        removeDialog(1);
        releaseItem.setEnabled(true);
        if(response.isSuccessful()){
          try {
            // The body is decoded with the platform default charset and parsed into EmptyResponse.
            // If parsing gives null, no message is shown.
            String result = new String(response.body().bytes(),Charset.defaultCharset());
            EmptyResponse emptyRes = JsonParser.parseResult(result,EmptyResponse.class);
            if(emptyRes != null){
              if(emptyRes.isSuccess){
                // On success the stored upload results are dropped, RESULT_OK is returned to the
                // caller and the screen closes.
                uploadedFiles.clear();
                removeDialog(1);
                releaseItem.setEnabled(true);
                ToastUtils.makeText(AfficheReleaseActivity.this, R.string.announcement_publish_success, Toast.LENGTH_SHORT)
                    .show();
                setResult(RESULT_OK);
                finish();
              }else{
                // A message from the server is shown when present, and a generic failure text
                // otherwise.
                if(TextUtils.isEmpty(emptyRes.message)){
                  // 请求失败
                  ToastUtils.makeText(AfficheReleaseActivity.this, R.string.announcement_publish_failed, Toast.LENGTH_LONG)
                      .show();
                }else{
                  // 将失败原因显示给用户
                  ToastUtils.makeText(AfficheReleaseActivity.this, emptyRes.message, Toast.LENGTH_LONG)
                      .show();
                }

              }
            }

          } catch (IOException e) {
            // 请求失败
            ToastUtils.makeText(AfficheReleaseActivity.this, R.string.announcement_publish_failed, Toast.LENGTH_LONG)
                .show();
          }
        }else {
          // 请求失败
          ToastUtils.makeText(AfficheReleaseActivity.this, R.string.announcement_publish_failed, Toast.LENGTH_LONG)
              .show();
        }
      }

      // Network or transport failure: the UI is restored and a short failure toast is shown.
      @Override
      public void onFailure(Call<ResponseBody> call, Throwable t) {
        if (isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
          return;
        }
        removeDialog(1);
        releaseItem.setEnabled(true);
        // 请求失败
        ToastUtils.makeText(AfficheReleaseActivity.this, R.string.announcement_publish_failed, Toast.LENGTH_SHORT)
            .show();
      }
    });
  }

  private class ReleaseImageAdapter extends RecyclerView.Adapter<ReleaseImageHolder> {

    private ArrayList<Uri> uris;

    /**
     * Starts with only the add-picture entry, until setImages fills in the images.
     */
    public ReleaseImageAdapter() {
      this.uris = new ArrayList<>();
      this.uris.add(Uri.parse("res://" +
          getApplicationContext().getPackageName() + "/2130838459"));
    }

    @Override
    public ReleaseImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createItemHolder(parent, viewType);
    }

    public ReleaseImageHolder createItemHolder(ViewGroup parent, int viewType) {
      return new ReleaseImageHolder(LayoutInflater.from(AfficheReleaseActivity.this)
          .inflate(R.layout.item_phone_delete, parent, false));
    }

    @Override
    public void onBindViewHolder(ReleaseImageHolder holder, int position) {
      bindHolder(holder, position);
    }

    /**
     * Tapping the add cell opens the picker. Tapping an image opens the preview with the full path
     * list and its position, under request code 2.
     */
    public void bindHolder(ReleaseImageHolder holder, final int position) {
      holder.photo.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (v.getTag() != null
              && v.getTag() instanceof Uri) {
            Uri uri = (Uri) v.getTag();
            if ( "res".equals(uri.getScheme()) ) {
              openPhotoPicker();
            } else {
              Intent intent = new Intent(AfficheReleaseActivity.this, ShowPicturesActivity.class);
              intent.putExtra("imagelist", imagePaths);
              intent.putExtra("serialNub", position);
              startActivityForResult(intent, 2);
            }
          }
        }
      });

      // Removes the tagged Uri from uris, and removes the string built from its host and path from
      // imagePaths.
      holder.deleteButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (v.getTag() != null
              && v.getTag() instanceof Uri) {
            Uri uri = (Uri) v.getTag();
            int beforeSize = uris.size();
            int index = uris.indexOf(uri);
            uris.remove(uri);
            StringBuilder path = new StringBuilder(uri.getHost());
            path.append(uri.getPath());
            imagePaths.remove(path.toString());
            // Above 9 entries, the visible count stays at the cap after removal. For example, 10
            // entries showing 9 drop to 9 entries still showing 9, so only the shifted cells are
            // redrawn. At 9 or fewer the count shrinks, so the item is also reported as removed.
            if (beforeSize > 9) {
              ReleaseImageAdapter.this.notifyItemRangeChanged(index, beforeSize - index - 1);
            } else {
              ReleaseImageAdapter.this.notifyItemRemoved(index);
              ReleaseImageAdapter.this.notifyItemRangeChanged(index, beforeSize - index - 1);
            }
          }
        }
      });

      // The add cell gets no delete button. Both views carry the Uri as their tag, which the click
      // listeners read.
      holder.photo.setBackgroundColor(Color.WHITE);
      Uri uri = uris.get(position);
      FrescoUtils.loadImageWithSize(holder.photo, uri, imageSize);
      if ("res".equals(uri.getScheme())) {
        holder.deleteButton.setVisibility(View.GONE);
      } else {
        holder.deleteButton.setVisibility(View.VISIBLE);
        holder.deleteButton.setTag(uri);
      }
      holder.photo.setTag(uri);
    }

    /**
     * Ids are plain positions, so they change when items shift.
     */
    @Override
    public long getItemId(int position) {
      return position;
    }

    /**
     * Shows at most 9 cells. With 9 images plus the add entry there are 10 entries, so the add
     * cell is not shown.
     */
    @Override
    public int getItemCount() {
      return uris.size() <= 9 ? uris.size() : 9;
    }

    public void setImages(ArrayList<String> images) {
      uris.clear();
      if (images != null) {
        for (String path : images) {
          Uri uri = Uri.parse("file://" + path);
          uris.add(uri);
        }
      }
      uris.add(Uri.parse("res://" +
          getApplicationContext().getPackageName() + "/2130838459"));
      ReleaseImageAdapter.this.notifyDataSetChanged();
    }
  }

  /**
   * Each photo view is made an imageSize by imageSize square.
   */
  private class ReleaseImageHolder extends RecyclerView.ViewHolder {
    SimpleDraweeView photo;
    ImageView deleteButton;

    public ReleaseImageHolder(View itemView) {
      super(itemView);
      photo = (SimpleDraweeView) itemView.findViewById(R.id.iv_photo);
      deleteButton = (ImageView) itemView.findViewById(R.id.iv_delete_photo);
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
          imageSize, imageSize);
      photo.setLayoutParams(params);
    }
  }

  /**
   * On each edit the full title text is copied into title. Up to 20 characters the counter shows,
   * for example, "12/20". Above 20 a toast is shown and the counter keeps its last value, but the
   * text itself is not cut.
   */
  TextWatcher titleWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @SuppressLint("StringFormatMatches")
    @Override
    public void afterTextChanged(Editable s) {
      if (isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
        return;
      }
      title = binding.announcementTitle.getText().toString();
      if (binding.announcementTitle.getText().length() <= 20) {
        binding.residualInputOne.setText(
            binding.announcementTitle.getText().length() + "/20");
      } else {
        ToastUtils.makeText(AfficheReleaseActivity.this,
            R.string.common_enter_number_words_limit, Toast.LENGTH_SHORT).show();
      }
    }
  };

  /**
   * Works like titleWatcher with a 500-character counter for the content field.
   */
  TextWatcher contentWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @SuppressLint("StringFormatMatches")
    @Override
    public void afterTextChanged(Editable s) {
      if (isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
        return;
      }
      content = binding.announcementContent.getText().toString();
      if (binding.announcementContent.getText().length() <= 500) {
        binding.residualInput.setText(
            binding.announcementContent.getText().length() + "/500");
      } else {
        ToastUtils.makeText(AfficheReleaseActivity.this,
            R.string.common_enter_number_words_limit, Toast.LENGTH_SHORT).show();
      }
    }
  };

  /**
   * ll_type opens the range screen with the current selection under request 17. The start-time row
   * records currentTime before showing its picker, which writes into startTime. The end-time row
   * shows the same picker for endTime.
   */
  @Override
  public void onClick( View v) {
    switch (v.getId()) {
      case R.id.ll_type:
        Intent intent = new Intent(this, AfficheReleaseRangeActivity.class);
        intent.putExtra("KEY_ANNOUNCEMENT_RANGE",this.announcement);
        startActivityForResult(intent, 17);
        break;
      case R.id.ll_start_time:
        currentTime = SystemConfig.getInstance().getCalendar().getTimeInMillis();
        DateTimeWheelBottomPopWindow popWindowOne = new DateTimeWheelBottomPopWindow(this, binding.startTime);
        popWindowOne.setAnimationStyle(R.style.Animation_PopupWindow_Time);
        popWindowOne.showAtLocation(binding.llStartTime, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popWindowOne.setOnConfirmListener(this);
        break;
      case R.id.ll_end_time:
        DateTimeWheelBottomPopWindow popWindowTwo = new DateTimeWheelBottomPopWindow(this, binding.endTime);
        popWindowTwo.setAnimationStyle(R.style.Animation_PopupWindow_Time);
        popWindowTwo.showAtLocation(binding.llEndTime, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popWindowTwo.setOnConfirmListener(this);
        break;
    }
  }

  /**
   * 时间确认响应事件
   */
  @Override
  public void onConfirm() {

  }

  /**
   * For upload key 8192, fileName, url1 and size are read from the response into a FileUp and
   * stored at the image's index. Only the first result for an index triggers checkAllUploaded, so
   * a repeated answer replaces the entry without causing a second post.
   */
  @Override
  public void onResult(HttpManager2.KeyedItem item, ApiResponse response) {
    if (isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
      return;
    }

    switch ((int) item.key) {
      case 8192:
        FileUp fileUp = new FileUp();
        JsonObject datas = response.datas;
        String fileName = datas.get("fileName").getAsString();
        String fileUrl = datas.get("url1").getAsString();
        long fileSize = datas.get("size").getAsLong();

        fileUp.setFileName(fileName);
        fileUp.setFileUrl(fileUrl);
        fileUp.setFileSize(fileSize);

        boolean isNewIndex = uploadedFiles.indexOfKey((Integer) item.value) < 0;
        uploadedFiles.put((Integer) item.value, fileUp);
        if (isNewIndex) {
          checkAllUploaded();
        }
        break;
      default:
        break;
    }
  }

  /**
   * Posts once the number of stored results equals the number of images. For example, with 3
   * images it posts after the third distinct index arrives.
   */
  public void checkAllUploaded() {
    if (uploadedFiles.size() == imagePaths.size()) {
      // 图片全部上传完成后发布公告
      postAnnouncement();
    }
  }

  /**
   * Any upload error ends this submit: the dialog is removed, the item enabled and a toast shown.
   * Results already stored stay until the next uploadImages clears them.
   */
  @Override
  public void onResultError(HttpManager2.KeyedItem item, String errorText) {
    if (isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
      return;
    }

    switch ((int) item.key) {
      case 8192:
        removeDialog(1);
        releaseItem.setEnabled(true);
        // 请求失败
        ToastUtils.makeText(AfficheReleaseActivity.this, R.string.announcement_publish_failed, Toast.LENGTH_SHORT)
            .show();
        break;
      default:
        break;
    }
  }

  /**
   * Passes the current selection to the picker so it opens with those images, and the answer comes
   * back under request 1.
   */
  protected void openPhotoPicker() {
    PhotoPickerIntent intent = new PhotoPickerIntent(this);
    intent.setShowCamera(true);
    intent.setImageList(imagePaths);
    intent.setImageMax(10240L);
    startActivityForResult(intent, 1);
  }

  /**
   * Request 1 is the picker returning SELECTED_PHOTOS, 2 is the preview returning imagelists, 3
   * closes this screen on success, and 17 is the range screen. Cases 1 and 2 replace imagePaths
   * and rebuild the grid.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case 1:
        if (resultCode == RESULT_OK && data != null) {
          imagePaths = data.getStringArrayListExtra("SELECTED_PHOTOS");
          adapter.setImages(imagePaths);
        }
        break;
      case 2:
        if (resultCode == RESULT_OK) {
          imagePaths = data.getStringArrayListExtra("imagelists");
          adapter.setImages(imagePaths);
        }
        break;
      case 3:
        if (resultCode == RESULT_OK) {
          finish();
        }
        break;
      case 17:
        if(RESULT_OK == resultCode){
          AfficheEntity newAnnouncement = data.getParcelableExtra("KEY_ANNOUNCEMENT_RANGE");

          if(newAnnouncement != null){
            // 设置范围
            applyRange(newAnnouncement);
            // 更新界面
            refreshRangeViews();
          }
        }

        break;
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // 保存打开选择器之前的状态
    super.onSaveInstanceState(outState);
    // The image paths, title, content and chosen range are saved here, and restoreState reads back
    // the same keys.
    outState.putStringArrayList("ANNOUNCEMENT_IMG", imagePaths);
    outState.putString("ANNOUNCEMENT_TITLE", title);
    outState.putString("ANNOUNCEMENT_CONTENT", content);
    if (announcement != null){
      outState.putParcelable("EXTRA_ANNOUNCEMENT_RANGE",announcement);
    }
  }

  /**
   * 应用发布范围
   */
  private void applyRange(AfficheEntity newAnnouncement){
    // Copies into the existing entity instead of replacing it, so the status is overwritten and
    // the group and role lists are cleared and refilled. A new entity is created first when none
    // exists.
    if (newAnnouncement != null) {
      if (this.announcement == null ){
        this.announcement = new AfficheEntity();
      }
      this.announcement.status = newAnnouncement.status;
      this.announcement.rangeGroups.clear();
      this.announcement.rangeGroups.addAll(newAnnouncement.rangeGroups);
      this.announcement.roles.clear();
      this.announcement.roles.addAll(newAnnouncement.roles);
    }
  }

  /**
   * *更新type role range界面数据
   */
  private void refreshRangeViews(){
    // Maps the status to a type label, and for some types a range heading. For status 6 the
    // heading is the course-type names, deduplicated by groupId and joined with "、". Groups A(id
    // 1), B(id 2), A(id 1) give "A、B:".
    if(this.announcement != null){
      int status = this.announcement.status;
      // 设置type的展示文本
      switch (status){
        case 2:
          binding.typeValue.setText(getString(R.string.announcement_school));
          break;
        case 5:
          binding.typeValue.setText(getString(R.string.announcement_grade));
          binding.rangeName.setText(getString(R.string.grade));
          break;
        case 4:
          binding.typeValue.setText(getString(R.string.announcement_class));
          binding.rangeName.setText(getString(R.string.class_and_grade));
          break;
        case 6:
          binding.typeValue.setText(getString(R.string.announcement_classroom));
          StringBuffer courseTypeBuffer = new StringBuffer("");
          Set<Object> courseTypeIds = new HashSet<>();
          if(this.announcement.rangeGroups != null && !this.announcement.rangeGroups.isEmpty()){
            // 获取区间名称列表
            for(RangeGroup group : this.announcement.rangeGroups){
              // 去重
              if(courseTypeIds.contains(group.groupId)){
                continue;
              }
              courseTypeBuffer.append(group.groupName).append("、");
              courseTypeIds.add(group.groupId);
            }
            if(courseTypeBuffer.length() > 0){
              String courseTypeName = courseTypeBuffer.substring(0,courseTypeBuffer.length() - 1);
              binding.rangeName.setText(courseTypeName.concat(":"));
            }
          }
          break;
        case 1:
          binding.typeValue.setText(getString(R.string.announcement_platform));
          break;
        default:
          break;
      }
      // 平台公告不显示范围
      if(status != 1 && this.announcement.rangeGroups != null && !this.announcement.rangeGroups.isEmpty()){
        StringBuffer rangeBuffer = new StringBuffer("");
        for(RangeGroup group : this.announcement.rangeGroups) {
          if(group.ranges != null && !group.ranges.isEmpty()){
            for (Range range : group.ranges) {
              rangeBuffer.append(range.name).append("、");
            }
          }
        }
        // Drops the trailing separator, for example "X、Y、" becomes "X、Y".
        if(rangeBuffer.length() > 0){
          String rangeValue = rangeBuffer.substring(0,rangeBuffer.length() - 1);
          binding.rangeValue.setTextInfo(rangeValue);
        }
        binding.dividerOne.setVisibility(View.VISIBLE);
        binding.llRange.setVisibility(View.VISIBLE);
      }else{
          binding.dividerOne.setVisibility(View.GONE);
          binding.llRange.setVisibility(View.GONE);
      }

      // The role row is shown only when roles exist, with their names joined the same way.
      if(this.announcement.roles != null && !this.announcement.roles.isEmpty()){
        StringBuffer roleBuffer = new StringBuffer("");
        for(Role role : this.announcement.roles){
          roleBuffer.append(role.roleName).append("、");
        }
        if(roleBuffer.length() > 0){
          String roleName = roleBuffer.substring(0,roleBuffer.length() - 1);
          binding.roleValue.setText(roleName);
        }
        binding.dividerTwo.setVisibility(View.VISIBLE);
        binding.llRole.setVisibility(View.VISIBLE);
      }else{
        binding.dividerTwo.setVisibility(View.GONE);
        binding.llRole.setVisibility(View.GONE);
      }
    }
  }

  // 多行输入框在ScrollView内的滑动冲突处理
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // While the content field can scroll, the parent is asked not to intercept touches, and that
    // request is lifted on ACTION_UP. Returning false lets the EditText still handle the event.
    int id = v.getId();
    if ( id == R.id.tv_announcement_content ) {
      // Disallow the touch request for parent scroll on touch of the widget
      if (isEditTextScrollable(binding.announcementContent)) {
        v.getParent().requestDisallowInterceptTouchEvent(true);
        if (event.getAction() == MotionEvent.ACTION_UP) {
          v.getParent().requestDisallowInterceptTouchEvent(false);
        }
      }
    }
    return false;
  }

  /**
   * 判断多行输入框是否可以滚动
   */
  private boolean isEditTextScrollable(EditText editText) {
    // Get current scroll y position
    final int currentScrollY = editText.getScrollY();
    // Get max scroll y position
    final int maxScrollY = editText.getLayout().getHeight()
        - (editText.getHeight()
        - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom());
    // If max == 0 then edittext is not scrollable
    // If currentY > 0 then scrollable to top
    // If currentY < maxScrollY - 1 then scrollable to bottom
    return maxScrollY != 0 &&
        (currentScrollY > 0 ||
            currentScrollY < maxScrollY - 1);
  }

  /**
   * Dialog 1 cannot be dismissed by an outside touch or by back, so it stays until the code calls
   * removeDialog(1).
   */
  @Override
  protected Dialog onCreateDialog( int id) {
    Dialog dialog = null;
    switch (id) {
      case 1:
        dialog = ActivityDialogs.createKeyAwareDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        break;
      default:
        dialog = super.onCreateDialog(id);
        break;
    }
    return dialog;
  }
}
