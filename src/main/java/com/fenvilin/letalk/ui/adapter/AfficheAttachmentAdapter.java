/*
 * Shows the attachments of an announcement detail as list rows, and opens each one when it is
 * tapped. setDetail stores the detail and its accessory list, then asks the list to redraw.
 * getCount and getItem read the stored list, while getView reads the rows through
 * detail.getAccessoryList(), so setDetail must run before any row is drawn. Each row gets a
 * divider (except the last), a type icon and a download-state icon. A tap sends image attachments
 * to a preview screen together with every image URL in the detail, and sends any other type to a
 * download screen.
 */
package com.fenvilin.letalk.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.affiche.AfficheAccessory;
import com.fenvilin.letalk.http.entity.affiche.AfficheDetail;
import com.fenvilin.letalk.ui.activity.PreviewMessageImagesActivity;
import com.fenvilin.letalk.ui.activity.affiche.DownloadAttachmentActivity;
import com.fenvilin.letalk.utils.StringUtils;


import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AfficheAttachmentAdapter extends BaseAdapter {


    /**
     * When true, every row bound afterwards hides its download indicator; rows already on screen
     * keep their state until they are bound again.
     */
    private boolean              hideDownload = false;
    /**
     * Whole detail, kept so getView and openAccessory can reach the full accessory list, including
     * the image URLs gathered for the preview.
     */
    private AfficheDetail        detail;
    /**
     * Null until setDetail is called, which makes getCount report 0 rows.
     */
    private List<AfficheAccessory> accessories;
    private Context              context;

    /**
     * The context inflates rows, loads drawables and starts screens; opening an image casts it to
     * Activity, so it must be an Activity for that path.
     */
    public AfficheAttachmentAdapter(Context context) {
        this.context = context;
    }


    /**
     * Does not call notifyDataSetChanged, so the caller must refresh the list for the change to
     * show.
     */
    public void setHideDownload(boolean hideDownload) {
        this.hideDownload = hideDownload;
    }

    /**
     * The detail must not be null, because its accessoryList is read at once; the notify call then
     * makes the list call getView again for every visible row.
     */
    public void setDetail(AfficheDetail detail) {
        this.accessories = detail.accessoryList;
        this.detail = detail;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return accessories == null ? 0 : accessories.size();
    }

    @Override
    public Object getItem(int position) {
        // No null guard here: it relies on getCount having returned 0 while the list is null.
        return accessories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setDetail calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AttachmentViewHolder holder;
        // Holder pattern: a freshly inflated row caches its child views in the tag, and a recycled
        // row reads them back instead of calling findViewById again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.tt_item_attach, parent, false);
            holder = new AttachmentViewHolder();
            holder.container = (LinearLayout) convertView.findViewById(R.id.ll_downFile);
            holder.downloadIcon = (ImageView) convertView.findViewById(R.id.iv_download);
            holder.icon = (ImageView) convertView.findViewById(R.id.sv_image);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.divider = convertView.findViewById(R.id.down_line);
            convertView.setTag(holder);
        } else {
            holder = (AttachmentViewHolder) convertView.getTag();
        }
        AfficheAccessory accessory = detail.getAccessoryList().get(position);
        // A null entry skips all binding, so a recycled row keeps whatever the previous attachment
        // put in it.
        if (accessory != null) {
            if (position == detail.getAccessoryList().size() - 1) {
                //最后一个附件不显示分割线
                holder.divider.setVisibility(View.GONE);
            } else {
                // Reset explicitly because a recycled row may still carry GONE from an earlier
                // last-row binding.
                holder.divider.setVisibility(View.VISIBLE);
            }
            if(hideDownload){
                holder.downloadIcon.setVisibility(View.GONE);
            }else{
                holder.downloadIcon.setVisibility(View.VISIBLE);
            }
            holder.nameView.setText(accessory.fileName);
            // With an empty URL the download icon is not set here, so a recycled row keeps the
            // previous image until bindIcon runs.
            if(!TextUtils.isEmpty(accessory.fileUrl)){
                String ext = StringUtils.getFileExtension(accessory.fileUrl);
                // The local name is the 32-hex-digit MD5 of the URL's UTF-8 bytes, plus "." and
                // the extension StringUtils finds in the URL; the same URL always maps to the same
                // file in the download folder.
                String filename = okio.ByteString.encodeUtf8(accessory.fileUrl).md5().hex() + "." + ext;
                File   file     = new File(StringUtils.getDownloadPath(filename));
                if (file != null && file.exists() && file.isFile()) {
                    // An existing regular file means the attachment is already downloaded, so the
                    // finished icon is shown.
                    holder.downloadIcon.setImageResource(R.drawable.ic_attach_finish);
                } else {
                    holder.downloadIcon.setImageResource(R.drawable.ic_attach_down);
                }
            }
            // Runs after the file check; for image types (code 5) it overwrites the download icon
            // based on Fresco's caches instead of the download folder.
            bindIcon(accessory, holder);
            // The listener is rebuilt on every bind, but it reads the attachment from the
            // container's tag, so a recycled row always opens its current attachment.
            holder.container.setTag(accessory);
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof AfficheAccessory) {
                        openAccessory(v);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * 打开附件
     */
    private void openAccessory(View v) {
        // Does nothing for an attachment without a URL.
        if(!TextUtils.isEmpty(((AfficheAccessory) v.getTag()).fileUrl)){
            AfficheAccessory destfile = (AfficheAccessory) v.getTag();
            switch (StringUtils.getFileType(destfile.fileType)) {
                // Code 5 from StringUtils.getFileType is handled as an image; bindIcon uses the
                // same code for the png icon.
                case 5:
                    ArrayList<String> imgUrls = new ArrayList<>();
                    // Collects the URLs of every image attachment in list order, so the preview
                    // can page through them all; the tapped URL is passed separately so the
                    // preview can start on it.
                    for(AfficheAccessory accessory :detail.accessoryList){
                        if (StringUtils.getFileType(accessory.fileType.toLowerCase()) == 5) {
                            imgUrls.add(accessory.fileUrl);
                        }
                    }
                    Intent intent = new Intent(context, PreviewMessageImagesActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_CUR_IMAGES", destfile.fileUrl);
                    bundle.putStringArrayList("KEY_IMAGES", imgUrls);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                    ((Activity)context).overridePendingTransition(R.anim.tt_image_enter, R.anim.tt_stay);

                    break;
                default:
                    // Every non-image type is handed to the download screen as a Parcelable under
                    // the "FIlE_DETAIL" key.
                    Intent downloadIntent = new Intent(context, DownloadAttachmentActivity.class);
                    Bundle downloadBundle = new Bundle();
                    downloadBundle.putParcelable("FIlE_DETAIL",destfile);
                    downloadIntent.putExtras(downloadBundle);
                    context.startActivity(downloadIntent);
                    break;

            }
        }

    }

    /**
     * Sets the type icon from the StringUtils.getFileType code: 1, 2, 3 and 4 pick the word,
     * excel, ppt and pdf icons, 5 picks the image icon, and any other code picks the unknown icon.
     */
    private void bindIcon(AfficheAccessory accessory, AttachmentViewHolder holder) {
        Resources resources = context.getResources();
        ImageView view = holder.icon;
        switch (StringUtils.getFileType(accessory.fileType)) {
            case 1:
                view.setImageDrawable(resources.getDrawable(R.drawable.ic_annex_word));
                break;
            case 2:
                view.setImageDrawable(resources.getDrawable(R.drawable.ic_annex_excl));
                break;
            case 4:
                view.setImageDrawable(resources.getDrawable(R.drawable.ic_annex_pdf));
                break;
            case 3:
                view.setImageDrawable(resources.getDrawable(R.drawable.ic_annex_ppt));
                break;

            case 5:
                view.setImageDrawable(resources.getDrawable(R.drawable.ic_annex_png));

                String imgUrl = accessory.fileUrl;
                // An image counts as fetched if Fresco has it either in the main disk cache (keyed
                // by the raw URL string) or in the bitmap memory cache (keyed by the parsed Uri);
                // either hit shows the finished icon.
                boolean flag = !TextUtils.isEmpty(imgUrl) && Fresco.getImagePipelineFactory().getMainFileCache().hasKey(new SimpleCacheKey(imgUrl));
                boolean inMemory = !TextUtils.isEmpty(imgUrl) && Fresco.getImagePipeline().isInBitmapMemoryCache(Uri.parse(accessory.fileUrl));
                if (inMemory || flag) {
                    holder.downloadIcon.setImageResource(R.drawable.ic_to_do_finish);
                } else {
                    holder.downloadIcon.setImageResource(R.drawable.ic_attach_down);
                }
                break;
            default:
                view.setImageDrawable(resources.getDrawable(R.drawable.ic_unknow));
                break;
        }
    }


    /**
     * Holds the child views of one row; it is stored in the row's tag so recycled rows skip the
     * lookups.
     */
    public static class AttachmentViewHolder {
        LinearLayout container;
        ImageView    downloadIcon;
        ImageView    icon;
        TextView     nameView;
        View         divider;
    }
}
