/*
 * Shows the logged-in user's QR card with name and roles, school, classes and a QR image, and can
 * copy that image into the gallery. onCreate takes the login id and profile from the IM service.
 * initView sizes the views, shows cached user detail or an error view, and asks UserCache for
 * fresh detail; the reply arrives as a sticky UserDetailEvent handled in onEventMainThread. Both
 * paths end in showUserInfo, which either reuses the file qr_<peerId>.jpg or builds it on a
 * background thread from an encrypted JSON request. saveQrToGallery reads that same file, so
 * saving fails while the file does not yet exist.
 */
package com.fenvilin.letalk.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.databinding.FragmentBinding;
import com.fenvilin.letalk.datebase.entity.UserClass;
import com.fenvilin.letalk.datebase.entity.UserDetail;
import com.fenvilin.letalk.datebase.entity.UserRoleEntity;
import com.fenvilin.letalk.datebase.entity.UserEntity;
import com.fenvilin.letalk.imservice.IMServiceManager;
import com.fenvilin.letalk.imservice.event.user.UserDetailEvent;
import com.fenvilin.letalk.imservice.manager.LoginManager;
import com.fenvilin.letalk.imservice.manager.UserCache;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.security.Security;
import com.fenvilin.letalk.ui.helper.GroupNavigator;
import com.fenvilin.letalk.ui.widget.EmptyView;
import com.fenvilin.letalk.utils.AvatarLoader;
import com.fenvilin.letalk.utils.FileUtils;
import com.fenvilin.letalk.utils.ImageLoaderUtils;
import com.fenvilin.letalk.utils.QrCodeUtils;
import com.fenvilin.letalk.zbar.QrRequest;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.libs.utils.DensityUtils;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.spinkit.SpinKitView;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * 二维码详情界面
 */
public class MyQrInfoFragment extends BaseDataBindingFragment<FragmentBinding> implements View.OnClickListener {

    /**
     * Login id of the current user. It names the QR file and is the userId inside the QR request.
     */
    private long peerId;

    private IMService imService;

    private TextView nameView;

    private TextView classView;

    private TextView schoolView;

    private SimpleDraweeView avatarView;

    private ImageView qrImageView;

    private SpinKitView progressBar;

    private EmptyView emptyView;

    //二维码大小
    private int qrSize;

    /**
     * Login profile taken in onCreate. showUserInfo reads avatar, gender, roles, real name and
     * school from it, so it must be set before that method runs.
     */
    private UserEntity userProfile;

    /**
     * Detail holding the class lists. It is filled from the cache in initView or replaced by a
     * successful UserDetailEvent.
     */
    private UserDetail userDetail;

    /**
     * Handle of the latest save, disposed in onDestroy so its toast does not run after the
     * fragment is gone.
     */
    private Disposable saveSubscription;

    /**
     * True while a background thread is writing the QR file. It is set and read on the main thread
     * and cleared on the worker thread, hence volatile so the main thread sees the reset.
     */
    private volatile boolean qrCreating;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If there is no service or login manager the screen goes back, and peerId stays 0 and
        // userProfile stays null.
        imService = IMServiceManager.getInstance().getIMService();
        if (imService == null) {
            getActivity().onBackPressed();
        } else if (imService.getLoginManager() == null) {
            getActivity().onBackPressed();
        } else {
            peerId = imService.getLoginManager().getLoginId();
            userProfile = imService.getLoginManager().getLoginInfo();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_qr_info;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        if (!EventBus.getDefault().isRegistered(this)) {
            // Sticky registration delivers a UserDetailEvent that was posted before this point, so
            // a reply that arrives before the view exists is not lost.
            EventBus.getDefault().registerSticky(this);
        }
    }

    private void initView() {
        setTitle("我的二维码");
        qrImageView = (ImageView) binding.getRoot().findViewById(R.id.iv_qr);
        // Side length in pixels is the screen width minus 74 dp on each side. If the screen width
        // is 1080 and 74 dp converts to 222, qrSize is 1080 - 444 = 636; the same value is later
        // used as the image width and height.
        qrSize = (DensityUtils.getScreenWidth(getActivity()) - (DensityUtils.dip2px(getActivity(), 74.0F) * 2));
        qrImageView.setLayoutParams(new FrameLayout.LayoutParams(qrSize, qrSize));
        progressBar = (SpinKitView) binding.getRoot().findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        emptyView = (EmptyView) binding.getRoot().findViewById(R.id.emptyview);

        nameView = (TextView) binding.getRoot().findViewById(R.id.tv_name);
        classView = (TextView) binding.getRoot().findViewById(R.id.tv_class);
        schoolView = (TextView) binding.getRoot().findViewById(R.id.tv_school);
        avatarView = (SimpleDraweeView) binding.getRoot().findViewById(R.id.iv_avtvar);
        if (imService != null && imService.getLoginManager() != null) {
            // A cached detail lets the page render at once; without one the network error view
            // stays up until an event arrives.
            userDetail = IMServiceManager.getInstance().getIMService().getUserManager().getUserDetail(IMServiceManager.getInstance().getLoginManager().getLoginId());
            if (userDetail != null) {
                showUserInfo();
            } else {
                progressBar.setVisibility(View.GONE);
                emptyView.setEmptyImage(R.drawable.network_no);
                emptyView.setEmptyTitle(R.string.network_err_oh_dear);
                emptyView.setVisibility(View.VISIBLE);
            }
            // Fresh detail is requested even when a cached copy was shown, and the reply comes
            // back through onEventMainThread.
            UserCache.getInstance().requestUserDetail(Long.valueOf(LoginManager.getInstance().getLoginId()));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_save, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = false;
        // Home goes back and menu_save starts the gallery copy; any other item is reported as
        // unhandled.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            res = true;
        } else if (item.getItemId() == R.id.menu_save) {
            saveQrToGallery();
            res = true;
        } else {
            res = false;
        }
        return res;
    }

    /**
     * 保存二维码图片到相册
     */
    private void saveQrToGallery() {
        // The work runs on an io thread and reports on the main thread. A non-empty uri from
        // insertImage counts as success, and the resolved file path is then broadcast to the media
        // scanner. insertImage throws when the QR file is missing, which also ends in onError.
        Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> e) throws Exception {
                // This is the same path showUserInfo writes, so the save copies whatever QR file
                // exists for the current peerId.
                String externalImagePath = FileUtils.getImagePath("qr_" + peerId + ".jpg");
                String uri = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), externalImagePath, getString(R.string.qr_code_myself), getString(R.string.qr_code_myself));
                // An empty uri or a thrown exception leads to the failure toast.
                if (TextUtils.isEmpty(uri)) {
                    e.onError(new IllegalStateException("insertImage returned no uri"));
                } else {
                    // The content uri returned by MediaStore is turned into a file path for the
                    // scan broadcast.
                    String filePath = ImageLoaderUtils.getRealPath(MyQrInfoFragment.this.getContext(), Uri.parse(uri));
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri mediaUri = Uri.fromFile(new File(filePath));
                    intent.setData(mediaUri);
                    MyQrInfoFragment.this.getContext().sendBroadcast(intent);
                    e.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Void>() {
            @Override
            public void onSubscribe(Disposable d) {
                saveSubscription = d;
            }

            @Override
            public void onNext(Void aVoid) {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.makeText(MyQrInfoFragment.this.getActivity(), getString(R.string.common_save_fail), Toast.LENGTH_SHORT).show();
            }


            @Override
            public void onComplete() {
                ToastUtils.makeText(MyQrInfoFragment.this.getActivity(), getString(R.string.common_save_success), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取详细资料通知
     */
    public void onEventMainThread(UserDetailEvent event) {
        // Events are ignored once the fragment is detached, since the views and getString need an
        // attached fragment.
        if (this.isAdded()) {
            switch (event.type) {
                case GetUserDetail:
                    switch (event.status) {
                        case RSP_FAILURE:
                            ToastUtils.makeText(getActivity(), getString(R.string.my_info_get_failed), Toast.LENGTH_SHORT).show();
                            // Each handled event is removed from the sticky store so it is not
                            // delivered again on a later sticky registration. Statuses other than
                            // these three stay sticky.
                            EventBus.getDefault().removeStickyEvent(event);
                            break;
                        case TIMEOUT:
                            ToastUtils.makeText(getActivity(), getString(R.string.my_info_get_overtime), Toast.LENGTH_SHORT).show();
                            EventBus.getDefault().removeStickyEvent(event);
                            break;
                        case RSP_SUCCESS:
                            // Replaces the cached detail and hides the error view that initView
                            // may have shown, then redraws.
                            userDetail = (UserDetail) event.data;
                            emptyView.setVisibility(View.GONE);
                            showUserInfo();
                            EventBus.getDefault().removeStickyEvent(event);
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * 将用户信息回显到页面
     */
    private void showUserInfo() {
        AvatarLoader.loadAvatar(getActivity(), avatarView, GroupNavigator.getAvatarUrl(userProfile.getAvatar()), userProfile.getGender());
        //设置身份
        StringBuffer sbRoles = new StringBuffer("");
        if (userProfile.getRoles() != null) {
            for (UserRoleEntity role : userProfile.getRoles()) {
                sbRoles.append(role.name).append(",");
            }
        }
        // Joins the role names and drops the trailing comma. Roles teacher and parent give
        // "teacher,parent," and then "(teacher,parent)", so a user named Li shows as
        // "Li(teacher,parent)". No roles gives an empty suffix.
        String role = TextUtils.isEmpty(sbRoles.toString()) ? "" : "(" + sbRoles.toString().substring(0, sbRoles.length() - 1) + ")";
        nameView.setText(userProfile.getRealName() + role);

        //设置学校
        if (userProfile.getSchool() == null) {
            schoolView.setVisibility(View.GONE);
        } else {
            schoolView.setVisibility(View.VISIBLE);
            schoolView.setText(userProfile.getSchool().name);
        }
        //设置班级
        if (userDetail != null) {
            StringBuffer sb = new StringBuffer("");
            // The three class lists are merged in a set, so a class listed twice is shown once as
            // far as UserClass equality allows. HashSet order means the displayed order is not
            // fixed.
            Set<UserClass> classes = new HashSet<UserClass>();
            if (userDetail.classes != null) {
                classes.addAll(userDetail.classes);
            }
            if (userDetail.teachClasses != null) {
                classes.addAll(userDetail.teachClasses);
            }
            if (userDetail.childClasses != null) {
                classes.addAll(userDetail.childClasses);
            }
            for (UserClass classs : classes) {
                sb.append(classs.name).append(",");
            }
            if (TextUtils.isEmpty(sb.toString())) {
                classView.setVisibility(View.GONE);
            } else {
                classView.setVisibility(View.VISIBLE);
                // Drops the trailing comma, as is done for roles.
                classView.setText(sb.substring(0, sb.length() - 1));
            }
        } else {
            classView.setVisibility(View.GONE);
        }

        //生成二维码
        final String qrPath = FileUtils.getImagePath("qr_" + peerId + ".jpg");
        File file = new File(qrPath);
        // There are three cases. A build that is already running will show its own result, an
        // existing file is decoded directly, and otherwise a new image is built. Because the file
        // is reused, the image is generated only the first time for a given peerId.
        if (qrCreating) {
            // the running thread shows the image once it is written
        } else if (file != null && file.exists() && file.isFile()) {
            qrImageView.setImageBitmap(BitmapFactory.decodeFile(qrPath));
            progressBar.setVisibility(View.GONE);
        } else {
            QrRequest qrRequest = new QrRequest();
            qrRequest.type = 1;
            qrRequest.params = new HashMap<String, Object>();
            qrRequest.params.put("userId", peerId);
            // The request holding the user id is serialized to JSON, passed through Security's
            // EncryptMsg and read back as a UTF-8 string; that string is what the QR image
            // encodes.
            String request = JsonUtils.toJson(qrRequest);
            //加密
            final String encryptedQr;
            try {
                encryptedQr = new String(Security.getInstance().EncryptMsg(request), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                ToastUtils.makeText(getActivity(), getString(R.string.qr_code_generate_fail), Toast.LENGTH_SHORT).show();
                return;
            }
            // The flag is set on the main thread before the thread starts. A second showUserInfo
            // call, such as one after a UserDetailEvent, then falls into the waiting branch
            // instead of starting another build.
            qrCreating = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Writes a qrSize by qrSize image to qrPath and returns whether it succeeded.
                    // The flag is cleared either way so a later call can retry; on failure the
                    // progress bar stays visible.
                    boolean isSuccess = QrCodeUtils.createQrImage(encryptedQr, qrSize, qrSize, null, qrPath);
                    qrCreating = false;
                    if (isSuccess) {
                        // the fragment may have been detached while the image was generated
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again on the UI thread because the fragment can be
                                // detached between posting and running.
                                if (MyQrInfoFragment.this.isAdded()) {
                                    qrImageView.setImageBitmap(BitmapFactory.decodeFile(qrPath));
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }
            }).start();
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("key_peerid", peerId);
    }

    @Override
    public void onDestroy() {
        // Unregisters from EventBus and disposes the pending save.
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        if (saveSubscription != null && !saveSubscription.isDisposed()) {
            saveSubscription.dispose();
        }
    }
}
