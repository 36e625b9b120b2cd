/*
 * Base activity for courseware screens. onCreate records the display metrics, goes full screen and
 * calls the orientation's layout hooks, then runs initContent and initData in that order. initData
 * either restores the Bundle retained by the previous instance or reads the ids from the intent
 * and fetches the courseware through TextLoader, and both paths end in loadCourseware. A landscape
 * request is tracked with the accelerometer until OrientationUtils reports 0, and brief
 * single-finger taps toggle the controls wherever shouldHandleTouch allows.
 */
package com.fenvilin.player.strongclasslib.courseware;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import com.fenvilin.player.strongclasslib.R;

import com.fenvilin.player.strongclasslib.BaseCmakeActivity;
import com.fenvilin.player.strongclasslib.entity.result.BaseEntity;
import com.fenvilin.player.strongclasslib.entity.courseware.CoursewareFiles;
import com.fenvilin.player.strongclasslib.player.notes.TextLoader;
import com.fenvilin.player.strongclasslib.utils.NetworkUtils;
import com.fenvilin.player.strongclasslib.utils.OrientationUtils;
import com.fenvilin.player.strongclasslib.utils.RotationUtils;
import com.fenvilin.player.strongclasslib.utils.ToastUtils;

public class CmakeCoursewareActivity extends BaseCmakeActivity implements View.OnClickListener {

    /**
     * Display metrics are captured once in onCreate and are not refreshed on rotation.
     */
    protected int screenHeight = 0;

    protected int screenWidth = 0;

    protected float density;

    protected int densityDpi;

    protected boolean isLandscape = false;

    protected CoursewareFiles courseware = null;

    protected long coursewareId = 0;

    protected int pageCount = 0;

    protected String coursewareUrl = "";

    protected String coursewareName = "";

    protected String coursewareSuffix = "";

    /**
     * Set only after a successful fetch or a restore; it decides whether any state is retained.
     */
    private boolean coursewareLoaded = false;

    private SensorManager sensorManager;

    private Sensor sensor;

    /**
     * True from rotateToLandscape until the sensor returns control to the user. It is retained, so
     * onResume re-registers the sensor after recreation.
     */
    private boolean isScreenLandSet = false;

    protected String fileId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //初始化方向传感器
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.screenHeight = dm.heightPixels;
        this.screenWidth = dm.widthPixels;
        this.density = dm.density;
        this.densityDpi = dm.densityDpi;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Both window settings run before any layout hook calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
            setLandscapeLayout();
            afterLandscapeLayout();
        } else {
            isLandscape = false;
            setPortraitLayout();
            afterPortraitLayout();
        }
        // Views must exist before initData, because both of its paths can reach loadCourseware,
        // which writes to them.
        initContent();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens only while a landscape request is pending; onPause always unregisters.
        if (sensorManager != null && isScreenLandSet) {
            sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    /**
     * 重力感应监听
     */
    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Acts only when auto-rotate is on and the user orientation is not already set. When
            // OrientationUtils reports 0, the forced landscape is replaced by the user orientation
            // and the listener removes itself.
            if (isScreenLandSet && RotationUtils.isAutoRotateEnabled(CmakeCoursewareActivity.this, true) && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_USER) {
                if (OrientationUtils.getOrientation(event) == 0) {
                    isScreenLandSet = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    if (sensorManager != null) {
                        sensorManager.unregisterListener(sensorListener);
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    protected void rotateToLandscape() {
        // The flag is set before registering, because the listener ignores events while it is
        // false.
        isScreenLandSet = true;
        if (sensorManager!=null) {
            sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Hook for subclasses to show a failed load. A failed load never sets coursewareLoaded, so no
     * state is retained.
     */
    protected void setLoadFailed(boolean state) {
    }

    protected void initContent() {

    }

    protected void initData() {

        // Non-null only when the previous instance had loaded, as set by
        // onRetainCustomNonConfigurationInstance.
        Bundle data = (Bundle) getLastCustomNonConfigurationInstance();
        if (data == null) {
            // A fresh start while offline shows the failure state and never fetches.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                setLoadFailed(true);
                return;
            }
            Intent intent = getIntent();
            // A missing extra falls back to 0 for the id and "" for the file id.
            if (intent.hasExtra("courseware_id")) {
                coursewareId = intent.getLongExtra("courseware_id", 0);
            } else {
                coursewareId = 0;
            }
            if (intent.hasExtra("file_id")) {
                fileId = intent.getStringExtra("file_id");
            } else {
                fileId = "";
            }

            requestCourseware();

        } else {
            // A restored instance proceeds offline with only a toast, since its URL and name are
            // already known.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                ToastUtils.showToastRes(this, R.string.network_failed);
            }
            restoreState(data);
            // Marks the state as loaded so the next recreation retains it again.
            coursewareLoaded = true;
            loadCourseware();
        }
    }

    protected void requestCourseware() {
        // A failed load does nothing. On success, each level of the files, pages and paths lists
        // is checked for emptiness before reading, and an empty level leaves the name or URL
        // unchanged.
        new TextLoader().setPath(fileId).setCallback(new TextLoader.LoadCallback() {
            @Override
            public void onLoaded(boolean success, BaseEntity entity) {
                if (success) {
                    courseware = (CoursewareFiles) entity;
                    coursewareLoaded = true;
                    if (courseware.files.size() > 0) {

                        coursewareName = courseware.files.get(0).name;
                        if (courseware.files.get(0).pages.size() > 0) {

                            if (courseware.files.get(0).pages.get(0).paths.size() > 0) {
                                coursewareUrl = courseware.files.get(0).pages.get(0).paths.get(0);
                            }
                        }
                        pageCount = courseware.files.get(0).pageCount;
                    }
                    // Runs after any successful load, even when the file list is empty.
                    loadCourseware();
                }
            }
        }).load();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Returning null makes the recreated instance fetch again through initData.
        if (!this.coursewareLoaded) {
            return null;
        }
        Bundle bundle = new Bundle();
        saveState(bundle);
        return bundle;
    }

    protected void setLandscapeLayout() {

    }

    protected void afterLandscapeLayout() {

    }

    protected void setPortraitLayout() {

    }

    protected void afterPortraitLayout() {

    }

    protected void saveState(Bundle bundle) {
        // Subclasses call this first and then add their own keys; restoreState reads the same
        // keys.
        bundle.putString("coursewareName", coursewareName);
        bundle.putString("coursewareUrl", coursewareUrl);
        bundle.putString("coursewareSuffixpe", coursewareSuffix);
        bundle.putInt("coursewarePageCount", pageCount);
        bundle.putBoolean("isSetScreenLand", isScreenLandSet);
    }

    protected void restoreState(Bundle bundle) {
        if (bundle != null) {
            this.pageCount = bundle.getInt("coursewarePageCount");
            this.coursewareName = bundle.getString("coursewareName");
            this.coursewareUrl = bundle.getString("coursewareUrl");
            this.coursewareSuffix = bundle.getString("coursewareSuffixpe");
            this.isScreenLandSet = bundle.getBoolean("isSetScreenLand");
        }
    }

    @Override
    public void onClick(View view) {

    }

    protected void loadCourseware() {

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        lastTouchTime = 0;
    }

    protected void setControlsVisible(boolean state) {

    }

    protected boolean isControlsVisible() {

        return false;
    }

    /**
     * 0 means no single-finger press is being timed.
     */
    private long lastTouchTime = 0;

    // a single-finger tap shorter than 100 ms toggles the controls
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Timing starts only for single-finger presses.
                if (event.getPointerCount() == 1)
                    lastTouchTime = System.currentTimeMillis();
                break;

            case MotionEvent.ACTION_UP:
                if (event.getPointerCount() == 1) {
                    // Down at t and up at t+80 ms toggles the controls, while up at t+150 does
                    // not. The timer is cleared in both cases.
                    if (lastTouchTime > 0 && System.currentTimeMillis() - lastTouchTime < 100) {
                        if (shouldHandleTouch(event)) {
                            setControlsVisible(!isControlsVisible());
                        }
                    }
                }
                lastTouchTime = 0;
                break;

            default:
                break;
        }

        // Every event is still passed on, so the views receive taps that also toggle the controls.
        return super.dispatchTouchEvent(event);
    }

    protected boolean shouldHandleTouch(MotionEvent event) {
        return true;
    }

}
