/*
 * Feeds the wrong-question collection's ListView, one row per entry, showing its update time, its
 * subject name cut to three characters, its first option string and a rounded thumbnail of its
 * first image. setChoiceMode turns on a per-row tag that reflects whether the entry is in the
 * chosen list. toggleChosen flips one entry and posts a WrongTopicEvent on the default EventBus,
 * while selectAll and clearChosen set the whole chosen list at once. removeItems matches entries
 * by wrongId. Thumbnails are loaded through Glide from a URL that resizeUrl rewrites by inserting
 * a resize segment before the path.
 */
package com.fenvilin.letalk.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.meltavel.log.watcher.Debugger;
import com.sina.weibo.sdk.utils.UIUtils;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.wrongtopic.WrongListInfo;
import com.fenvilin.letalk.imservice.event.WrongTopicEvent;
import com.fenvilin.letalk.ui.widget.OvalImageView;
import com.fenvilin.letalk.utils.DateHelper;
import com.fenvilin.libs.utils.DensityUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:错题集列表
 */
public class WrongListAdapter extends BaseAdapter {
    /**
     * Largest thumbnail bitmap width seen in any load callback so far; it only grows.
     */
    private int imageWidth;
    private Context context;
    private List<WrongListInfo> items = new ArrayList<>();
    /**
     * Compared by equals; contains checks on this list decide both each row's tag icon and what
     * toggleChosen does.
     */
    private List<WrongListInfo> chosenItems = new ArrayList<>();
    private boolean choiceMode = false;

    public WrongListAdapter(Context context) {
        this.context = context;
    }

    /**
     * With clearBefore true, the chosen list is emptied too; a null or empty list just redraws
     * what is already there.
     */
    public void setItems(List<WrongListInfo> wrongList, boolean clearBefore) {
        if (clearBefore && items.size() > 0) {
            clearAll();
        }
        if (wrongList != null && wrongList.size() > 0) {
            items.addAll(wrongList);
        }
        notifyDataSetChanged();
    }

    public List<WrongListInfo> getChosenItems() {
        return chosenItems;
    }

    public void clearChosen() {
        chosenItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Does not redraw; setItems calls it and then notifies.
     */
    public void clearAll() {
        items.clear();
        chosenItems.clear();
    }

    public void selectAll() {
        chosenItems.clear();
        if (items.size() > 0) {
            chosenItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Each deleted entry is compared by wrongId with every current entry, so an id passed once
     * removes every current entry carrying it, even one that is a different object.
     */
    public void removeItems(List<WrongListInfo> deletes) {
        if (deletes == null || deletes.size() == 0) {
            return;
        }
        List<WrongListInfo> deleteData = new ArrayList<>();
        for (WrongListInfo wrong : deletes) {
            for (WrongListInfo realData : items) {
                if (wrong.getInfo().wrongId.equals(realData.getInfo().wrongId)) {
                    deleteData.add(realData);
                }
            }
        }
        Debugger.d("WrongListAdapter", " removeData deleteData size:" + deleteData.size());
        items.removeAll(deleteData);
        notifyDataSetChanged();
    }

    public void setChoiceMode(boolean status) {
        choiceMode = status;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // A position at or past the end gives null instead of throwing.
        return position >= items.size() ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WrongListViewHolder holder;
        if (convertView == null) {
            holder = new WrongListViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_wrong_list_layout, parent, false);
            holder.timeText = convertView.findViewById(R.id.time_tag);
            holder.chooseTagImage = convertView.findViewById(R.id.img_choose_tag);
            holder.thumbImage = convertView.findViewById(R.id.wrong_img);
            holder.understandText = convertView.findViewById(R.id.wrong_understand);
            holder.subjectNameText = convertView.findViewById(R.id.tv_subject_name);
            convertView.setTag(holder);
        } else {
            holder = (WrongListViewHolder) convertView.getTag();
        }
        WrongListInfo wrongListInfo = items.get(position);
        String dateString = DateHelper.formatTimestamp(Long.valueOf(wrongListInfo.getInfo().modifiedOn), "yyyy/MM/dd HH:mm");
        holder.timeText.setText(dateString);
        if (choiceMode) {
            holder.chooseTagImage.setVisibility(View.VISIBLE);
            if (chosenItems.contains(wrongListInfo)) {
                holder.chooseTagImage.setImageResource(R.drawable.ic_choose_tag);
            } else {
                holder.chooseTagImage.setImageResource(R.drawable.ic_choose_no_tag);
            }
        } else {
            holder.chooseTagImage.setVisibility(View.GONE);
        }
        String subjectName = wrongListInfo.getInfo().subjectName;
        // Names longer than three characters are cut: a five-character name becomes its first
        // three characters followed by "...".
        if (subjectName.length() > 3) {
            subjectName = subjectName.substring(0, 3) + "...";
        }
        holder.subjectNameText.setText(subjectName);
        List<String> urls = wrongListInfo.getResVo().getImageUrls();
        List<String> options = wrongListInfo.getResVo().getOptions();
        String destination = "";
        // With no image URL, destination stays empty and resizeUrl returns it unchanged, so Glide
        // is given an empty Uri.
        if (urls == null || urls.size() == 0) {
            destination = "";
        } else {
            destination = urls.get(0);
        }
        // Corners are rounded by 5 dp; override with a single size asks Glide for a square target
        // whose sides are each screen width minus 10 dp.
        RoundedCorners corners = new RoundedCorners(UIUtils.dip2px(5, context));
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.transform(corners);
        requestOptions.override(DensityUtils.getScreenWidth(context) - DensityUtils.dip2px(context, 10.0F));
        String detailUrl = resizeUrl(destination);
        // A final copy lets the anonymous listener reach this row's thumbnail view.
        WrongListViewHolder finalHolder = holder;
        Glide.with(context).asBitmap().load(Uri.parse(detailUrl))
                .apply(requestOptions).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                // Returning false lets Glide handle the failure on its target as usual.
                Debugger.d("WrongListAdapter", "onLoadFailed GlideException:" + e + ":message:" + e.getMessage());
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                int drawWidth = resource.getWidth();
                int drawHeight = resource.getHeight();
                if (imageWidth < drawWidth) {
                    imageWidth = drawWidth;
                }
                float realRatio = (float) drawWidth / (float) imageWidth;
                // For a bitmap with both sides positive, returning true tells Glide the listener
                // handled it, and the bitmap reaches thumbImage through the main-thread subscriber
                // below; a bitmap with a zero side returns false, and Glide sets it itself.
                if (drawWidth > 0 && drawHeight > 0) {
                    // deliver the bitmap to the thumbnail on the main thread
                    io.reactivex.Flowable.create(new io.reactivex.FlowableOnSubscribe<Bitmap>() {
                        @Override
                        public void subscribe(io.reactivex.FlowableEmitter<Bitmap> e) throws Exception {
                            e.onNext(resource);
                            e.onComplete();
                        }
                    }, io.reactivex.BackpressureStrategy.BUFFER)
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new org.reactivestreams.Subscriber<Bitmap>() {
                                @Override
                                public void onSubscribe(org.reactivestreams.Subscription s) {
                                    // Requests without limit; the source emits one bitmap and then
                                    // completes.
                                    s.request(Long.MAX_VALUE);
                                }

                                @Override
                                public void onNext(Bitmap bitmap) {
                                    setThumbBitmap(bitmap);
                                }

                                public void setThumbBitmap(Bitmap bitmap) {
                                    finalHolder.thumbImage.setImageBitmap(bitmap);
                                }

                                @Override
                                public void onError(Throwable t) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                    return true;
                }
                return false;
            }
        }).into(holder.thumbImage);
        // Shows the first option string, or nothing when there is none.
        holder.understandText.setText(options == null || options.size() == 0 ? "" : options.get(0));
        return convertView;
    }

    /**
     * 裁剪大图 获取适合显示大小的blob
     * 格式为：xxx/resize_[width]x[height]
     */
    private String resizeUrl(String imageUrl) {
        String url = "";
        if (TextUtils.isEmpty(imageUrl)) {
            return url;
        }
        // Same rewrite as WrongDetailAdapter.resizeUrl: /resize_WxH, with W the screen width minus
        // 10 dp and H equal to W/1.6 truncated, goes in at the start of the path, right after the
        // authority.
        int scaleWidth = DensityUtils.getScreenWidth(context) - DensityUtils.dip2px(context, 10.0F);
        String qiniuResizeBlob = "/resize_" + scaleWidth + "x" + (int) (scaleWidth  / 1.6);

        Uri uri = Uri.parse(imageUrl);
        String path = uri.getEncodedPath();
        String authority = uri.getEncodedAuthority();
        int start = authority == null ? 0 : imageUrl.indexOf(authority, imageUrl.indexOf("//") + 2) + authority.length();
        int index = TextUtils.isEmpty(path) ? start : imageUrl.indexOf(path, start);

        StringBuffer buffer = new StringBuffer(imageUrl);
        buffer.insert(index, qiniuResizeBlob);
        url = buffer.toString();
        return url;
    }

    /**
     * Null is ignored; each call flips membership, redraws so the tag icon updates, and posts
     * EVENT_CHOOSE_DELETE; selectAll and clearChosen post nothing.
     */
    public void toggleChosen(WrongListInfo info) {
        if (info != null) {
            if (!chosenItems.contains(info)) {
                chosenItems.add(info);
            } else {
                chosenItems.remove(info);
            }
            notifyDataSetChanged();
            EventBus.getDefault().post(new WrongTopicEvent(WrongTopicEvent.WrongTopicAction.EVENT_CHOOSE_DELETE));
        }
    }

    private class WrongListViewHolder {
        private TextView timeText;
        private ImageView chooseTagImage;
        private OvalImageView thumbImage;
        private TextView understandText;
        private TextView subjectNameText;
    }
}
