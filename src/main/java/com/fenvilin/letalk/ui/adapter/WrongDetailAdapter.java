/*
 * Binds each wrong-question entry to a detail page holding its subject, update time, a horizontal
 * row of option strings and two ListViews of images. For each entry, the image URLs and the video
 * URLs each get an ImageAdapter that is filled asynchronously. loadImages asks Glide for every URL
 * and wraps each finished or failed load in a PreviewImage keyed by the resizeUrl form of that
 * URL. After each arrival, fitListViewHeight stretches the ListView to the total height of its
 * rows. Both adapters share one combined URL list, images then videos, which a tapped image hands
 * to the preview screen.
 */
package com.fenvilin.letalk.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.wrongtopic.WrongInfo;
import com.fenvilin.letalk.http.entity.wrongtopic.WrongListInfo;
import com.fenvilin.letalk.http.entity.wrongtopic.WrongResVoInfo;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.widget.HorizontalRecycleView;
import com.fenvilin.letalk.utils.DateHelper;
import com.fenvilin.libs.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * Description:错题详情列表适配器
 */
public class WrongDetailAdapter extends RecyclerView.Adapter<WrongDetailAdapter.WrongDetailViewHolder> {
    /**
     * getItems returns this same list, so changes a caller makes to it show only after the next
     * notify.
     */
    private List<WrongListInfo> items = new ArrayList<>();
    private Context context;
    private long dataId;


    public WrongDetailAdapter(Context context, long dataId) {
        this.context = context;
        this.dataId = dataId;
    }

    public List<WrongListInfo> getItems() {
        return items;
    }

    /**
     * Empties the list without notifying, so the caller must follow it with a call that notifies,
     * such as a non-empty addItems.
     */
    public void clear() {
        items.clear();
    }

    /**
     * removeAll uses equals on WrongListInfo, so only entries equal to the ones passed are
     * dropped.
     */
    public void removeItems(List<WrongListInfo> deletes) {
        if(deletes==null|| deletes.size()==0){
            return;
        }
        items.removeAll(deletes);
        notifyDataSetChanged();
    }

    /**
     * Appends, in order, only entries not already present by equals; a batch that adds nothing
     * still redraws as long as the list is non-empty.
     */
    public void addItems(List<WrongListInfo> infos) {
        if (infos == null || infos.size() == 0) {
            return;
        }
       for (WrongListInfo info : infos) {
            if (!items.contains(info))
                items.add(info);
        }

        if (items.size() > 0)
            notifyDataSetChanged();
    }

    @NonNull
    @Override
    public WrongDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_wrong_detail_pager, parent, false);
        return new WrongDetailViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull WrongDetailViewHolder holder, int position) {
        // modifiedOn is converted with Long.valueOf and shown in year/month/day hour:minute form.
        holder.updateTimeText.setText(DateHelper.formatTimestamp(Long.valueOf(items.get(position).getInfo().modifiedOn), "yyyy/MM/dd HH:mm"));
        WrongResVoInfo wrongResVoInfo = items.get(position).getResVo();
        WrongInfo wrongInfo = items.get(position).getInfo();
        bindTitle(holder.subjectText, wrongInfo);
        // Image URLs come first, then video URLs; the same list goes to both image adapters, so a
        // preview opened from either section covers all of them.
        ArrayList<String> allUrls = new ArrayList<>();
        if (wrongResVoInfo != null) {
            allUrls.addAll(wrongResVoInfo.getImageUrls());
            allUrls.addAll(wrongResVoInfo.getVideoUrls());
            List<String> options = wrongResVoInfo.getOptions();
            KeyPointAdapter keyPointAdapter = new KeyPointAdapter(context, options);
            holder.keyPointList.setAdapter(keyPointAdapter);
            //添加listview的图片加载
            ImageAdapter imageAdapter = new ImageAdapter(wrongResVoInfo.getImageUrls(), allUrls);
            holder.questionImages.setAdapter(imageAdapter);
            loadImages(wrongResVoInfo.getImageUrls(), imageAdapter, holder.questionImages);
            // The second ListView shows the video URLs as images; with none, it is hidden and the
            // empty text is shown instead.
            if (wrongResVoInfo.getVideoUrls().size() > 0) {
                holder.answerImages.setVisibility(View.VISIBLE);
                holder.answerEmptyText.setVisibility(View.GONE);
                ImageAdapter answerImageAdapter = new ImageAdapter(wrongResVoInfo.getVideoUrls(), allUrls);
                holder.answerImages.setAdapter(answerImageAdapter);
                loadImages(wrongResVoInfo.getVideoUrls(), answerImageAdapter, holder.answerImages);
            } else {
                holder.answerEmptyText.setVisibility(View.VISIBLE);
                holder.answerImages.setVisibility(View.GONE);
            }
        } else {
            // Without resource data, both ListViews get empty adapters, so a recycled page drops
            // the images of the entry it showed before.
            holder.keyPointList.setAdapter(null);
            holder.questionImages.setAdapter(new ImageAdapter(null, allUrls));
            holder.answerImages.setAdapter(new ImageAdapter(null, allUrls));
            holder.answerEmptyText.setVisibility(View.VISIBLE);
            holder.answerImages.setVisibility(View.GONE);
        }
    }

    private void bindTitle(TextView outputText, WrongInfo wrongInfo) {
        outputText.setVisibility(View.GONE);
        // A null info or a subjectId of -1 hides the title; anything else shows subjectName.
        if (wrongInfo == null ||wrongInfo.subjectId==-1) {
            outputText.setVisibility(View.GONE);
        } else {
            outputText.setVisibility(View.VISIBLE);
            outputText.setText(wrongInfo.subjectName);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ImageAdapter extends BaseAdapter {
        /**
         * Starts empty and grows as addImage receives loaded bitmaps, so rows appear in the order
         * loads finish rather than in URL order.
         */
        private ArrayList<PreviewImage> images = new ArrayList<>();
        private List<String> urls = new ArrayList<>();
        private ArrayList<String> allUrls = new ArrayList<>();  //所有的图片列表

        public ImageAdapter(List<String> urls, ArrayList<String> allUrls) {
            // When urls is null or empty, allUrls is not copied either.
            if (urls != null && urls.size() != 0) {
                this.urls.addAll(urls);
                this.allUrls.addAll(allUrls);
            }
        }

        /**
         * Matches on url: a second bitmap for a URL already present replaces the old one instead
         * of adding a row, and every non-null call redraws.
         */
        public void addImage(PreviewImage image) {
            if (image == null) {
                return;
            }
            boolean contain = false;
            if (images.size() > 0) {
                for (PreviewImage old : images) {
                    if (old.url.equals(image.url)) {
                        contain = true;
                        old.bitmap = image.bitmap;
                        break;
                    }
                }
            }
            if (!contain) {
                images.add(image);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_wrong_img_list_layout, null, false);
                holder = new ImageViewHolder();
                holder.imageView = convertView.findViewById(R.id.wrong_img);
                convertView.setTag(holder);
            } else {
                holder = (ImageViewHolder) convertView.getTag();
            }
            PreviewImage previewImage = images.get(position);
            // Opens the preview at this row's url, which is the resizeUrl form, together with the
            // shared list of unchanged URLs.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Debugger.d("VpRecycleAdapter", "mImageUrls:" + allUrls.size());
                    ChatUiHelper.openPreviewWrongImg(context, previewImage.url, allUrls);
                }
            });

            // Fits the bitmap to screen width minus 20 dp, keeping the aspect ratio and never
            // enlarging: on a 1080 px screen at density 3 the limit is 1020, so a 2040x1000 bitmap
            // gets 1020x500 while an 800x400 one stays 800x400.
            int width = previewImage.bitmap.getWidth();
            int height = previewImage.bitmap.getHeight();
            //计算出图片在listview显示所要拉伸的大小
            int scaleWidth = DensityUtils.getScreenWidth(context) - DensityUtils.dip2px(context, 20.0F);
            float ration = (float) width / height;
            if (width > scaleWidth) {
                width = scaleWidth;
            }
            height = (int) (width / ration);
            // The image view's layout params must be FrameLayout params, which the row layout's
            // parent view provides.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.imageView.getLayoutParams();
            params.width = width;
            params.height = height;
            holder.imageView.setImageBitmap(previewImage.bitmap);
            return convertView;
        }
    }

    class PreviewImage {
        String url;
        Bitmap bitmap;

        public PreviewImage(String url, Bitmap bitmap) {
            this.url = url;
            this.bitmap = bitmap;
        }
    }

    /**
     * Starts one Glide bitmap load per URL; each callback, on success or on failure with the
     * ic_wrong_img_default bitmap, adds a row and re-measures the ListView, so the list grows one
     * image at a time.
     */
    private void loadImages(List<String> urls, ImageAdapter imageAdapter, ListView listView) {
        if (urls == null || urls.size() == 0) {
            return;
        }
        for (String mUrl : urls) {
            // The resized form serves only as the PreviewImage key and preview target; Glide
            // itself loads the unchanged URL.
            String finalUrl = resizeUrl(mUrl);
            SimpleTarget target = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    imageAdapter.addImage(new PreviewImage(finalUrl, resource));
                    fitListViewHeight(listView);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable placeholder) {
                    super.onLoadFailed(placeholder);
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_wrong_img_default);
                    imageAdapter.addImage(new PreviewImage(finalUrl, bitmapDrawable.getBitmap()));
                    fitListViewHeight(listView);
                }
            };
            Glide.with(context).asBitmap().load(mUrl).into(target);
        }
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
        // Width is screen width minus 10 dp and height is that width over 1.6, truncated: 1080 px
        // at density 3 gives 1050 and 656, so the segment is /resize_1050x656.
        int scaleWidth = DensityUtils.getScreenWidth(context) - DensityUtils.dip2px(context, 10.0F);
        String qiniuResizeBlob = "/resize_" + scaleWidth + "x" + (int) (scaleWidth  / 1.6);

        Uri uri = Uri.parse(imageUrl);
        String path = uri.getEncodedPath();
        String authority = uri.getEncodedAuthority();
        // start is the index just past the authority, searched after the first "//", or 0 with no
        // authority; for authority host and path /a/b.jpg, the result reads
        // host/resize_1050x656/a/b.jpg after the scheme.
        int start = authority == null ? 0 : imageUrl.indexOf(authority, imageUrl.indexOf("//") + 2) + authority.length();
        // The insertion point is the first occurrence of the path text after the authority.
        int index = TextUtils.isEmpty(path) ? start : imageUrl.indexOf(path, start);

        StringBuffer buffer = new StringBuffer(imageUrl);
        buffer.insert(index, qiniuResizeBlob);
        url = buffer.toString();
        return url;
    }

    /**
     * Makes the ListView as tall as all its rows so it needs no scrolling of its own inside the
     * page: each row is built fresh through the adapter, measured unconstrained, and summed, plus
     * one divider per gap; three 500 px rows with 2 px dividers give 1504 px.
     */
    private void fitListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        int mHeight = 0;
        for (int i = 0, len = adapter.getCount(); i < len; i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);  // 计算子项View 的宽高
            mHeight += listItem.getMeasuredHeight();  // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = mHeight + (listView.getDividerHeight() * (listView.getCount() - 1));
        listView.setLayoutParams(params);
    }

    private class ImageViewHolder {
        private ImageView imageView;
    }

    /**
     * The key-point list is set to scroll horizontally once per holder, so each bind only swaps
     * its adapter.
     */
    public class WrongDetailViewHolder extends RecyclerView.ViewHolder {
        private HorizontalRecycleView keyPointList;
        private ListView questionImages;
        private ListView answerImages;
        private TextView updateTimeText;
        private TextView answerEmptyText;
        private TextView subjectText;

        private WrongDetailViewHolder(View itemView) {
            super(itemView);
            keyPointList = itemView.findViewById(R.id.key_point);
            questionImages = itemView.findViewById(R.id.question_list_img);
            answerImages = itemView.findViewById(R.id.answer_list_img);
            updateTimeText = itemView.findViewById(R.id.wr_update_time_text);
            answerEmptyText = itemView.findViewById(R.id.answer_empty_text);
            subjectText = itemView.findViewById(R.id.wrong_subject_text);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            keyPointList.setLayoutManager(linearLayoutManager);
        }
    }

}
