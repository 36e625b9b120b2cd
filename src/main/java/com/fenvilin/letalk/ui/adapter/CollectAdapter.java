/*
 * Supplies the rows of a list of saved items, choosing one of three row layouts (plain text,
 * image, or a titled card) from each entity's numeric type. getView classifies a position with
 * getItemViewType and passes it to one of three builder methods. Each builder inflates or reuses
 * its layout, fills the shared name and time views, and then calls a bind method for the
 * type-specific views. As the list's item-click and long-click callback, the adapter forwards the
 * tapped entity with its computed category to a CollectClickListener. setEntities replaces the
 * list, addEntities and removeEntity change it, and each of these refreshes the view.
 */
package com.fenvilin.letalk.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.collect.AnnexCollect;
import com.fenvilin.letalk.http.entity.collect.AtCollect;
import com.fenvilin.letalk.http.entity.collect.AudioCollect;
import com.fenvilin.letalk.http.entity.collect.BaseCollect;
import com.fenvilin.letalk.http.entity.collect.HtmCollect;
import com.fenvilin.letalk.http.entity.collect.ImageCollect;
import com.fenvilin.letalk.http.entity.collect.NoticeCollect;
import com.fenvilin.letalk.http.entity.collect.VideoCollect;
import com.fenvilin.letalk.http.entity.message.NoticeEntity;
import com.fenvilin.letalk.http.entity.setting.AnnexEntity;
import com.fenvilin.letalk.http.entity.setting.CollectEntity;
import com.fenvilin.letalk.utils.FileUtils2;
import com.fenvilin.letalk.utils.FrescoUtils;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.letalk.utils.TimeFormatUtils;
import com.fenvilin.letalk.imservice.manager.IMContactManager;
import com.fenvilin.letalk.utils.UserNameUtils;
import com.fenvilin.libs.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class CollectAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{

    /**
     * Row categories returned by getItemViewType. They run from 0 to 8 with no gaps, which is why
     * getViewTypeCount returns 9.
     */
    private static final int COLLECT_TYPE_UNKNOWN = 0;
    private static final int COLLECT_TYPE_TEXT    = 1;
    private static final int COLLECT_TYPE_AT      = 2;
    private static final int COLLECT_TYPE_IMAGE   = 3;
    private static final int COLLECT_TYPE_AUDIO   = 4;
    private static final int COLLECT_TYPE_VIDEO   = 5;
    private static final int COLLECT_TYPE_NOTICE  = 6;
    private static final int COLLECT_TYPE_ANNEX   = 7;
    private static final int COLLECT_TYPE_HTM     = 8;

    private Context       context;
    private LayoutInflater  inflater;

    /**
     * Starts as an empty list owned by the adapter. After setEntities it is the caller's own list
     * instance.
     */
    private List<CollectEntity> entities = new ArrayList<>();
    private CollectClickListener listener;
    /**
     * Read once at construction in pixels; limitTextWidth subtracts from it to cap the sender name
     * width.
     */
    private int screenWidth;

    public interface CollectClickListener {
        void onEntityClick(CollectEntity entity, int type);
        void onEntityLongClick(CollectEntity entity, int type);
    }

    public CollectAdapter(Context context) {
        this.context        = context;
        this.inflater       = LayoutInflater.from(context);
        this.screenWidth = DensityUtils.getScreenWidth(context);
    }

    @Override
    public int getCount() {
        // entities can be null only after setEntities(null).
        return entities == null ? 0 : entities.size();
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        CollectEntity e = entities.get(position);

        // Content that is empty or only whitespace makes the row unknown before the type code is
        // examined. For example, type 24 with content "  " yields COLLECT_TYPE_UNKNOWN, not
        // COLLECT_TYPE_AT.
        if (e == null || TextUtils.isEmpty(e.content.trim())) {
            return COLLECT_TYPE_UNKNOWN;
        }

        // Several server type codes share one category: 2 and 18 are audio, 6 and 112 are video,
        // and 1, 17 and 114 are text or image depending on the marker check.
        switch (e.type) {
            case 1:
            case 17:
            case 114:
                // 被标记包裹的文本按图片显示
                if (e.content.startsWith("&$#@~^@[{:") &&
                        e.content.endsWith(":}]&$~@#@")) {
                    type = COLLECT_TYPE_IMAGE;
                } else {
                    type = COLLECT_TYPE_TEXT;
                }
                break;
            case 2:
            case 18:
                type = COLLECT_TYPE_AUDIO;
                break;
            case 4:
            case 27:
                type = COLLECT_TYPE_NOTICE;
                break;
            case 5:
            case 28:
                type = COLLECT_TYPE_ANNEX;
                break;
            case 6:
            case 112:
                type = COLLECT_TYPE_VIDEO;
                break;
            case 24:
                type = COLLECT_TYPE_AT;
                break;
            case 10001:
                type = COLLECT_TYPE_HTM;
                break;
            default:
                type = COLLECT_TYPE_UNKNOWN;
                break;
        }

        return type;
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires every getItemViewType result to lie in [0, count). The largest
        // category is 8, so the count is 9.
        return 9;
    }

    @Override
    public Object getItem(int position) {
        // Past the end this returns null instead of throwing. A negative position still reaches
        // List.get.
        return entities == null || position >= entities.size() ? null : entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;

        // ListView recycles views per view type, so convertView always comes from a row of the
        // same category. This is what lets each builder cast the tag to its own holder class
        // without checking.
        int type = getItemViewType(position);

        // Mapping: TEXT and AT use the text layout, IMAGE and VIDEO use the image layout, and
        // AUDIO, NOTICE, ANNEX, HTM and UNKNOWN all use the card layout.
        switch (type) {
            case COLLECT_TYPE_TEXT:
                v = getTextItemView(position, convertView, parent);
                break;
            case COLLECT_TYPE_IMAGE:
                v = getImageItemView(position, convertView, parent);
                break;
            case COLLECT_TYPE_AUDIO:
                v = getHtmItemView(position, convertView, parent);
                break;
            case COLLECT_TYPE_VIDEO:
                v = getImageItemView(position, convertView, parent);
                break;
            case COLLECT_TYPE_NOTICE:
                v = getHtmItemView(position, convertView, parent);
                break;
            case COLLECT_TYPE_AT:
                v = getTextItemView(position, convertView, parent);
                break;
            case COLLECT_TYPE_ANNEX:
                v = getHtmItemView(position, convertView, parent);
                break;
            case COLLECT_TYPE_HTM:
                v = getHtmItemView(position, convertView, parent);
                break;
            case COLLECT_TYPE_UNKNOWN:
            default:
                v = getHtmItemView(position, convertView, parent);
                break;
        }

        return v;
    }

    private void limitTextWidth(BaseViewHolder holder){
        //设置最大宽度
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.timeView.measure(w,h);
        int timeViewWidth = holder.timeView.getMeasuredWidth();
        // Leaves room for the time view plus 80dp (2 * 20 * 2). Example: a 1080px screen at
        // density 3 and a 150px time view give 1080 - 150 - 240 = 690px.
        int maxWitdh = screenWidth - timeViewWidth - DensityUtils.dip2px(context,(2 * 20f * 2f));
        holder.nameView.setMaxWidth(maxWitdh);
    }



    private View getTextItemView(int i, View v, ViewGroup parent) {
        TextViewHolder holder;

        if (v == null) {
            // Passing parent with attachToRoot false keeps the layout's root params without adding
            // the row to the list.
            v = inflater.inflate(R.layout.item_collect_text, parent, false);

            holder = new TextViewHolder();
            holder.content  = (TextView) v.findViewById(R.id.tv_content);
            holder.nameView     = (TextView) v.findViewById(R.id.tv_name);
            holder.timeView = (TextView) v.findViewById(R.id.tv_time);
            v.setTag(holder);
        } else {
            holder = (TextViewHolder) v.getTag();
        }

        CollectEntity entity = entities.get(i);

        // The name row is hidden whenever fromName is empty, even if the contact cache has a name
        // for fromId. When shown, getEntityTitle prefers the cached name.
        if (TextUtils.isEmpty(entity.fromName)) {
            holder.nameView.setVisibility(View.GONE);
        } else {
            holder.nameView.setText(getEntityTitle(entity));
            holder.nameView.setVisibility(View.VISIBLE);
        }

        String time = TimeFormatUtils.formatListTime(entity.timestamp);
        holder.timeView.setText(time);

        // The category is computed again here to pick the binder. Only TEXT and AT reach this
        // builder.
        switch (getItemViewType(i)) {
            case COLLECT_TYPE_TEXT:
                bindTextItem(entity, holder);
                break;
            case COLLECT_TYPE_AT:
                bindAtItem(entity, holder);
                break;
        }

        limitTextWidth(holder);
        return v;
    }


    private View getImageItemView(int i, View v, ViewGroup parent) {
        ImageViewHolder holder;

        if (v == null) {
            v = inflater.inflate(R.layout.item_collect_image, parent, false);
            holder = new ImageViewHolder();
            holder.image    = (SimpleDraweeView) v.findViewById(R.id.sdv);
            holder.playIcon = (ImageView) v.findViewById(R.id.iv_play);
            holder.nameView     = (TextView) v.findViewById(R.id.tv_name);
            holder.timeView = (TextView) v.findViewById(R.id.tv_time);

            v.setTag(holder);
        } else {
            holder = (ImageViewHolder) v.getTag();
        }


        CollectEntity entity = entities.get(i);

        if (TextUtils.isEmpty(entity.fromName)) {
            holder.nameView.setVisibility(View.GONE);
        } else {
            holder.nameView.setText(getEntityTitle(entity));
            holder.nameView.setVisibility(View.VISIBLE);
        }

        String time = TimeFormatUtils.formatListTime(entity.timestamp);
        holder.timeView.setText(time);

        // Image and video rows differ only in the image source and play-icon visibility. Both
        // binders set the icon explicitly, because a recycled row keeps its previous visibility.
        switch (getItemViewType(i)) {
            case COLLECT_TYPE_IMAGE:
                bindImageItem(entity, holder);
                break;
            case COLLECT_TYPE_VIDEO:
                bindVideoItem(entity, holder);
                break;
        }

        limitTextWidth(holder);
        return v;
    }


    private View getHtmItemView(int i, View v, ViewGroup parent) {
        HtmViewHolder holder;
        if (v == null) {
            v = inflater.inflate(R.layout.item_collect_htm, parent, false);
            holder = new HtmViewHolder();
            holder.image    = (SimpleDraweeView) v.findViewById(R.id.sdv);
            holder.title    = (TextView) v.findViewById(R.id.tv_title);
            holder.content  = (TextView) v.findViewById(R.id.tv_content);
            holder.nameView     = (TextView) v.findViewById(R.id.tv_name);
            holder.timeView = (TextView) v.findViewById(R.id.tv_time);
            v.setTag(holder);
        } else {
            holder = (HtmViewHolder) v.getTag();
        }

        CollectEntity entity = entities.get(i);

        if (TextUtils.isEmpty(entity.fromName)) {
            holder.nameView.setVisibility(View.GONE);
        } else {
            holder.nameView.setText(getEntityTitle(entity));
            holder.nameView.setVisibility(View.VISIBLE);
        }

        String time = TimeFormatUtils.formatListTime(entity.timestamp);
        holder.timeView.setText(time);

        // AUDIO, NOTICE, ANNEX, HTM and UNKNOWN share this layout. Of their binders, only
        // bindAnnexItem shows the content line; the others hide it.
        switch (getItemViewType(i)) {
            case COLLECT_TYPE_NOTICE:
                bindNoticeItem(entity, holder);
                break;
            case COLLECT_TYPE_AUDIO:
                bindAudioItem(entity, holder);
                break;
            case COLLECT_TYPE_ANNEX:
                bindAnnexItem(entity, holder);
                break;
            case COLLECT_TYPE_HTM:
                bindHtmItem(entity, holder);
                break;
            case COLLECT_TYPE_UNKNOWN:
                bindUnknownItem(entity, holder);
                break;
        }
        limitTextWidth(holder);
        return v;
    }


// ------------------------------ bind entity ------------------------------


    private void bindTextItem(CollectEntity entity, TextViewHolder holder) {
        holder.content.setText(entity.content);
    }

    private void bindAtItem(CollectEntity entity, TextViewHolder holder) {
        BaseCollect base = entity.collect;

        if (base != null) {
            // Entities of type 24 are expected to carry an AtCollect, since the cast is unchecked.
            // The text is left as it was when atContent is null.
            AtCollect at = (AtCollect) base;

            if (at.atContent != null) {
                holder.content.setText(at.atContent.message);
            }
        }
    }

    private void bindImageItem(CollectEntity entity, ImageViewHolder holder) {
        // The cast assumes that image-category entities carry an ImageCollect.
        ImageCollect collect = (ImageCollect) entity.collect;

        holder.image.setImageURI(collect.imageUrl);
        holder.playIcon.setVisibility(View.GONE);
    }

    private void bindVideoItem(CollectEntity entity, ImageViewHolder holder) {
        VideoCollect collect = (VideoCollect) entity.collect;

        if (collect != null && collect.video != null) {
            holder.image.setImageURI(collect.video.imageUrl);
        }

        holder.playIcon.setVisibility(View.VISIBLE);
    }

    private void bindAudioItem(CollectEntity entity, HtmViewHolder holder) {
        AudioCollect collect = (AudioCollect) entity.collect;

        if (collect != null) {
            // For audio the title line shows the formatted duration rather than a name, next to a
            // fixed audio icon.
            holder.title.setText(TimeFormatUtils.formatDuration(collect.duration));
            holder.image.setImageResource(R.drawable.ic_collect_audio);
            holder.content.setVisibility(View.GONE);
        }
    }
    private void bindAnnexItem(CollectEntity entity, HtmViewHolder holder) {
        AnnexCollect annexCollect = (AnnexCollect) entity.collect;

        if (annexCollect != null && annexCollect.annex != null) {
            AnnexEntity annex = annexCollect.annex;
            holder.title.setText(annex.name);
            // fileType values 1 to 4 choose the Word, Excel, PowerPoint and PDF icons. Any other
            // value gets the generic unknown icon.
            switch (annex.fileType){
                case 1:
                    holder.image.setImageResource(R.drawable.ic_annex_word);
                    break;
                case 2:
                    holder.image.setImageResource(R.drawable.ic_annex_excl);
                    break;
                case 3:
                    holder.image.setImageResource(R.drawable.ic_annex_ppt);
                    break;
                case 4:
                    holder.image.setImageResource(R.drawable.ic_annex_pdf);
                    break;
                default:
                    holder.image.setImageResource(R.drawable.ic_unknow);
                    break;
            }

            // The second line shows the formatted size and is made visible explicitly, since other
            // card binders hide this view.
            holder.content.setText(FileUtils2.formatFileSize(annex.size));
            holder.content.setVisibility(View.VISIBLE);
        }
    }

    private void bindNoticeItem(CollectEntity entity, HtmViewHolder holder) {
        NoticeCollect collect = (NoticeCollect) entity.collect;

        if (collect != null && collect.notice != null) {
            NoticeEntity notice = collect.notice;
            StringBuilder sb = new StringBuilder();
            // Prefixes the title with the announcement scope for notice types 1 to 6 (platform,
            // school, classroom, class, grade, course). Any other type shows the bare title.
            // Example: type 2 with title "T" becomes the school label followed by "T".
            switch (notice.type){
                case 1:
                    sb.append(context.getString(R.string.announcement_platform));
                    break;
                case 2:
                    sb.append(context.getString(R.string.announcement_school));
                    break;
                case 3:
                    sb.append(context.getString(R.string.announcement_classroom));
                    break;
                case 4:
                    sb.append(context.getString(R.string.announcement_class));
                    break;
                case 5:
                    sb.append(context.getString(R.string.announcement_grade));
                    break;
                case 6:
                    sb.append(context.getString(R.string.announcement_course));
                    break;
            }
            sb.append(notice.title);
            holder.title.setText(sb);
            holder.image.setImageResource(R.drawable.ic_collect_noitce);
            holder.content.setVisibility(View.GONE);
        }
    }

    private void bindHtmItem(CollectEntity entity, HtmViewHolder holder) {
        HtmCollect collect = (HtmCollect) entity.collect;

        if (collect != null) {
            holder.title.setText(collect.title);
            // Loads collect.imageUrl into the card, with ic_collect_h5 passed as the drawable
            // resource for the helper.
            FrescoUtils.setImageSimple(context, holder.image, collect.imageUrl, R.drawable.ic_collect_h5);
            holder.content.setVisibility(View.GONE);
        }
    }

    private void bindUnknownItem(CollectEntity entity, HtmViewHolder holder) {
        // Used for category 0, which also covers rows with blank content. The entity's fields are
        // ignored.
        holder.image.setImageResource(R.drawable.ic_collect_unknown);
        holder.title.setText(StringUtils.getString(R.string.common_can_not_recognize));
        holder.content.setVisibility(View.GONE);
    }


    // ------------------------------ outer method ------------------------------

    /**
     * 设置数据
     */
    public void setEntities(List<CollectEntity> list) {
        // The previously held list is emptied unless it is the same instance, then the caller's
        // list is held directly. From then on, addEntities and removeEntity change the caller's list.
        if (entities != list) {
            entities.clear();
        }
        entities = list;
        notifyDataSetChanged();
    }

    /**
     * 设置监听器
     */
    public void setListener(CollectClickListener l) {
        listener = l;
    }

    /**
     * 添加条目
     */
    public void addEntities(List<CollectEntity> list) {
        // Appends to whichever list is currently held. After setEntities, that is the caller's
        // instance.
        entities.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 删除条目
     */
    public void removeEntity(CollectEntity entity) {
        // contains and remove both match by equals, and only the first equal element is removed.
        // Nothing is refreshed if no element matches.
        if (entities.contains(entity)) {
            entities.remove(entity);
            notifyDataSetChanged();
        }
    }

    private String getEntityTitle(CollectEntity entity) {
        if (entity == null) {
            return "";
        }

        // Prefers the display name of the contact cached under fromId. It falls back to fromName
        // when that name is empty, e.g. when the user is not in the cache.
        String name = UserNameUtils.getDisplayName(IMContactManager.getInstance().getCachedUser(entity.fromId));
        if (TextUtils.isEmpty(name)) {
            name = entity.fromName;
        }
        return name;
    }

    // ------------------------------ view holder -------------------------------

    public class BaseViewHolder {
        public TextView nameView;
        public TextView timeView;
    }

    public class TextViewHolder extends BaseViewHolder {
        private TextView        content;
    }

    public class ImageViewHolder extends BaseViewHolder {
        private ImageView        playIcon;
        private SimpleDraweeView image;
    }

    public class HtmViewHolder extends BaseViewHolder {
        private TextView        title;
        private TextView        content;
        private SimpleDraweeView image;
    }


    // ------------------------------ item click -----------------------------


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns false for positions outside the list so the event is not consumed. For valid
        // positions it returns true even when no listener is set.
        if (position < 0 || position >= entities.size()) {
            return false;
        }

        CollectEntity entity = entities.get(position);

        if (listener != null && entity != null) {
            // The type passed on is the adapter's category (0 to 8), not the entity's raw server
            // type.
            listener.onEntityLongClick(entity, getItemViewType(position));
        }

        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores positions outside the current list, so a click never indexes past its end.
        if (position < 0 || position >= entities.size()) {
            return;
        }

        CollectEntity entity = entities.get(position);

        if (listener != null && entity != null) {
            listener.onEntityClick(entity, getItemViewType(position));
        }

    }
}
