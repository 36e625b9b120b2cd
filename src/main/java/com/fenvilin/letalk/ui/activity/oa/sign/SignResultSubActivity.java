/*
 * Builds and submits an off-site sign-in from a page that shows the sign time and the address
 * passed in by the caller, plus a visitor name, a note of up to 500 characters and photos. On
 * open, intent extras prefill the fields, and a SignLocationInfo holder is filled from the cached
 * organisation user. On submit, photos with local paths are uploaded and a SignInfo JSON is posted
 * through OaSignRepository. Posting is gated by two flags, one for finished uploads and one for
 * photos still waiting for a location or address. The upload event, the location result and the
 * reverse-geocode callback each re-enter callSubmitInterface, which posts only once both flags are
 * true and no post is in flight. The result arrives as an AttendanceEvent, which clears the
 * in-flight flag and then shows either a success dialog that closes the page or a failure toast.
 */
package com.fenvilin.letalk.ui.activity.oa.sign;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.chat.OaSignRepository;
import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.contact.UserDetail;
import com.fenvilin.letalk.http.entity.oa.OrgUserInfo;
import com.fenvilin.letalk.http.entity.oa.SignLocationInfo;
import com.fenvilin.letalk.http.entity.oa.SignSubmitImg;
import com.fenvilin.letalk.http.entity.oa.attendance.AttendancePlace;
import com.fenvilin.letalk.http.entity.oa.attendance.AttendanceRecord;
import com.fenvilin.letalk.http.entity.oa.attendance.SignInfo;
import com.fenvilin.letalk.imservice.event.AttendanceEvent;
import com.fenvilin.letalk.imservice.event.ImageUploadEvent;
import com.fenvilin.letalk.imservice.event.LocationEvent;
import com.fenvilin.letalk.imservice.entity.ImageMessage;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.media.CameraCaptureHelper;
import com.fenvilin.letalk.media.MediaObtainPolicy;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.adapter.oasign.PhotoPickerAdapter;
import com.fenvilin.letalk.ui.entity.location.GeoPoint;
import com.fenvilin.letalk.ui.entity.media.Photo;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.helper.GaoDeMapHelper;
import com.fenvilin.letalk.ui.widget.FixedScrollView;
import com.fenvilin.letalk.utils.CoordinateConverter;
import com.fenvilin.letalk.utils.DateHelper;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.libs.utils.DensityUtils;
import com.fenvilin.libs.view.ConfigurableDialog;
import com.fenvilin.libs.view.ToastUtils;

import de.greenrobot.event.EventBus;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements OnTouchListener only for the note field, so a long note can scroll inside the
 * enclosing scroll view (see onTouch).
 */
public class SignResultSubActivity extends BaseActivity implements View.OnTouchListener {

    /**
     * Sign time in milliseconds, read from SystemConfig's calendar when the page opens, or from
     * the device clock when that calendar is null.
     */
    private long mSignTime;
    private TextView tvSignTime;
    private TextView tvAddress;
    private TextView tvInputCount;
    private EditText etVisitUser;
    private EditText etNote;
    private RecyclerView rvPhotoList;
    private PhotoPickerAdapter photoAdapter;
    private MediaObtainPolicy mediaObtainPolicy;
    /**
     * Width in pixels of one photo cell, a fifth of the usable screen width, computed in
     * initPhotoList.
     */
    private int photoItemSize;
    /**
     * Path of the latest camera capture; locationListener matches adapter photos against it by
     * substring.
     */
    private String capturePhotoPath;
    /**
     * Photos still waiting for coordinates (camera shots) or a reverse-geocoded address (picked
     * photos); submission waits until this list is empty.
     */
    private List<Photo> needAddressPhotos = new ArrayList<>();
    /**
     * Gate for callSubmitInterface, true once needAddressPhotos has drained; set to false whenever
     * a new camera or picked photo starts a lookup.
     */
    private boolean isGetPhotoAddressFinish = false;
    /**
     * Gate for callSubmitInterface, true when no local photo needs uploading or when the upload
     * event has arrived.
     */
    private boolean isUploadImgFinish = false;

    //Request
    private SignLocationInfo signRequest;
    /**
     * Set while a SignInfo post is in flight and cleared by either AttendanceEvent result, so
     * repeated callbacks cannot post twice.
     */
    private boolean isSignCardSubmiting = false;
    private OrgUserInfo oaUserInfo;
    /**
     * Full address text from the intent; it is shown on screen and later sent as SignInfo's full
     * address.
     */
    private String addressStr;
    /**
     * Short address from the intent; it is prefixed to the shown address and sent as SignInfo's
     * address.
     */
    private String briefAddress;
    /**
     * Location string of the previous sign record, split on commas in callSubmitInterface to
     * decide the in-scope flag; when it is empty that flag stays false.
     */
    private String lastRecordLocation;
    /**
     * Time of the last accepted submit tap, used for a one-second debounce; it is reset to 0 on
     * failure so a retry is accepted at once.
     */
    private long lastSubmitTime;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sign_result_sub_layout;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window resizes when the keyboard opens instead of being covered by it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The check avoids registering twice; the page receives AttendanceEvent and
        // ImageUploadEvent through onEventMainThread.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Created before handleIntentData, which fills it through setRequestUserInfo.
        signRequest = new SignLocationInfo();
        setupToolbar();
        setToolbarTitle(getString(R.string.oa_sign_card), false);
        // Views and the photo adapter must exist before handleIntentData, which writes text into
        // them and adds cached photos.
        initViews();
        initPhotoList();
        handleIntentData();
        registerLocationListener();
    }

    private void initViews() {
        FixedScrollView scrollView = (FixedScrollView) findViewById(R.id.scroll_view);
        //点击外部清除焦点
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (etVisitUser != null) {
                    etVisitUser.clearFocus();
                }
                if (etNote != null) {
                    etNote.clearFocus();
                }
                // The keyboard is hidden after focus is cleared; returning false lets the scroll
                // view still handle the touch.
                hideKeyboard(etVisitUser);
                return false;
            }
        });
        tvSignTime = (TextView) findViewById(R.id.tv_sign_time);
        tvAddress = (TextView) findViewById(R.id.tv_sign_address);
        etVisitUser = (EditText) findViewById(R.id.tv_input_visit_user);
        etNote = (EditText) findViewById(R.id.tv_input_note);
        tvInputCount = (TextView) findViewById(R.id.tv_input_count);
        rvPhotoList = (RecyclerView) findViewById(R.id.add_picture_list);
        etNote.addTextChangedListener(noteTextWatcher);
        etNote.setOnTouchListener(this);
        Button mSubmitBtn = (Button) findViewById(R.id.sign_submit_btn);
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Debugger.d("SignResultSubActivity", "click submit btn");
                // Network is checked before the debounce, so an offline tap does not update
                // lastSubmitTime.
                if (NetworkUtils.isNetworkAvailable(SignResultSubActivity.this)) {
                    long currentTime = SystemConfig.getInstance().getCalendar().getTimeInMillis();
                    // Taps within 1000 ms of the last accepted one are rejected; e.g. last tap at
                    // t=5000 and a new tap at t=5800 gives 800 < 1000, so only a toast is shown.
                    if (currentTime - lastSubmitTime < 1000) {
                        ToastUtils.makeText(SignResultSubActivity.this, getString(R.string.oa_please_re_do_by_submit), Toast.LENGTH_SHORT).show();
                    } else {
                        lastSubmitTime = currentTime;
                        // Dialog id 1 stays up while uploads and lookups finish; it is removed by
                        // callSubmitInterface's empty-user-id branch and by AttendanceEvent.
                        showDialog(1);
                        submitSignInfo();
                    }
                } else {
                    ToastUtils.makeText(SignResultSubActivity.this, getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initPhotoList() {
        // Two outer margins plus four gaps between the five cells.
        float totalMargins = getResources().getDimension(R.dimen.dp_px_20) * 2 + getResources().getDimension(R.dimen.dp_px_4) * 4;
        int screenWidth = DensityUtils.getScreenWidth(this);
        int margins = (int) totalMargins;
        // E.g. a 1080 px screen with 80 px of margins gives (1080 - 80) / 5 = 200 px per cell.
        photoItemSize = (screenWidth - margins) / 5;
        photoAdapter = new PhotoPickerAdapter(this, photoItemSize);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        layoutManager.generateLayoutParams(new LinearLayout.LayoutParams((photoItemSize * 2) + 5, LinearLayout.LayoutParams.MATCH_PARENT));
        rvPhotoList.setLayoutManager(layoutManager);
        rvPhotoList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
                int position = parent.getChildAdapterPosition(view);
                // Only vertical grids, and only items past the first row (position 5 onward with 5
                // spans), get a top offset, which spaces each later row from the one above.
                if (layoutManager.getOrientation() == OrientationHelper.VERTICAL && position > layoutManager.getSpanCount() - 1) {
                    outRect.set(0, DensityUtils.dip2px(SignResultSubActivity.this, getResources().getDimension(R.dimen.dp_px_5)), 0, 0);
                }
            }
        });
        rvPhotoList.setAdapter(photoAdapter);
        photoAdapter.setListener(new PhotoPickerAdapter.OnPhotoActionListener() {
            @Override
            public void onItemClick(int position) {
                Photo photo = photoAdapter.getPhoto(position);
                ArrayList<Photo> photos = photoAdapter.getPhotos();
                if (photo != null) {
                    // The add tile is recognised by id -100 with no path; tapping it opens the
                    // picker, and any other tile opens the viewer.
                    if (photo.getId() == -100 && TextUtils.isEmpty(photo.getPath())) {
                        openPhotoPicker();
                    } else {
                        // The viewer gets only real photos, with the add tile filtered out.
                        ArrayList<Photo> showPhotos = new ArrayList<>();
                        for (Photo photo1 : photos) {
                            if (photo1.getId() == -100 && TextUtils.isEmpty(photo1.getPath())) {
                                continue;
                            }
                            showPhotos.add(photo1);
                        }
                        Intent intent = new Intent(SignResultSubActivity.this, OaShowPictureActivity.class);
                        intent.putParcelableArrayListExtra("photolists", showPhotos);
                        intent.putExtra("serialNub", position);
                        long userId = IMLoginManager.getInstance().getPeerId();
                        // Name for the viewer: the contact's real name first, then the stored user
                        // name, then oaUserInfo's name when both are empty and oaUserInfo is
                        // loaded.
                        String realName = null;
                        UserDetail userDetail = LoginPrefs.getInstance().getUserDetail(IMLoginManager.getInstance().getPeerId());
                        ContactEntity contact = IMProxy.getInstance().getIMService().getFriendManager().getCachedOrDbUser(userId);
                        if (contact != null && !TextUtils.isEmpty(contact.getRealName())) {
                            realName = contact.getRealName();
                        } else if (userDetail != null && !TextUtils.isEmpty(userDetail.userName)) {
                            realName = userDetail.userName;
                        }
                        intent.putExtra("realName", TextUtils.isEmpty(realName) && oaUserInfo != null ? oaUserInfo.getName() : realName);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onPhotoDelete(Photo photo) {
                // Dropping a deleted photo from the pending list keeps it from blocking
                // submission; isGetPhotoAddressFinish is not recomputed here, only on the next
                // callback or in submitSignInfo.
                if (needAddressPhotos.contains(photo)) {
                    needAddressPhotos.remove(photo);
                }
            }
        });
    }

    private void registerLocationListener() {
        // The helper is initialised with the application context before the listener is added; the
        // listener receives the locations requested for camera photos in onActivityResult.
        GaoDeMapHelper.getInstance().init(getApplication());
        GaoDeMapHelper.getInstance().addListener(locationListener);
    }

    private void handleIntentData() {
        Intent intent = getIntent();
        // Without an intent the page closes and the rest of the setup is skipped.
        if (intent == null) {
            finish();
        } else {
            //获取当前时间
            Calendar calendar = SystemConfig.getInstance().getCalendar();
            if (calendar != null) {
                mSignTime = calendar.getTimeInMillis();
            } else {
                mSignTime = System.currentTimeMillis();
            }
            //获取地址
            if (intent.hasExtra("KEY_SIGN_ADDRESS_STR")) {
                addressStr = intent.getStringExtra("KEY_SIGN_ADDRESS_STR");
            }
            if (intent.hasExtra("KEY_SIGN_BRIEF_ADDRESS")) {
                briefAddress = intent.getStringExtra("KEY_SIGN_BRIEF_ADDRESS");
            }
            // Shows "brief full" when a short address exists, otherwise the full address alone.
            String displayAddress = TextUtils.isEmpty(briefAddress) ? addressStr : StringUtils.concat(briefAddress, " ", addressStr);
            tvAddress.setText(displayAddress);
            // 获取位置(经纬度)
            final String mLatLngAddr = intent.hasExtra("KEY_SIGN_LO_LA__STR")
                    ? intent.getStringExtra("KEY_SIGN_LO_LA__STR") : "";
            if (intent.hasExtra("KEY_SIGN_LAST_RECORD_LOCATION")) {
                lastRecordLocation = intent.getStringExtra("KEY_SIGN_LAST_RECORD_LOCATION");
            }
            //缓存上次走访客户
            if (intent.hasExtra("KEY_SIGN__LAST_RECORD_CUSTOMER")) {
                String customer = intent.getStringExtra("KEY_SIGN__LAST_RECORD_CUSTOMER");
                if (!TextUtils.isEmpty(customer)) {
                    etVisitUser.setText(customer);
                }
            }
            //缓存上次签到输入的备注
            if (intent.hasExtra("KEY_SIGN__LAST_RECORD_NOTE")) {
                String note = intent.getStringExtra("KEY_SIGN__LAST_RECORD_NOTE");
                if (!TextUtils.isEmpty(note)) {
                    etNote.setText(note);
                }
            }
            //缓存上次选择的图片
            if (intent.hasExtra("KEY_SIGN__LAST_RECORD_PHOTO")) {
                String photoJson = intent.getStringExtra("KEY_SIGN__LAST_RECORD_PHOTO");
                if (!TextUtils.isEmpty(photoJson)) {
                    List<Photo> photos = new ArrayList<>();
                    // Photos from the previous record are rebuilt with path and url both set to
                    // the stored URL, and entries without a URL are dropped. Because these paths
                    // hold the remote URL, submitSignInfo skips uploading any of them that
                    // contains http: or https:.
                    List<SignSubmitImg> photoPaths = JsonParser.parseListFromJson(photoJson, SignSubmitImg.class);
                    if (photoPaths != null && photoPaths.size() > 0) {
                        for (SignSubmitImg item : photoPaths) {
                            Photo photo = new Photo();
                            photo.setPath(item.getUrl());
                            photo.setUrl(item.getUrl());
                            photo.setLongitude(item.getLongitude());
                            photo.setLatitude(item.getLatitude());
                            photo.setAddress(item.getAddress());
                            photo.setTimestamp(item.getTimestamp());
                            if (!TextUtils.isEmpty(item.getUrl())) {
                                photos.add(photo);
                            }
                        }
                    }
                    if (photos.size() > 0) {
                        photoAdapter.addPhotos(photos);
                    }
                }
            }
            // The time is shown as HH:mm, taken from the same calendar used for mSignTime.
            tvSignTime.setText(getString(R.string.oa_sign_card_time_str, DateHelper.formatDate(calendar.getTime(), "HH:mm")));
            // The coordinate string is only parsed inside setRequestUserInfo; it is not kept in a
            // field.
            setRequestUserInfo(mLatLngAddr);
        }
    }

    /**
     * Fills signRequest from the cached organisation user, the intent coordinates and device
     * details. When no user info is cached, it only asks the repository to query it and leaves
     * signRequest unfilled; this method is called only from handleIntentData.
     */
    private void setRequestUserInfo(String mLatLngAddr) {
        double longitude = 0;
        double latitude = 0;
        Debugger.d("SignResultSubActivity", "setReqUserInfo start");
        long userId = IMLoginManager.getInstance().getPeerId();
        if (oaUserInfo == null) {
            oaUserInfo = OaSignRepository.getInstance().getOaUserInfo();
        }
        if (oaUserInfo == null) {
            Debugger.d("SignResultSubActivity", "setReqUserInfo mOaUserInfo is null");
            OaSignRepository.getInstance().queryOaUserInfo(userId);
        } else {
            // A missing leke number falls back to the login name stored for the current peer.
            if (TextUtils.isEmpty(oaUserInfo.getLekeNo())) {
                UserDetail userDetail = LoginPrefs.getInstance().getUserDetail(IMLoginManager.getInstance().getPeerId());
                if (userDetail != null) {
                    oaUserInfo.setLekeNo(userDetail.loginName);
                }
            }

            //组建签到实体类
            if (!TextUtils.isEmpty(mLatLngAddr) && mLatLngAddr.contains(",")) {
                String[] split = mLatLngAddr.split(",");
                longitude = Double.parseDouble(split[0]);
                latitude = Double.parseDouble(split[1]);
            }
            Debugger.d("SignResultSubActivity", "setReqUserInfo longitude:" + longitude + ";latitude:" + latitude);
            // The setters act as slots: signId holds the org id, signTime the department id,
            // attendanceDate the leke user id, address the leke number, workOutRemarks the app
            // version, fullAddress the formatted sign time, remarks the full address, photo the
            // short address and workOutFullAddress the IP. callSubmitInterface reads them back by
            // the same names.
            signRequest.setSignId(oaUserInfo.getOrgId());
            signRequest.setSignTime(oaUserInfo.getDptId());
            signRequest.setAttendanceDate(oaUserInfo.getLekeUserId());
            signRequest.setAddress(oaUserInfo.getLekeNo());
            signRequest.setWorkOutRemarks(StringUtils.getVersionName(this));
            signRequest.setFullAddress(DateHelper.formatTimestamp(mSignTime, "yyyy-MM-dd HH:mm:ss"));
            signRequest.setRemarks(addressStr);
            // Latitude and longitude are stored crossed here and crossed back in
            // callSubmitInterface, so SignInfo's latitude gets the parsed latitude.
            signRequest.setLatitude(longitude);
            signRequest.setLongitude(latitude);
            signRequest.setWorkOutFullAddress(NetworkUtils.getIpAddress2(this));
            signRequest.setPhoto(briefAddress);
            //记录当前的userId
            signRequest.setWorkOutAddress(oaUserInfo.getUserId());
            Debugger.d("SignResultSubActivity", "setReqUserInfo end");
        }
    }

    /**
     * Collects the form text, starts uploads for photos with local paths and sets both gates
     * before the first submit attempt. While uploads or lookups are still pending that attempt
     * does nothing, and the later callbacks retry it.
     */
    private void submitSignInfo() {
        //组建签到接口实体类
        String visitUser = etVisitUser.getText().toString();
        String remark = etNote.getText().toString();
        signRequest.setCustomer(visitUser);
        signRequest.setCreatedName(remark);
        //超过3分钟则重新计算签到时间
        long mTimeStamp = SystemConfig.getInstance().getCalendar().getTimeInMillis();
        // The limit is 180000 ms; e.g. a submit 181 s after the page opened rewrites the
        // formatted-time slot with the current time.
        if (mTimeStamp - 1000 * 60 * 3 > mSignTime) {
            signRequest.setFullAddress(DateHelper.formatTimestamp(mTimeStamp, "yyyy-MM-dd HH:mm:ss"));
        }
        List<Photo> photos = new ArrayList<>();
        photos.addAll(photoAdapter.getPhotos());
        // The add tile is removed from this working copy so it is not treated as a photo.
        if (photos.contains(photoAdapter.getAddPhoto())) {
            photos.remove(photoAdapter.getAddPhoto());
        }
        if (photos.size() > 0) {
            if (mediaObtainPolicy == null) {
                mediaObtainPolicy = new MediaObtainPolicy(this);
            }
            // Upload is switched on here; openPhotoPicker switches it off again before picking.
            mediaObtainPolicy.setUploadEnabled(true);
            List<String> uploadPath = new ArrayList<>();
            List<Photo> needRemovePhotos = new ArrayList<>();
            for (Photo photo : photos) {
                String path = photo.getPath();
                if (TextUtils.isEmpty(path)) {
                    needRemovePhotos.add(photo);
                } else {
                    if (path.contains("file://")) {
                        path = path.replace("file://", "");
                    }
                    photo.setPath(path);
                    // A path already holding an http: or https: URL, such as a photo restored from
                    // the last record, is not uploaded again.
                    if (!path.contains("http:") && !path.contains("https:")) {
                        uploadPath.add(path);
                    }
                }
            }
            Debugger.d("SignResultSubActivity", "start upload img;uploadPath size:" + uploadPath.size());
            if (uploadPath.size() > 0) {
                // Cleared before the upload starts; ImageUploadEvent sets it again once the batch
                // reports success or failure.
                isUploadImgFinish = false;
                mediaObtainPolicy.uploadImages(uploadPath);
            }
            Debugger.d("SignResultSubActivity", "remove photo size:" + needRemovePhotos.size());
            // Photos without a path are dropped from the adapter.
            if (needRemovePhotos.size() > 0) {
                photoAdapter.removePhotos(needRemovePhotos);
            }
            if (uploadPath.size() == 0) {
                isUploadImgFinish = true;
            }
        } else {
            isUploadImgFinish = true;
        }
        // With nothing pending the address gate opens; otherwise it keeps the value the last
        // lookup callback set.
        if (needAddressPhotos.size() == 0) {
            isGetPhotoAddressFinish = true;
        }
        Debugger.d("SignResultSubActivity", "startSubmitSignInfo start");
        callSubmitInterface(isGetPhotoAddressFinish, isUploadImgFinish);
    }

    /**
     * Posts the sign-in only when both gates are open. It is called from submitSignInfo and from
     * the upload, location and reverse-geocode callbacks, so it may run several times per tap. The
     * parameters shadow the fields of the same names.
     */
    private void callSubmitInterface(boolean isGetPhotoAddressFinish, boolean isUpLoadImgFinish) {
        Debugger.d("SignResultSubActivity", "callSubmitInterface isGetPhotoAddressFinish:" + isGetPhotoAddressFinish + ";isUpLoadImgFinish:"
                + isUpLoadImgFinish + ":mIsSignCardSubmiting:" + isSignCardSubmiting);
        if (isGetPhotoAddressFinish && isUpLoadImgFinish) {
            // A post already in flight only produces a retry toast.
            if (isSignCardSubmiting) {
                ToastUtils.makeText(this, getString(R.string.oa_please_re_do), Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(signRequest.getWorkOutAddress())) {
                removeDialog(1);
                lastSubmitTime = 0;
                ToastUtils.makeText(this, getString(R.string.oa_submit_fail), Toast.LENGTH_SHORT).show();
            } else {
                isSignCardSubmiting = true;
                if (photoAdapter != null) {
                    List<Photo> photoDetails = new ArrayList<>();
                    photoDetails.addAll(photoAdapter.getPhotos());
                    // Each photo's uploaded URL, coordinates, timestamp and address are sent as a
                    // JSON list; with no photos the field is an empty string.
                    if (photoDetails.contains(photoAdapter.getAddPhoto())) {
                        photoDetails.remove(photoAdapter.getAddPhoto());
                    }
                    List<SignSubmitImg> images = new ArrayList<>();
                    for (Photo item : photoDetails) {
                        SignSubmitImg image = new SignSubmitImg();
                        image.setUrl(item.getUrl());
                        image.setLatitude(item.getLatitude());
                        image.setLongitude(item.getLongitude());
                        image.setTimestamp(item.getTimestamp());
                        image.setAddress(item.getAddress());
                        images.add(image);
                    }
                    if (images.size() > 0) {
                        String imgJson = JsonParser.toJson(images);
                        signRequest.setWorkOutPhoto(imgJson);
                    } else {
                        signRequest.setWorkOutPhoto("");
                    }
                }
                //请求接口
                Debugger.d("SignResultSubActivity", "buildSignInfo start");
                // SignInfo is filled from the slots set in setRequestUserInfo and submitSignInfo;
                // e.g. orgId comes from getSignId and remarks from getCreatedName, which holds the
                // note.
                SignInfo signInfo = new SignInfo();
                signInfo.setAddress(signRequest.getPhoto());
                signInfo.setCustomer(signRequest.getCustomer());
                signInfo.setDptId(signRequest.getSignTime());
                signInfo.setFullAddress(signRequest.getRemarks());
                signInfo.setIp(signRequest.getWorkOutFullAddress());
                // This crosses back the swap made in setRequestUserInfo.
                signInfo.setLatitude(String.valueOf(signRequest.getLongitude()));
                signInfo.setLongitude(String.valueOf(signRequest.getLatitude()));
                signInfo.setLekeNo(signRequest.getAddress());
                signInfo.setLekeUserId(IMLoginManager.getInstance().getPeerId());
                signInfo.setOrgId(signRequest.getSignId());
                signInfo.setPhoneUnique(signRequest.getWorkOutRemarks());
                signInfo.setPhoto(signRequest.getWorkOutPhoto());
                signInfo.setRemarks(signRequest.getCreatedName());
                //通过这里获取userId
                signInfo.setUserId(Long.parseLong(signRequest.getWorkOutAddress()));
                boolean isOutOfRange = false;
                // The current point is wrapped as an AttendancePlace with value 1000 and checked
                // against the previous record's location, whose parts are passed second part
                // first. The result is inverted, so the in-scope flag is true when isOutOfRange
                // returns false.
                if (!TextUtils.isEmpty(lastRecordLocation)) {
                    List<AttendancePlace> places = new ArrayList<>();
                    places.add(new AttendancePlace(1000, String.valueOf(signRequest.getLongitude()), String.valueOf(signRequest.getLatitude())));
                    String[] split = lastRecordLocation.split(",");
                    isOutOfRange = GaoDeMapHelper.isOutOfRange(places, split[1], split[0]);
                    isOutOfRange = !isOutOfRange;
                }
                signInfo.setInSigninScope(isOutOfRange);
                signInfo.setInAttendanceScope(false);
                // The sign time sent is the calendar time at the moment of posting, not mSignTime.
                signInfo.setSignTime(DateHelper.formatTimestamp(SystemConfig.getInstance().getCalendar().getTimeInMillis(), "yyyy-MM-dd HH:mm:ss"));
                String json = JsonParser.toJson(signInfo);
                Debugger.d("SignResultSubActivity", "clickCircleBtn signInfo:" + json);
                // The reply arrives as an AttendanceEvent, handled in onEventMainThread.
                OaSignRepository.getInstance().submitSignInfo(json);
            }
        }
    }

    /**
     * The picker is offered 9 - itemCount + 1 slots, clamped at 0; e.g. 3 adapter items gives 7.
     * Upload stays off while picking and submitSignInfo turns it on.
     */
    private void openPhotoPicker() {
        if (mediaObtainPolicy == null) {
            mediaObtainPolicy = new MediaObtainPolicy(this);
        }
        mediaObtainPolicy.setUploadEnabled(false);
        int remainChoice = 9 - photoAdapter.getItemCount() + 1;
        if (remainChoice < 0) {
            remainChoice = 0;
        }
        mediaObtainPolicy.openPictureChooser(remainChoice, 0);
    }

    private TextWatcher noteTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // isDestroyed exists only from API 17, hence the version check before calling it.
            if (isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                return;
            }
            String note = etNote.getText().toString();
            // Up to 500 characters the counter shows e.g. "37/500"; beyond that only a toast
            // appears and the counter keeps its last value.
            if (note.length() <= 500) {
                tvInputCount.setText(StringUtils.concat(String.valueOf(note.length()), "/",
                        String.valueOf(500)));
            } else {
                ToastUtils.makeText(SignResultSubActivity.this, R.string.common_enter_number_words_limit, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * 处理签到提交结果
     *
     * @param event
     */
    public void onEventMainThread(AttendanceEvent event) {
        // Dialog 1 is removed for every non-null event, including statuses this switch ignores.
        if (event == null) {
            return;
        }
        removeDialog(1);
        Debugger.d("SignResultSubActivity", "OAUserEvent event:" + event.getStatus());
        switch (event.getStatus()) {
            case SIGN_CARD_SUCCESS:
                isSignCardSubmiting = false;
                List<AttendanceRecord> signRecords = event.getRecords();
                // An empty record list returns without a dialog, so the page stays open.
                if (signRecords == null || signRecords.size() == 0) {
                    return;
                }
                // The last record in the list is the one shown.
                AttendanceRecord signRecord = signRecords.get(signRecords.size() - 1);
                if (signRecord == null) {
                    break;
                }
                String signTime = DateHelper.formatTimestamp(signRecord.getSignTime(), "HH:mm");
                String signTip;
                int drawableRes;
                // Nature 21 picks the sign-in text and drawable; any other value picks the
                // sign-out pair.
                if (signRecord.getAttendanceNature() == 21) {
                    signTip = "签到成功";
                    drawableRes = R.drawable.ic_go_to_work_bg;
                } else {
                    signTip = "签退成功";
                    drawableRes = R.drawable.ic_after_work_bg;
                }
                ConfigurableDialog dialog = ChatUiHelper.showCustomDialog(this, signTime, ContextCompat.getColor(this, R.color.color_39b881),
                        signTip, ContextCompat.getColor(this, R.color.color_39b881), drawableRes, "",
                        ContextCompat.getColor(this, R.color.color_39b881), getString(R.string.common_me_know), false);
                // Dismissing the result dialog closes the page.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                break;
            case SIGN_CARD_FAIL:
                isSignCardSubmiting = false;
                // Resetting the debounce lets the user retry at once; the event summary is shown,
                // or a default failure text when the summary is empty.
                lastSubmitTime = 0;
                String errStr = event.getSummary();
                if (TextUtils.isEmpty(errStr)) {
                    errStr = getString(R.string.oa_submit_fail);
                }
                ToastUtils.makeText(this, errStr, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Failure is handled like success: the upload gate opens either way, and a photo whose upload
     * returned no URL keeps its previous url.
     */
    public void onEventMainThread(ImageUploadEvent event) {
        ImageUploadEvent.ChatSyncAction action = event.getAction();
        switch (action) {
            case IMAGE_UPLOAD_SUCCESS:
            case IMAGE_UPLOAD_FAILED:
                Debugger.d("SignResultSubActivity", "onEventMainThread， img upload finish;Event:" + action);
                //图片上传完成
                ArrayList<ChatMessage> imageMessages = event.getMessages();
                Debugger.d("SignResultSubActivity", "onEventMainThread， imageMessages is " + imageMessages);
                if (imageMessages != null) {
                    for (ChatMessage messageEntity : imageMessages) {
                        // Each message is cast to ImageMessage, and its URL is URL-decoded as
                        // UTF-8; the raw URL is kept if decoding throws.
                        ImageMessage imageMessage = (ImageMessage) messageEntity;
                        String url = imageMessage.getUrl();
                        try {
                            url = URLDecoder.decode(url, "utf-8");
                        } catch (Exception e) {
                            Debugger.e("SignResultSubActivity", "onEventMainThread, Exception = " + e.getMessage());
                        }
                        if (!TextUtils.isEmpty(url)) {
                            // The local path maps the upload back to its Photo, whose decoded URL
                            // then goes into SignSubmitImg on submit.
                            Photo photo = getPhotoByLocalPath(imageMessage.getPath());
                            if (photo != null) {
                                photo.setUrl(url);
                            }
                        }
                    }
                }
                isUploadImgFinish = true;
                Debugger.d("SignResultSubActivity", "img upload success ,ready to submit");
                // Submits now if the address gate is also open.
                callSubmitInterface(isGetPhotoAddressFinish, isUploadImgFinish);
                break;
        }
    }

    /**
     * Returns the first adapter photo whose path contains the given path, or null for an empty
     * path or no match.
     */
    private Photo getPhotoByLocalPath(String path) {
        Photo result = null;
        if (TextUtils.isEmpty(path)) {
            Debugger.e("SignResultSubActivity", "getPhotoByLocalPath path is empty");
            return result;
        }
        ArrayList<Photo> photos = photoAdapter.getPhotos();
        if (photos.size() > 0) {
            for (Photo item : photos) {
                if (item.getPath().contains(path)) {
                    result = item;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so the superclass never handles menu selections.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 delivers the camera capture and request 51 the picker selection, as handled
        // below.
        switch (requestCode) {
            case 1:
                if (resultCode != RESULT_OK) {
                    return;
                }
                if (mediaObtainPolicy == null) {
                    Debugger.d("SignResultSubActivity", "onActivityResult, mMediaObtainPolicy is null ");
                    return;
                }
                CameraCaptureHelper cameraHelper = mediaObtainPolicy.getCameraHelper();
                if (cameraHelper == null) {
                    Debugger.d("SignResultSubActivity", "onActivityResult, mCaptureManager is null ");
                    return;
                }
                // A new camera photo closes the address gate until the location callback fills it.
                isGetPhotoAddressFinish = false;
                cameraHelper.onPictureTaken();
                capturePhotoPath = cameraHelper.getPicturePath();
                Debugger.d("SignResultSubActivity", "onActivityResult, take picture path is " + capturePhotoPath);
                long timeMillis = System.currentTimeMillis();
                Calendar calendar = SystemConfig.getInstance().getCalendar();
                if (calendar != null) {
                    timeMillis = calendar.getTimeInMillis();
                }
                List<Photo> photos = new ArrayList<>();
                Photo photo = new Photo();
                photo.setPath(capturePhotoPath);
                // Camera timestamps are stored in seconds, matching picked photos after the
                // conversion below.
                photo.setTimestamp(timeMillis / 1000);
                photos.add(photo);
                photoAdapter.addPhotos(photos);
                // The photo joins the pending list and is then located; locationListener fills its
                // coordinates and address and removes it from the list.
                needAddressPhotos.add(photo);
                GaoDeMapHelper.getInstance().locate(this);
                break;
            case 51:
                ArrayList<Photo> selectPhotos = null;
                if (data != null) {
                    selectPhotos = data.getParcelableArrayListExtra("KEY_SELECTED_PHOTOS_OBJECT");
                }
                // A missing or empty selection changes nothing.
                if (selectPhotos == null || selectPhotos.size() == 0) {
                    return;
                }
                // The gate is closed before the lookups start; getAddressDetail reopens it through
                // removeNeedAddressInfo.
                isGetPhotoAddressFinish = false;
                Debugger.d("SignResultSubActivity", "onActivityResult, choose picture path is " + selectPhotos);
                photoAdapter.addPhotos(selectPhotos);
                for (Photo item : selectPhotos) {
                    long photoTimeStamp = item.getTimestamp();
                    // 毫秒时间戳转换为秒
                    if (String.valueOf(photoTimeStamp).length() == 13) {
                        item.setTimestamp(photoTimeStamp / 1000);
                    }
                    // This runs over the newly picked photos only. Photos that already have an
                    // address, or have 0/0 coordinates, are skipped inside.
                    getAddressDetail(item);
                }
                break;
        }
    }

    /**
     * Receives the device location after locate() and fills the photo matching capturePhotoPath.
     */
    private GaoDeMapHelper.LocationResultCallback locationListener = new GaoDeMapHelper.LocationResultCallback() {

        @Override
        public void onLocationResult(String address, String briefAddress, String mLocation, int errorCode) {
            List<Photo> photos = photoAdapter.getPhotos();
            // With no photos there is nothing to fill, and no submit retry happens from here.
            if (photos == null || photos.size() == 0) {
                return;
            }
            double longitude = 0;
            double latitude = 0;
            // mLocation is parsed as "longitude,latitude", and without a comma both values stay 0.
            if (!TextUtils.isEmpty(mLocation) && mLocation.contains(",")) {
                String[] split = mLocation.split(",");
                longitude = Double.parseDouble(split[0]);
                latitude = Double.parseDouble(split[1]);
            }
            for (Photo photo : photos) {
                // Only the first photo whose path contains capturePhotoPath is filled and
                // announced through a LocationEvent.
                if (photo.getPath().contains(capturePhotoPath)) {
                    photo.setLatitude((float) latitude);
                    photo.setLongitude((float) longitude);
                    photo.setAddress(address);
                    EventBus.getDefault().post(new LocationEvent(LocationEvent.Status.LOCATION_SUCCESS,
                            capturePhotoPath, address));
                    needAddressPhotos.remove(photo);
                    break;
                }
            }
            // The gate reflects every pending photo, including picked ones still waiting for
            // reverse geocoding.
            isGetPhotoAddressFinish = needAddressPhotos.size() == 0;
            Debugger.d("SignResultSubActivity", "OnLocationResultListener ready to submit;mIsGetPhotoAddressFinish" + isGetPhotoAddressFinish);
            callSubmitInterface(isGetPhotoAddressFinish, isUploadImgFinish);
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request 99, a grant starts location; a denial or an empty result calls locate again.
        if (requestCode == 99) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                GaoDeMapHelper.getInstance().startLocation();
            } else {
                GaoDeMapHelper.getInstance().locate(this);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.tv_input_note) {
            // Only a scrollable note claims the gesture; returning false still lets the EditText
            // handle the touch itself.
            if (isEditTextScrollable(etNote)) {
                // 禁止父View拦截事件
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // 判断如果是手指离开屏幕，授权父View拦截事件
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
        }
        return false;
    }

    /**
     * Queues a picked photo for reverse geocoding unless it already has an address or sits at 0,0.
     */
    private void getAddressDetail(final Photo photo) {
        Debugger.d("SignResultSubActivity", "getAddressDetail start;Latitude:" + photo.getLatitude() + ";Longitude:" + photo.getLongitude());
        if (!TextUtils.isEmpty(photo.getAddress())) {
            Debugger.d("SignResultSubActivity", "getAddressDetail is exit address");
        } else {
            if (photo.getLatitude() == 0.0 && photo.getLongitude() == 0.0) {
                Debugger.d("SignResultSubActivity", "getAddressDetail is Latitude and Longitude is 0");
            } else {
                needAddressPhotos.add(photo);
                //坐标转换
                GeoPoint geoPoint = CoordinateConverter.wgs84ToGcj02(new GeoPoint(photo.getLatitude(), photo.getLongitude()));
                // A null conversion result keeps the original coordinates.
                if (geoPoint != null) {
                    photo.setLatitude(geoPoint.getLatitude());
                    photo.setLongitude(geoPoint.getLongitude());
                }
                GaoDeMapHelper.getInstance().reverseGeocode(this, photo.getLongitude(), photo.getLatitude(), false, new GaoDeMapHelper.ReverseGeocodeCallback() {
                    @Override
                    public void onReverseGeocoded(String resultAddress, LatLonPoint point, int rCode) {
                        // The address is stored only for code 1000 with a non-empty result; the
                        // photo leaves the pending list either way, so a failed lookup never
                        // blocks submission.
                        if (rCode == 1000) {
                            if (!TextUtils.isEmpty(resultAddress)) {
                                photo.setAddress(resultAddress);
                            }
                        }
                        Debugger.d("SignResultSubActivity", "getAddressDetail remove photo id:" + photo.getId());
                        removeNeedAddressInfo(photo);
                    }
                });
            }
        }
    }

    /**
     * Removes the photo from the pending list by id, recomputes the address gate and retries
     * submission.
     */
    private void removeNeedAddressInfo(Photo itemDetail) {
        Debugger.d("SignResultSubActivity", "removeNeedGetAddInfo start,ready to submit");
        if (itemDetail != null) {
            Debugger.d("SignResultSubActivity", "removeNeedGetAddInfo photo id:" + itemDetail.getId());
            Photo removeDetail = null;
            if (needAddressPhotos.size() > 0) {
                for (Photo item : needAddressPhotos) {
                    Debugger.d("SignResultSubActivity", "mNeedGetDetails photo id:" + itemDetail.getId());
                    if (itemDetail.getId() == item.getId()) {
                        removeDetail = itemDetail;
                    }
                }
            }
            if (removeDetail != null) {
                needAddressPhotos.remove(removeDetail);
            }
            isGetPhotoAddressFinish = needAddressPhotos.size() == 0;
            callSubmitInterface(isGetPhotoAddressFinish, isUploadImgFinish);
            Debugger.d("SignResultSubActivity", "removeNeedGetAddInfo mNeedGetDetails size:" + needAddressPhotos.size()
                    + ";mIsGetPhotoAddressFinish:" + isGetPhotoAddressFinish);
        }
    }


    /**
     * Reports whether the text overflows and can scroll. E.g. height 300 and padding 20 leave 280
     * px visible; a 600 px layout at scrollY 0 gives 0 < 600 - 1 - 280 = 319, so the result is
     * true, while a 200 px layout at scrollY 0 gives 0 < -81, so it is false.
     */
    private boolean isEditTextScrollable(EditText editext) {
        int scrollY = editext.getScrollY();
        Layout layout = editext.getLayout();
        int height = editext.getHeight();
        int lineHeight = layout.getHeight();
        int padding = editext.getCompoundPaddingTop() + editext.getCompoundPaddingBottom();
        if (lineHeight != (height - padding) && (scrollY > 0
                || scrollY < lineHeight - 1 - (height - padding))) {
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending lookups are dropped, and both EventBus and the location listener are detached
        // from this page.
        needAddressPhotos.clear();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        GaoDeMapHelper.getInstance().removeListener(locationListener);
    }
}
