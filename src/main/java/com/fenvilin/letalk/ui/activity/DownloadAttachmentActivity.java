/*
 * Downloads an attachment described by an AfficheAccessory parcelable, shows its progress, and
 * opens the downloaded file in another app. onCreate reads the accessory, builds the views and
 * starts the download at once. ApiClient reports progress through the task's listener and the
 * outcome through the DownloadCallback methods. The downloading flag and downloadedFile are shared
 * by those callbacks and the logo tap handler, which retries, ignores the tap or opens the file. A
 * share menu item forwards the attachment to ShareActivity as a message.
 */
package com.fenvilin.letalk.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.ApiClient;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.http.entity.AfficheAccessory;
import com.fenvilin.letalk.http.entity.AnnexEntity;
import com.fenvilin.letalk.imservice.entity.ForwardMessage;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.widget.progress.ProgressListener;
import com.fenvilin.letalk.utils.FileUtils;
import com.fenvilin.libs.view.ToastUtils;

import java.io.File;

public class DownloadAttachmentActivity extends BaseActivity implements ApiClient.DownloadCallback {

    private ImageView logoView;
    private TextView courseNameView;
    private ProgressBar progressBar;
    private TextView progressText;
    private AfficheAccessory accessory;
    /**
     * Set only when a download completes; while it is null, a logo tap may retry instead of
     * opening.
     */
    private File downloadedFile;
    /**
     * True from the moment a download is handed to ApiClient until it completes or fails, so a
     * logo tap can't start a second one.
     */
    private boolean downloading;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbar(null,true);
        // Read before initViews and startDownload, which both dereference accessory; the extras
        // key is used exactly as spelled.
        accessory = (AfficheAccessory)getIntent().getExtras().getParcelable("FIlE_DETAIL");
        initToolbar();
        initViews();
        // Runs after initViews because the progress listener writes to progressBar and
        // progressText.
        startDownload();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_download_attachment;
    }

    /**
     * 开始下载
     */
    private void startDownload() {
        String attachUrl = accessory.fileUrl;
        // An empty URL or one without a scheme stops here with a toast and leaves downloading
        // false, so a later logo tap tries again.
        if (TextUtils.isEmpty(attachUrl)) {
            ToastUtils.makeText(this, getString(R.string.network_download_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        Uri uri = Uri.parse(attachUrl);
        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(scheme)) {
            ToastUtils.makeText(this, getString(R.string.network_download_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        ApiClient.DownloadTask task = new ApiClient.DownloadTask(4096 * 3,null, new ProgressListener() {
            @Override
            public void onProgress(long bytesRead, long contentLength, boolean done, ApiClient.DownloadTask task) {
                // With no known size, the bar is shown full and the total as 0K. Otherwise, for
                // example, 51200 bytes read of 204800 gives 5120000 / 204800 = 25 percent and the
                // text 50/200K.
                if (accessory.fileSize <= 0) {
                    progressBar.setProgress(100);
                    progressText.setText(bytesRead / 1024 + "/" + 0 + "K");
                } else {
                    progressBar.setProgress((int) (bytesRead * 100 / accessory.fileSize));
                    progressText.setText(bytesRead / 1024 + "/" + accessory.fileSize / 1024 + "K");
                }
            }
        });
        // Set before the request starts, so a tap made during the download is ignored.
        downloading = true;
        ApiClient.getInstance().download(accessory.fileUrl, true, task, this);
    }

    private void initToolbar() {
        getLaunchIntent();
        setToolbar(getString(R.string.announce), false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Cleared first so that repeated menu creation doesn't add the share item twice.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.menu_share) {
            share();
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }


    private void share() {
        ForwardMessage content = new ForwardMessage();
        AnnexEntity entity = AnnexEntity.fromAfficheAccessory(accessory);
        // If no AnnexEntity can be built for this accessory, the share item does nothing.
        if (entity == null) {
            return;
        }
        content.setContent(JsonUtils.toJson(entity));
        content.setType(1010);
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("KEY_TRANSPOND_CONTENT", content);
        startActivity(intent);
    }

    private void initViews(){
        logoView = (ImageView) findViewById(R.id.image_logo);
        // File types 1 to 5 each have their own icon; any other value falls back to the unknown
        // icon.
        switch (FileUtils.getFileType(accessory.fileType)){
            case 1:
                logoView.setImageDrawable(getResources().getDrawable(R.drawable.ic_annex_word));
                break;
            case 2:
                logoView.setImageDrawable(getResources().getDrawable(R.drawable.ic_annex_excl));
                break;
            case 3:
                logoView.setImageDrawable(getResources().getDrawable(R.drawable.ic_annex_ppt));
                break;
            case 4:
                logoView.setImageDrawable(getResources().getDrawable(R.drawable.ic_annex_pdf));
                break;
            case 5:
                logoView.setImageDrawable(getResources().getDrawable(R.drawable.ic_annex_png));
                break;
            default:
                logoView.setImageDrawable(getResources().getDrawable(R.drawable.ic_unknow));
        }
        courseNameView = (TextView) findViewById(R.id.tv_course_name);
        progressBar = (ProgressBar) findViewById(R.id.pro_download_progress);
        progressText = (TextView) findViewById(R.id.tv_download_progress);
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until a file has arrived, tapping the logo starts the download again unless one
                // is still running. Afterwards it opens the downloaded file.
                if(downloadedFile==null){
                    if(!downloading){
                        startDownload();
                    }
                }else {
                    openFile(downloadedFile);
                }
            }
        });
        courseNameView.setText(accessory.fileName);
    }

    @Override
    public void onDownloadComplete( ApiClient.DownloadTask task, File file) {
        downloadedFile = file;
        downloading = false;
        // Only types 1 to 5 open automatically; other files are kept and open when the logo is
        // tapped.
        switch (FileUtils.getFileType(accessory.fileType)){
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                        openFile(file);
                break;
        }
    }

    private void openFile(File file){
        try {
            Uri uri;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                uri = FileProvider.getUriForFile(getApplicationContext(),
                        "com.fenvilin.letalk.fileProvider",file);
            }else {
                uri = Uri.fromFile(file);
            }

            Intent newIntent = new Intent(Intent.ACTION_VIEW);
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Grants the receiving app read and write access to the URI.
            newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            newIntent.setDataAndType(uri,FileUtils.getMimeType(file));
            startActivity(newIntent);
        }catch (ActivityNotFoundException e){
            ToastUtils.makeText(this,getString(R.string.chat_open_file_fail),Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onDownloadFailed(ApiClient.DownloadTask task, String reason) {
        ToastUtils.makeText(this, getString(R.string.chat_open_attach_file_fail), Toast.LENGTH_SHORT).show();
        // Clearing the flag lets a logo tap retry, and the display goes back to zero of the
        // expected size.
        downloading = false;
        progressBar.setProgress(0);
        progressText.setText("0" + "/" + accessory.fileSize / 1024 + "K");
    }
}
