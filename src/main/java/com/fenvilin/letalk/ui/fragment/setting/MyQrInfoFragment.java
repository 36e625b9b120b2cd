/*
 * Shows the logged-in user's QR card: avatar, name with roles, school, classes, and a QR image
 * built from an encrypted JSON payload that holds the user id. onCreate reads the peer id and
 * login profile from the IM service. initViews sizes the QR view, loads a cached user detail from
 * the local session store, fills the card, and then asks UserDetailManager for fresh details. The
 * GetUserDetail response arrives through a sticky EventBus subscription and refills the card. The
 * QR image is cached as a jpg named after the user id, generated on a background thread when
 * missing, and reused on later fills; the save menu inserts that file into the media store.
 */
package com.fenvilin.letalk.ui.fragment.setting;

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
import com.fenvilin.letalk.binding.FragmentMyQrInfoBinding;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.contact.ContactUser;
import com.fenvilin.letalk.http.entity.contact.UserClass;
import com.fenvilin.letalk.http.entity.contact.UserDetail;
import com.fenvilin.letalk.http.entity.lesson.RoleInfo;
import com.fenvilin.letalk.imservice.event.ResponseEvent;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.manager.UserDetailManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.security.Security;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.fragment.base.BaseDataBindingFragment;
import com.fenvilin.letalk.utils.FrescoUtils;
import com.fenvilin.letalk.utils.ImageUtils;
import com.fenvilin.letalk.utils.QrCodeUtils;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.letalk.zbar.QrContent;
import com.fenvilin.libs.display.DensityUtils;
import com.fenvilin.libs.spinkit.SpinKitView;
import com.fenvilin.libs.view.ToastUtils;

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

public class MyQrInfoFragment extends BaseDataBindingFragment<FragmentMyQrInfoBinding> implements View.OnClickListener {


    /**
     * Peer id of the logged-in user, read in onCreate; it goes into the QR payload, into the cache
     * file name qr_<id>.jpg, and into the saved state under key_peerid.
     */
    private long userId;
    private IMService imService;
    /**
     * Login profile that supplies avatar, sex, name, roles and school; fillUserInfo dereferences
     * it without a null check, so onCreate must have set it.
     */
    private ContactUser userProfile;
    /**
     * Subscription of the last save run, disposed in onDestroy so a pending save no longer posts
     * its toast to a destroyed fragment.
     */
    private Disposable disposable;

    private TextView nameView;
    private TextView classView;
    private TextView schoolView;

    private ImageView qrImageView;
    private SpinKitView progressBar;

    private SimpleDraweeView avatarView;

    /**
     * Side length in pixels of the square QR view and of the generated bitmap; set in initViews
     * before any fill.
     */
    private int qrSize;

    /**
     * True while a background thread writes the QR file. It is volatile because the worker clears
     * it and the main thread reads it, so a second fill (cached detail, then server response) does
     * not start another generation.
     */
    private volatile boolean qrCreating;

    /**
     * Source of the class lists; first read from the local store, then replaced by the
     * GetUserDetail response.
     */
    private UserDetail userDetail;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imService = IMProxy.getInstance().getIMService();
        // Without the IM service or its user manager the screen has nothing to show, so it backs
        // out.
        if (imService == null) {
            getActivity().onBackPressed();
        } else if (imService.getUserInfoManager() == null) {
            getActivity().onBackPressed();
        } else {
            userId = imService.getUserInfoManager().getPeerId();
            userProfile = imService.getUserInfoManager().getLoginInfo();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_qr_info;
    }

    @Override
    public void onViewCreated(android.view.View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // Guards against double registration; registerSticky also delivers the last sticky
        // GetUserDetail response posted before this fragment registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }
    }

    private void initViews() {
        setTitle(getString(R.string.qr_code_myself));
        qrImageView = (ImageView) binding.getRoot().findViewById(R.id.iv_qr);
        // Screen width minus 74dp of margin on each side; for example, a 1080px-wide screen at
        // density 3 gives 1080 - 222*2 = 636px.
        qrSize = DensityUtils.getScreenWidth(getActivity()) - DensityUtils.dipToPx(getActivity(), 74.0F) * 2;
        qrImageView.setLayoutParams(new FrameLayout.LayoutParams(qrSize, qrSize));
        progressBar = (SpinKitView) binding.getRoot().findViewById(R.id.progress_bar);
        // The spinner stays visible until fillUserInfo or its worker thread shows a QR bitmap.
        progressBar.setVisibility(View.VISIBLE);

        nameView = (TextView) binding.getRoot().findViewById(R.id.tv_name);
        classView = (TextView) binding.getRoot().findViewById(R.id.tv_class);
        schoolView = (TextView) binding.getRoot().findViewById(R.id.tv_school);
        avatarView = (SimpleDraweeView) binding.getRoot().findViewById(R.id.iv_avtvar);

        if (imService == null || imService.getUserInfoManager() == null) {
            getActivity().finish();
            return;
        }
        IMLoginManager loginManager = IMProxy.getInstance().getLoginService();
        if (null == loginManager) {
            getActivity().finish();
            return;
        }
        // The cached detail from the local session database gives the card content at once; the
        // request below refreshes it.
        userDetail = IMProxy.getInstance().getIMService().getDbSessionManager().getUserDetail(loginManager.getPeerId());
        if (userDetail != null) {
            fillUserInfo();
        } else {
            getActivity().finish();
        }
        // The result comes back as a ResponseEvent handled in onEventMainThread.
        UserDetailManager.getInstance().requestUserDetail(IMLoginManager.getInstance().getPeerId());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_save, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean boolResult = true;
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        } else if (item.getItemId() == R.id.menu_save) {
            saveQrCode();
        } else {
            boolResult = false;
        }
        return boolResult;
    }


    private void saveQrCode() {
        // Runs the media store insert on an io thread and reports on the main thread with a toast.
        // The stream emits no items, only completion or an error, and an exception thrown inside
        // subscribe also ends in onError.
        Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> e) throws Exception {
                String saveName = StringUtils.getCacheFilePath("qr_" + userId + ".jpg");
                String insertFile = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), saveName, getString(R.string.qr_code_myself), getString(R.string.qr_code_myself));
                // insertImage returns the new content uri as a string, or null when the insert
                // fails; an empty result is reported as a save failure.
                if (TextUtils.isEmpty(insertFile)) {
                    e.onError(new IllegalStateException("insertImage returned no uri"));
                } else {
                    // The content uri is resolved to a file path so the media scanner broadcast
                    // can point at the new image file.
                    String realPath = ImageUtils.getRealPathFromUri(getContext(), Uri.parse(insertFile));
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    scanIntent.setData(Uri.fromFile(new File(realPath)));
                    getContext().sendBroadcast(scanIntent);
                    e.onComplete();
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Void>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(Void aVoid) {
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.makeText(getActivity(), getString(R.string.common_save_fail), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                ToastUtils.makeText(getActivity(), getString(R.string.common_save_success), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * EventBus calls this on the main thread for each ResponseEvent, including the sticky one
     * replayed at registration. Only GetUserDetail is handled, and each handled status removes the
     * sticky event so it is not replayed to the next registration.
     */
    public void onEventMainThread(ResponseEvent event) {
        if (!isAdded())
            return;
        switch (event.request) {
            case GetUserDetail:
                switch (event.status) {
                    case RSP_FAILURE:
                        ToastUtils.makeText(getActivity(),
                                getString(R.string.my_info_get_failed), Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().removeStickyEvent(event);
                        break;
                    case TIMEOUT:
                        ToastUtils.makeText(getActivity(), getString(R.string.my_info_get_overtime), Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().removeStickyEvent(event);
                        break;
                    case RSP_SUCCESS:
                        // data carries the fresh UserDetail; fillUserInfo redraws the card and
                        // either reuses the QR file or starts its generation.
                        userDetail = (UserDetail) event.data;
                        fillUserInfo();
                        EventBus.getDefault().removeStickyEvent(event);
                        break;
                }
                break;
        }
    }

    /**
     * Fills every view from userProfile and userDetail, then shows the QR image. It waits on a
     * running generation, decodes an existing cached file, or encodes a new one in the background.
     */
    private void fillUserInfo() {
        FrescoUtils.setAvatarImage(getActivity(), avatarView, ChatUiHelper.getRealAvatarUrl(userProfile.getAvatar()),
                userProfile.getSex());
        StringBuffer roleStrings = new StringBuffer("");
        if (userProfile.getRoles() != null) {
            for (RoleInfo roleInfo : userProfile.getRoles()) {
                roleStrings.append(roleInfo.roleName).append(",");
            }
        }
        // Strips the trailing comma and wraps the roles in parentheses; for example, roles Teacher
        // and Admin build "Teacher,Admin," and give "(Teacher,Admin)", while no roles give an
        // empty suffix.
        String rolesStr = (TextUtils.isEmpty(roleStrings.toString())) ? "" : "(" + roleStrings.toString().substring(0, roleStrings.length() - 1) + ")";
        nameView.setText(userProfile.getName() + rolesStr);
        if (userProfile.getSchools() == null) {
            schoolView.setVisibility(View.GONE);
        } else {
            schoolView.setVisibility(View.VISIBLE);
            schoolView.setText(userProfile.getSchools().schoolName);
        }

        if (userDetail != null) {
            StringBuffer classNames = new StringBuffer("");
            // The set merges managed, taught and student classes, so a class found in several
            // lists is listed once, as far as UserClass equality allows; HashSet iteration leaves
            // the display order unspecified.
            Set<UserClass> allClassListSet = new HashSet<>();
            if (userDetail.manageClassList != null) {
                allClassListSet.addAll(userDetail.manageClassList);
            }
            if (userDetail.teachClassList != null) {
                allClassListSet.addAll(userDetail.teachClassList);
            }
            if (userDetail.studentClassList != null) {
                allClassListSet.addAll(userDetail.studentClassList);
            }
            for (UserClass uc : allClassListSet) {
                classNames.append(uc.name).append(",");
            }
            // The trailing comma is removed; when no class is found, the class row is hidden.
            if (!TextUtils.isEmpty(classNames.toString())) {
                classView.setVisibility(View.VISIBLE);
                classView.setText(classNames.substring(0, classNames.length() - 1));
            } else {
                classView.setVisibility(View.GONE);
            }

        } else {
            classView.setVisibility(View.GONE);
        }
        final String qrPath = StringUtils.getCacheFilePath("qr_" + userId + ".jpg");
        File qrFile = new File(qrPath);
        // The flag is checked first so a second fill during generation neither starts another
        // thread nor decodes a file still being written.
        if (qrCreating) {
            // the running thread shows the image once it is written
        } else if (qrFile != null && qrFile.exists() && qrFile.isFile()) {
            qrImageView.setImageBitmap(BitmapFactory.decodeFile(qrPath));
            progressBar.setVisibility(View.GONE);
        } else {
            // The payload is a QrContent of type 1 whose content map holds the user id. It is
            // serialized to JSON and encrypted, and the encrypted bytes are read as UTF-8 text for
            // the QR encoder.
            QrContent qrContent = new QrContent();
            qrContent.type = 1;
            qrContent.content = new HashMap<>();
            qrContent.content.put("userId", userId);
            String jsonText = JsonParser.toJson(qrContent);
            final String qrText;
            try {
                qrText = new String(Security.getInstance().EncryptMsg(jsonText), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                ToastUtils.makeText(getActivity(), getString(R.string.qr_code_generate_fail), Toast.LENGTH_SHORT).show();
                return;
            }
            // Generate the QR image off the main thread, then show it
            qrCreating = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Renders the QR and writes it to qrPath. The flag is cleared whether or not
                    // this succeeds; on failure the spinner stays until a later fill retries.
                    boolean isSuccess = QrCodeUtils.saveQrCode(qrText, qrSize, qrSize, null, qrPath);
                    qrCreating = false;
                    if (isSuccess) {
                        // getActivity() is null once the fragment is detached, and then the UI
                        // update is dropped.
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again on the UI thread because the fragment may have
                                // been removed between posting and running.
                                if (isAdded()) {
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
        outState.putLong("key_peerid", userId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops further event delivery, and disposing the save subscription drops
        // its pending toast.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
