/*
 * Hosts a Cordova web view for a spoken-exercise site and sets its navigation from the launch URL.
 * onCreate picks one of three page families from that URL, sets the exit pages for it and, for
 * students, fixed back targets plus a hook that saves results. It then loads the URL. The hardware
 * back key and the page's back callback both go to the web view's goBack instead of closing the
 * activity, and every boolean bridge callback returns false. The user id comes from the intent or
 * saved state.
 */
package com.lanvatia;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.media.MediaManager;
import com.fenvilin.letalk.cordova.R;
import com.fenvilin.letalk.cordova.entity.NativeHeadInfo;
import com.fenvilin.letalk.cordova.entity.ThirdShareInfo;
import com.fenvilin.letalk.cordova.plugins.LeTalkCorePlugin;
import com.fenvilin.statusbarutil.StatusBarUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpokenActivity extends AppCompatActivity implements LeTalkCorePlugin.CoreActivityBridge {
    private CordovaCommonWebView webView;
    /**
     * Null unless the intent or saved state supplies User_Id.
     */
    private String mUserId;

    /**
     * These paths are matched with contains, so any URL that holds one as a substring matches it,
     * whatever its scheme, host prefix or query.
     */
    private static final String PARENT 				= "voice.edu.example/auth/m/parent/childrenScoreList.htm";	 								//家长打开有声口语
    private static final String LIST 				= "voice.edu.example/auth/m/voiceExercise/showStudentAlbumList.htm";
    private static final String PLAY_VOICE 			= "voice.edu.example/auth/m/voiceExercise/playVoice.htm";
    private static final String SAVEURL1 				= "voice.edu.example/auth/m/voiceExercise/playWord.htm";		 							//学生完成某一课的某一种类型的练习
    private static final String SAVEURL2 				= "voice.edu.example/auth/m/voiceExercise/playPassage.htm";		 							//学生完成某一课的某一种类型的练习
    private static final String SAVEURL3 				= "voice.edu.example/auth/m/voiceExercise/playConversation.htm";		 						//学生完成某一课的某一种类型的练习
    private static final String EXERCISELIST 			= "voice.edu.example/auth/m/voiceExercise/unitExerciseList.htm";	 						//************学生完成某一课的三种类型的练习**************
    private static final String STUDENT_HOMEWORKLIST 	= "voice.edu.example/auth/m/voiceExercise/studentHomeworkList.htm";	 					//学生查看我的作业
    private static final String PREVIEWLIST 			= "voice.edu.example/auth/m/teacher/previewHomeworkList.htm";			 					//教师预览作业列表
    private static final String NOHOMEWORKTIP 			= "voice.edu.example/auth/m/teacher/noHomeworkTip.htm";
    private static final String HOMEWORKLIST 			= "voice.edu.example/auth/m/teacher/successAssignedHomworkList.htm";	 					//教师布置作业成功
    private static final String NO_COURSE_TIP			= "voice.edu.example/auth/m/voiceExercise/noCourseTip.htm";
    private static final String TEACHERASSIGNLIST		= "voice.edu.example/auth/m/teacher/teacherAssignList.htm";	 											//教师布置作业主页

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.spoken_activity);
        StatusBarUtil.setColor(this, Color.parseColor("#48bb7d"), 0);
        webView = (CordovaCommonWebView) findViewById(R.id.cordova_common_webview);
        Intent intent = getIntent();
        // The intent must carry this extra: a missing one yields null, and the contains call below
        // then throws.
        String launcherUrl = intent.getStringExtra("LANUCH_URL_KEY");
        // The teacher branch is tested first, so a URL holding both markers is treated as a
        // teacher page. Any URL matching neither marker falls through to the parent setup.
        if (launcherUrl.contains(TEACHERASSIGNLIST)) {
            //教师页面
            webView.setExitUrl(new String[]{HOMEWORKLIST, NOHOMEWORKTIP, TEACHERASSIGNLIST});
        }else if(launcherUrl.contains("voice.edu.example/auth/m/voiceExercise/studentAlbumList.htm")){
            webView.setExitUrl(new String[]{NO_COURSE_TIP, LIST, STUDENT_HOMEWORKLIST});
            //回退时，直接回到指定页面
            webView.addBackUrl(PLAY_VOICE, new String[]{EXERCISELIST, STUDENT_HOMEWORKLIST});
            webView.addBackUrl(SAVEURL1, new String[]{EXERCISELIST, STUDENT_HOMEWORKLIST});
            webView.addBackUrl(SAVEURL2, new String[]{EXERCISELIST, STUDENT_HOMEWORKLIST});
            webView.addBackUrl(SAVEURL3, new String[]{EXERCISELIST, STUDENT_HOMEWORKLIST});
            // Only the three save pages trigger saveTestRecord on back. PLAY_VOICE has a back
            // target but no save call.
            webView.setBackListener(new CordovaCommonWebView.BackListener() {
                @Override
                public void goBack(String url) {
                    // The null check keeps a missing url from throwing in contains.
                    if (url != null && (url.contains(SAVEURL1) || url.contains(SAVEURL2)
                            || url.contains(SAVEURL3)))
                        webView.loadUrl("javascript:saveTestRecord()");
                }
            });
        }else{
            webView.setExitUrl(new String[]{PARENT});
        }
        Map<String,String> maps = new HashMap<>();
        // The header map is built fresh and passed only with this first load, so later navigations
        // do not receive it.
        maps.put("VersionCode", "1.0.1");
        webView.loadUrl(launcherUrl,maps);

        //取出userId
        if (intent.hasExtra("User_Id")) {
            mUserId = intent.getStringExtra("User_Id");
        }
        //如果静止后恢复则从Bundle中取出userId
        if (null != savedInstanceState && savedInstanceState.containsKey("User_Id")) {
            mUserId = savedInstanceState.getString("User_Id");
        }
    }

    @Override
    public void onBackPressed() {
        // This logs at error level on every back press.
        Log.e("pressBack", "pressBack");
        webView.goBack();
    }

    @Override
    public boolean showMenu(List<NativeHeadInfo> headInfoList) {
        return false;
    }

    @Override
    public boolean showThirdShare(ThirdShareInfo shareInfo) {
        return false;
    }

    @Override
    public boolean showCourse() {
        return false;
    }

    @Override
    public boolean showTitle(String title) {
        return false;
    }

    @Override
    public boolean customBack(String customBack) {
        return false;
    }

    @Override
    public boolean customClose(String customClose) {
        return false;
    }

    // 点击返回按钮时调用cordova native通信
    @Override
    public void H5CallBack() {
        // The page's back button takes the same route as the hardware back key.
        onBackPressed();
    }

    // 点击关闭按钮时调用cordova native通信
    @Override
    public void H5CallClose() {
    }

    @Override
    public boolean takePicture() {
        return false;
    }

    @Override
    public boolean takeVideo() {
        return false;
    }

    @Override
    public boolean openPicture(List<String> imageLists) {
        return false;
    }

    @Override
    public boolean openVideo(String videoName) {
        return false;
    }

    @Override
    public boolean showToast(String msg) {
        return false;
    }

    @Override
    public void openNative(String url) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is reported as handled without calling super, so the superclass never sees it.
        // Other keys return whatever super returns.
        boolean isback = true;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            //把返回键设置为上一页
            webView.goBack();
        }
        else
        {
            isback =  super.onKeyDown(keyCode, event);
        }
        return isback;
    }

    @Override
    protected void onPause() {
        //通知H5页面关闭
        webView.loadUrl("javascript:closeWindow()");
        // closeWindow is requested before super.onPause, while the web view is still active.
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        //释放资源
        MediaManager.getInstance().release();
        webView.destroy();
        super.onDestroy();
    }

    /**
     * This may return null when neither source held User_Id.
     */
    public String getSpokenUserId() {
        return mUserId;
    }

}
