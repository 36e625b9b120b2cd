/*
 * Opens a fixed document in WPS through the shared WpsOpener: onCreate fetches the opener, each
 * click opens the file and installs a listener that toasts the save and close paths, and onDestroy
 * clears that listener.
 */
package com.fenvilin.leke.customtools.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.fenvilin.leke.customtools.R;
import com.fenvilin.leke.customtools.wps.WpsOpener;

import java.io.File;

/**
 * 集成WPS
 *
 * 如果文件已经下载
 * 可以直接打开
 *
 */
public class WPSActivity extends Activity {

    //可以用来接受打开文件的回掉
    private WpsOpener wpsHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wps);

        wpsHelper = WpsOpener.getInstance(getApplicationContext(), getPackageName());
    }

    @Override
    protected void onDestroy() {
        // The listener holds this activity for its toasts, so it is cleared before the activity is
        // destroyed.
        wpsHelper.setListener(null);
        super.onDestroy();
    }

    public void click(View v) {

        String storagePath = getStoragePath();

        // If external storage is not mounted, getStoragePath returns an empty string and the path
        // becomes /wps/hello.docx.
        String filePath = storagePath + "/wps/hello.docx";

        wpsHelper.openFile(WPSActivity.this, filePath);

        wpsHelper.setListener(new WpsOpener.WpsCallback() {
            @Override
            public void onSave(String path) {
                Toast.makeText(WPSActivity.this, "保存=====>>>" + path, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onClose(String path) {
                Toast.makeText(WPSActivity.this, "保存=====>>>" + path, Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Returns the external storage root when its state is MEDIA_MOUNTED, otherwise an empty
     * string, never null.
     */
    public static String getStoragePath() {
        File sdcard = null;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            sdcard = Environment.getExternalStorageDirectory();
        }

        return sdcard == null ? "" : sdcard.toString();
    }
}
