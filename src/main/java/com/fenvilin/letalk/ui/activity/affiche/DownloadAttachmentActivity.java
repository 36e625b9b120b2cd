/*
 * Shows one announcement attachment, starts downloading it right away and opens the result with an
 * external app. onCreate reads the AfficheAccessory parcel, sets up the toolbar and views, and
 * then starts the download through HttpManager2. A progress listener updates the bar as data
 * arrives, and completion or failure comes back through the DownloadCallback methods. The
 * downloading flag and the downloadedFile field decide whether a tap on the file icon retries the
 * download, is ignored, or reopens the saved file. A share menu item wraps the attachment in a
 * text message and hands it to ShareActivity.
 */
package com.fenvilin.letalk.ui.activity.affiche;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.affiche.AfficheAccessory;
import com.fenvilin.letalk.http.entity.setting.AnnexEntity;
import com.fenvilin.letalk.imservice.entity.TextMessage;
import com.fenvilin.letalk.ui.activity.ShareActivity;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.widget.callback.AbstractProgressListener;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.libs.view.ToastUtils;

import java.io.File;

/**
 * 附件详情页面
 * <p>
 */
public class DownloadAttachmentActivity extends BaseActivity implements HttpManager2.DownloadCallback {
    /**
     * Must be supplied in the intent extras under FIlE_DETAIL; every method here dereferences it.
     */
    private AfficheAccessory accessory;
    private ImageView logoImage;
    private TextView courseNameText;
    private ProgressBar downloadProgress;
    private TextView progressText;
    /**
     * Null until onDownloaded runs; after that, icon taps open this file instead of downloading
     * again.
     */
    private File downloadedFile;
    /**
     * True from the start of a download until either callback arrives; while true, icon taps do
     * not start a second download.
     */
    private boolean downloading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置toolbar标题
        setToolbarTitle(null, true);

        Bundle bundlerets = getIntent().getExtras();
        accessory = bundlerets.getParcelable("FIlE_DETAIL");
        initActionBar();
        initViews();

        // Runs after initViews because the progress listener writes to the progress views created
        // there.
        startDownload();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_download_attachment;
    }


    private void startDownload() {
        String fileUrl = accessory.fileUrl;

        // 判断文件Url路径是否正确
        if (TextUtils.isEmpty(fileUrl)) {
            // An empty URL fails at once with a toast, and no request is made.
            ToastUtils.makeText(DownloadAttachmentActivity.this, getString(R.string.network_download_fail), Toast.LENGTH_SHORT).show();
            return;
        } else {
            // Rejects URLs with no scheme; for example, a bare relative path such as files/a.doc
            // parses with a null scheme.
            String scheme = Uri.parse(fileUrl).getScheme();
            if (TextUtils.isEmpty(scheme)) {
                ToastUtils.makeText(DownloadAttachmentActivity.this, getString(R.string.network_download_fail), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        HttpManager2.RequestTag task = new HttpManager2.RequestTag(12288L, null, new AbstractProgressListener() {
            @Override
            public void onProgressUpdate(long numBytes, long totalBytes, boolean succ, HttpManager2.RequestTag task) {
                // The percentage uses the declared fileSize, not totalBytes, and multiplies before
                // dividing so integer division does not truncate it to 0. For example, numBytes
                // 51200 with fileSize 204800 gives 25 and the text 50/200K. A fileSize of 0 or
                // less fills the bar and shows the total as 0K.
                if (accessory.fileSize > 0) {
                    downloadProgress.setProgress((int) (numBytes * 100 / accessory.fileSize));
                    progressText.setText(numBytes / 1024 + "/" + (accessory.fileSize / 1024) + "K");
                }else {
                    downloadProgress.setProgress(100);
                    progressText.setText(numBytes /1024 + "/0K");
                }
            }
        });

        // Set before the request is issued so that a tap during the download does not start
        // another one.
        downloading = true;
        HttpManager2.getInstance().downloadFile(accessory.fileUrl, true, task, DownloadAttachmentActivity.this);
    }


    /**
     * 初始化actionbar
     */
    private void initActionBar() {
        setupToolbar();

        setToolbarTitle(getString(R.string.announce), false);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Cleared first so that rebuilding the menu does not add the share item twice.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_share, menu);
        menu.findItem(R.id.menu_share).setIcon(
                StringUtils.createStateDrawable(
                        ContextCompat.getDrawable(this, R.drawable.ic_share),
                        ContextCompat.getDrawable(this, R.drawable.ic_share_press)
                )
        );
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.menu_share) {
            share();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    // 分享
    private void share() {
        // 构造分享内容
        TextMessage contentBean = new TextMessage();

        AnnexEntity entity = AnnexEntity.fromAfficheAccessory(accessory);
        // Nothing is shared when the accessory cannot be converted to an AnnexEntity.
        if (entity != null) {
            contentBean.setContent(JsonParser.toJson(entity));
            contentBean.setDisplayType(1010);
            Intent intent = new Intent(DownloadAttachmentActivity.this, ShareActivity.class);
            // Limits the intent to this app's own package.
            intent.setPackage(getPackageName());
            intent.putExtra("KEY_TRANSPOND_CONTENT", contentBean);
            startActivity(intent);
        }
    }

    private void initViews() {
        logoImage = (ImageView) findViewById(R.id.image_logo);

        // 设置文件类型图标
        switch (StringUtils.getFileType(accessory.fileType)) {
            // File type codes 1 to 5 each pick a specific icon; every other code shows the
            // unknown-file icon.
            case 1:
                logoImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_annex_word));
                break;
            case 2:
                logoImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_annex_excl));
                break;
            case 3:
                logoImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_annex_ppt));
                break;
            case 4:
                logoImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_annex_pdf));
                break;
            case 5:
                logoImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_annex_png));
                break;
            default:
                logoImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_unknow));
                break;
        }

        // 设置文件名称
        courseNameText = (TextView) findViewById(R.id.tv_course_name);

        // 设置进度
        downloadProgress = (ProgressBar) findViewById(R.id.pro_download_progress);
        progressText = (TextView) findViewById(R.id.tv_download_progress);


        // 设置资源图标点击事件(启动下载或是打开已下载文件)
        logoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before a successful download, a tap restarts the download only when none is
                // running.
                if (downloadedFile == null) {
                    // 尚未下载成功，重新开启下载
                    if (!downloading) {
                        startDownload();
                    }
                } else {
                    openFile(downloadedFile);
                }
            }
        });

        courseNameText.setText(accessory.fileName);
    }

    @Override
    public void onDownloaded(HttpManager2.RequestTag task, File dstFile) {
        // 下载完成
        downloadedFile = dstFile;
        downloading = false;

        // Only file types 1 to 5 open automatically; any other type stays on screen until the user
        // taps the icon.
        switch (StringUtils.getFileType(accessory.fileType)) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                openFile(dstFile);
                break;
            default:
                break;
        }
    }


    // 用第三方应用程序打开文件
    private void openFile(File file) {
        try {
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(getApplicationContext(), "com.fenvilin.letalk.fileProvider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Grants the receiving app access to the content URI; without this it could not read
            // the file.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setDataAndType(uri, StringUtils.getMimeType(file));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Shown when no installed app can handle the file's MIME type.
            ToastUtils.makeText(DownloadAttachmentActivity.this, getString(R.string.chat_open_file_fail), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onDownloadError(HttpManager2.RequestTag task, String errmsg) {
        // Clearing the flag lets an icon tap retry the download, and the progress display is reset
        // to 0 of the declared size in K.
        downloading = false;
        ToastUtils.makeText(DownloadAttachmentActivity.this, getString(R.string.chat_open_attach_file_fail), Toast.LENGTH_SHORT).show();

        downloadProgress.setProgress(0);
        progressText.setText("0/" + accessory.fileSize / 1024 + "K");
    }
}
