/*
 * Hosts the class screen. It owns two view roots, a fragment area switched by integer tag and a
 * chat area. It registers itself with MainLayoutService, so other modules can add views and switch
 * fragments through that service. Login data from the user service starts module setup and picks
 * the first tab, at start-up and again on event 100. Screenshots need storage permission on
 * Android M and later. Stopping the activity finishes it and closes the socket.
 */
package com.meltavel.lekemobileclassmainmodule.main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.meltavel.base.http.HttpManager;
import com.meltavel.base.lekesocket.SocketManager;
import com.meltavel.blackboardmodule.realize.BlackBoardFragment;
import com.meltavel.lekemobileclassmainmodule.R;
import com.meltavel.lekemobileclassmainmodule.login.LoginManager;
import com.meltavel.mobilecommon.util.SystemUtils;
import com.meltavel.mobilemiddle.base.BaseLekeActivity;
import com.meltavel.mobilemiddle.router.constants.ARouterService;
import com.meltavel.mobilemiddle.router.courseware.ICoursewareService;
import com.meltavel.mobilemiddle.router.courseware.ITextbookService;
import com.meltavel.mobilemiddle.router.discussionarea.IDiscussAreaService;
import com.meltavel.mobilemiddle.router.user.IUserService;
import com.meltavel.util.Logger;
import com.meltavel.toast.ToastUtils;
import com.meltavel.mobilemiddle.constant.OnlineClassShowType;
import com.meltavel.mobilemiddle.constant.OnlineClassRootType;

import event.bus.Subscribe;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * 主Activity
 */
public class LekeMobileClassMainActivity extends BaseLekeActivity
        implements IMainActivity {

    /**
     * Tag of the fragment now shown; it starts at 0 and doubles as that fragment's manager tag in
     * string form.
     */
    private int mCurrentMenu;

    /**
     * The screenshot button; it stays disabled while a capture is running.
     */
    private ImageView mIvScreenShot;

    @Override
    protected int getLayoutId() {
        return R.layout.main_activity;
    }

    /**
     * Registers this activity with MainLayoutService before loginDataInit. Module setup that calls
     * through that service then reaches this screen rather than hitting its null checks.
     */
    @Override
    protected void initView() {
        ((MainLayoutService) ARouterService.getService(
                "/main/MainLayoutService")).setIMainActivity(this);

        mIvScreenShot = (ImageView) findViewById(R.id.main_screen_shot_iv);
        mIvScreenShot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before M no runtime grant is needed, so the screenshot is taken at once.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    //检查是否有写入权限
                    int check= ContextCompat.checkSelfPermission(LekeMobileClassMainActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if(check==PackageManager.PERMISSION_GRANTED){
                        //有权限，直接获取
                        createScreenShot();
                    }else {
                        //没有权限，需要调起系统弹框，
                        ActivityCompat.requestPermissions(LekeMobileClassMainActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},0x3e8);
                    }
                }else {
                    createScreenShot();
                }
            }
        });

        // Login data may already be there; if not, loginEvent repeats this step once event 100
        // arrives.
        loginDataInit();

        // The chat area is added once, no matter whether login data exists yet.
        addFragment();
    }

    @Subscribe(100)
    public void loginEvent(){
        loginDataInit();
    }

    /**
     * Does nothing while the user service has no login data. Otherwise it starts the modules and
     * shows the tab named by getLast() without forcing a rebuild.
     */
    private void loginDataInit() {
        IUserService userService = (IUserService) ARouterService.getService(
                "/user/UserService");
        if(userService.getLoginData() != null){
            LoginManager.getInstance().initModule(userService.getLoginData());

            switchFragment(userService.getLoginData().getLast(), false);
        }
    }

    /**
     * Request code 0x3e8 must match the one used in the click handler. Only the first permission
     * is checked, and a denial shows nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode==0x3e8 && permissions.length > 0 && grantResults.length > 0){
            if(permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                if(grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    //获取截图权限
                    createScreenShot();
                }
            }
        }
    }

    /**
     * The button is disabled before the work starts and re-enabled on both success and error, so
     * taps cannot start overlapping captures.
     */
    private void createScreenShot() {
        mIvScreenShot.setEnabled(false);

        // The path is computed on the calling thread when just() is built. Only the capture itself
        // runs on the io scheduler, and the toast runs back on the main thread.
        HttpManager.add(this,
                Observable.just(Environment.getExternalStorageDirectory().getAbsolutePath() + "/edu")
                        .subscribeOn(Schedulers.io()).map(new Function<String, Boolean>() {
                    @Override
                    public Boolean apply(String s) throws Exception {
                        return SystemUtils.screenShot(LekeMobileClassMainActivity.this, s);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // A false result from screenShot and a thrown error both end with the same
                        // failure toast.
                        ToastUtils.show(aBoolean?"截图成功，保存至本地相册":"截图失败");

                        mIvScreenShot.setEnabled(true);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.show("截图失败");
                        mIvScreenShot.setEnabled(true);
                    }
                }));
    }

    /**
     * Any type other than the two known levels falls back to the level-one root, so callers never
     * get null for an unknown type.
     */
    @Override
    public ViewGroup getRoot(int type) {
        ViewGroup root;
        switch (type){
            case OnlineClassRootType.LEVEL_ONE:
                root = (ViewGroup) findViewById(R.id.one_root_fl);
                break;
            case OnlineClassRootType.LEVEL_TWO:
                root = (ViewGroup) findViewById(R.id.two_root_fl);
                break;
            default:
                root = (ViewGroup) findViewById(R.id.one_root_fl);
                break;
        }

        return root;
    }

    /**
     * Every stop finishes the activity, so leaving the screen ends the class session and closes
     * the socket here as well.
     */
    @Override
    protected void onStop() {
        super.onStop();
        finish();
        SocketManager.close();
    }

    /**
     * Closes the socket again and tears the modules down through LoginManager.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.info("socket close");
        SocketManager.close();
        LoginManager.getInstance().destroyModule();
    }

    /**
     * Synchronized because it can be reached from other modules through MainLayoutService as well
     * as from this activity.
     */
    @Override
    synchronized public void switchFragment(int tag, boolean force) {
        // A repeat request for the current tag does nothing unless force is set.
        if(mCurrentMenu != tag || force){
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            // Detaches the current fragment, if any. With tag 0 at start nothing is found, so
            // nothing is detached.
            Fragment oldF = mFragmentManager.findFragmentByTag(String.valueOf(mCurrentMenu));
            if(oldF != null){
                transaction.detach(oldF);
            }

            Fragment newFragment = mFragmentManager.findFragmentByTag(String.valueOf(tag));
            // Example: showing tag 1 and asked for tag 2, which was built before, with force
            // false. Fragment "1" is detached and "2" is attached again with its old state.
            if (newFragment != null && !force) {
                transaction.attach(newFragment);
            } else if(newFragment != null && force){
                // Forced: the old instance is dropped and a fresh one is added under the same tag.
                // With the same tag as current, it is first detached and then replaced.
                transaction.remove(newFragment);
                transaction.add(R.id.one_root_fl, makeFragment(tag), String.valueOf(tag));
            } else {
                // First visit to this tag: a new fragment is created in the level-one root.
                transaction.add(R.id.one_root_fl, makeFragment(tag), String.valueOf(tag));
            }

            // Allows state loss, so a switch after state has been saved still commits instead of
            // throwing.
            transaction.commitAllowingStateLoss();

            // Updated only after the commit, so a later call detaches the fragment shown now.
            mCurrentMenu = tag;
        }
    }

    @Override
    public void addFragment() {
        //聊天
        IDiscussAreaService discussionService = (IDiscussAreaService) ARouter.getInstance()
                .build("/discussion/DiscussionAreaService").navigation();
        // The chat service gets a new transaction and the chat container id; no commit happens
        // here.
        discussionService.initView(mFragmentManager.beginTransaction(), R.id.chat_fl);
    }

    /**
     * Back asks for confirmation first. Only the exit button runs the normal back behaviour, and
     * the other button just closes the dialog.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("确定退出课堂？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        LekeMobileClassMainActivity.super.onBackPressed();
                    }
                })
                .setNegativeButton("返回课堂", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).create().show();
    }

    /**
     * Maps a show type to its fragment. Blackboard is built here, while courseware and textbook
     * come from their routed services.
     */
    private Fragment makeFragment(int tag) {
        Fragment fragment = null;
        switch (tag){
            case OnlineClassShowType.BLACKBOARD:
                //白板
                fragment = new BlackBoardFragment();
                break;
            case OnlineClassShowType.COURSEWARE:
                //课件
                ICoursewareService coursewareService = (ICoursewareService) ARouterService.getService(
                        "/courseware/CoursewareService");
                fragment = coursewareService.getCoursewareFragment();
                break;
            case OnlineClassShowType.TEXTBOOK:
                //课本
                ITextbookService textbookService = (ITextbookService) ARouterService.getService(
                        "/textbook/TextbookService");
                fragment = textbookService.getTextbookFragment();
                break;
        }

        // Unknown tags, or a service that returns null, give an empty Fragment, so switchFragment
        // never adds null.
        return fragment==null? new Fragment():fragment;
    }
}
