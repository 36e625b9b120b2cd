/*
 * Hosts a SpokenWebView as the whole screen, picks its exit pages and back-redirect rules from the
 * launch URL extra, then loads that URL with a VersionCode header. Back presses and the back key
 * go to the web view's own history handling, which decides when the activity finishes. Pausing and
 * resuming call the page's closeWindow and openWindow JavaScript functions, and destruction
 * releases the SpokenManager singleton before tearing down the Cordova web view. The user ID comes
 * from the intent, and a saved instance state value overrides it. showPermissionDialog shows an
 * explanation dialog and requests the permissions only when that dialog is dismissed.
 */
package com.meltavel.cordova.plugin.spoken;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.meltavel.cordova.R;
import com.zenvafen.SpokenManager;
import com.fenvilin.libs.statusbar.StatusBarUtils;

import java.util.HashMap;
import java.util.Map;

public class SpokenActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate; every later lifecycle and back handler uses it without a null check.
     */
    private SpokenWebView webView;
    /**
     * Stays null when neither the intent nor the saved state carries a USER_ID.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before content is set, so this has to precede
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.spoken_activity);

        StatusBarUtils.setColor(this, getResources().getColor(R.color.color_ffffff),
                0, true);

        webView = findViewById(R.id.spoken_webview);

        Intent intent = getIntent();
        String launchUrl = intent.getStringExtra("LAUNCH_URL_KEY");
        // Matching is by substring, so the launch URL may carry a query string or other prefix.
        // For the teacher list, going back from any of these three pages finishes the activity.
        if (launchUrl.contains("app.example/auth/m/teacher/teacherAssignList.htm")) {
            webView.setExitUrl(new String[]{
                    "app.example/auth/m/teacher/successAssignedHomworkList.htm",
                    "app.example/auth/m/teacher/noHomeworkTip.htm",
                    "app.example/auth/m/teacher/teacherAssignList.htm"
            });
        } else if (launchUrl.contains("app.example/auth/m/voiceExercise/studentAlbumList.htm")) {
            webView.setExitUrl(new String[]{
                    "app.example/auth/m/voiceExercise/noCourseTip.htm",
                    "app.example/auth/m/voiceExercise/showStudentAlbumList.htm",
                    "app.example/auth/m/voiceExercise/studentHomeworkList.htm"
            });
            // Going back from a play page pops history past any intermediate pages until it
            // reaches a unit exercise list or the student homework list.
            webView.registerRedirect("app.example/auth/m/voiceExercise/playVoice.htm", new String[]{
                    "app.example/auth/m/voiceExercise/unitExerciseList.htm",
                    "app.example/auth/m/voiceExercise/studentHomeworkList.htm"
            });
            webView.registerRedirect("app.example/auth/m/voiceExercise/playWord.htm", new String[]{
                    "app.example/auth/m/voiceExercise/unitExerciseList.htm",
                    "app.example/auth/m/voiceExercise/studentHomeworkList.htm"
            });
            webView.registerRedirect("app.example/auth/m/voiceExercise/playPassage.htm", new String[]{
                    "app.example/auth/m/voiceExercise/unitExerciseList.htm",
                    "app.example/auth/m/voiceExercise/studentHomeworkList.htm"
            });
            webView.registerRedirect("app.example/auth/m/voiceExercise/playConversation.htm", new String[]{
                    "app.example/auth/m/voiceExercise/unitExerciseList.htm",
                    "app.example/auth/m/voiceExercise/studentHomeworkList.htm"
            });
            // The listener sees the page being left before exit and redirect checks run. For word,
            // passage and conversation pages it asks the page to save its test record before
            // navigation moves away.
            webView.setBackListener(new SpokenWebView.BackListener() {

                @Override
                public void onPageBack(String url) {
                    if (url != null
                            && (url.contains("app.example/auth/m/voiceExercise/playWord.htm")
                            || url.contains("app.example/auth/m/voiceExercise/playPassage.htm")
                            || url.contains("app.example/auth/m/voiceExercise/playConversation.htm")
                    )) {
                        webView.loadUrl("javascript:saveTestRecord()");
                    }
                }
            });
        }else {
            // Any other launch URL gets a single exit page and no redirect rules.
            webView.setExitUrl(new String[]{"app.example/auth/m/parent/childrenScoreList.htm"});
        }

        // These headers go only with this first load; later navigation inside SpokenWebView sends
        // that view's own header map.
        Map<String, String> headers = new HashMap<>();
        headers.put("VersionCode", "1.0.1");
        webView.loadUrl(launchUrl, headers);

        if (intent.hasExtra("USER_ID")) {
            userId = intent.getStringExtra("USER_ID");
        }

        // Read after the intent extra, so a restored value wins over the one the intent carried.
        if (savedInstanceState != null && savedInstanceState.containsKey("USER_ID")) {
            userId = savedInstanceState.getString("USER_ID");
        }

        // The request is fired without waiting for an answer, so creation finishes whether or not
        // the permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    100);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishing is left to SpokenWebView, which finishes the activity once its history runs
        // out or an exit page is reached.
        webView.goBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Consuming the back key without calling super keeps the framework from starting its own
        // back handling, so one press steps back once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            webView.goBack();
            ret = true;
        }
        else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Distinguishes the first resume after creation from later ones, so openWindow runs only after
     * a real pause.
     */
    private boolean wasPaused = false;
    @Override
    protected void onResume() {
        super.onResume();
        if (wasPaused) {
            wasPaused = false;
            webView.loadUrl("javascript:openWindow()");
        }
    }


    @Override
    protected void onPause() {
        // Runs before super.onPause and before wasPaused is set, so the page is told on every
        // pause.
        webView.loadUrl("javascript:closeWindow()");
        super.onPause();
        wasPaused = true;
    }

    @Override
    protected void onDestroy() {
        // The singleton is released before the web view it may be serving is destroyed.
        SpokenManager.getInstance().release();
        webView.destroy();
        super.onDestroy();
    }

    public String getSpokenUserId() {
        return userId;
    }

    /**
     * Because the dialog is cancelable and closes on outside touches, the permission request fires
     * on any dismissal, not only on the OK button.
     */
    public void showPermissionDialog(final Activity activity, final String[] permissions, final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_permission_layout, null);
        builder.setView(view);
        final Dialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        TextView title = view.findViewById(R.id.dialog_title);
        TextView content = view.findViewById(R.id.dialog_content);
        TextView ok = view.findViewById(R.id.dialog_ok);
        title.setText(getString(R.string.common_dialog_permission_title_record));
        content.setText(getString(R.string.common_dialog_permission_message_record));
        // Lets a long permission message scroll inside the dialog.
        content.setMovementMethod(ScrollingMovementMethod.getInstance());
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // 请求授权
                ActivityCompat.requestPermissions(activity,
                        permissions,
                        requestCode);
            }
        });

        dialog.show();
        // The width is set once the dialog is shown, at 80% of the screen: a 1080 px wide display
        // gives (int)(1080 * 0.8) = 864 px.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (getScreenWidth(activity) * 0.8);
        dialog.getWindow().setAttributes(lp);
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // widthPixels reflects the current orientation, so the dialog width follows rotation at
        // the time it is shown.
        return  dm.widthPixels;
    }
}
