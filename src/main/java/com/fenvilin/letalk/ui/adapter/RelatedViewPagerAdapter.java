/*
 * Pages relationship cards, showing either parent cards or child cards for one list of
 * RelationBinding items. Unlike the simpler pagers, the key object ViewPager tracks is the binding
 * itself, and a map links each binding to its view. destroyItem detaches a view and puts it in a
 * pool, which instantiateItem takes from before it inflates anything. getItemPosition returns a
 * binding's index in the current list, so updateList keeps pages whose binding is still present
 * and rebuilds the rest. Child cards carry a rebind button that reports the child to an optional
 * listener.
 */
package com.fenvilin.letalk.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltavel.log.watcher.Debugger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.relationship.RelatedChild;
import com.fenvilin.letalk.http.entity.relationship.RelatedParent;
import com.fenvilin.letalk.ui.activity.DetailPortraitActivity;
import com.fenvilin.letalk.ui.entity.relationship.RelationBinding;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.utils.FrescoUtils;
import com.fenvilin.libs.utils.DensityUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 关联者ViewPager适配器
 */
public class RelatedViewPagerAdapter extends PagerAdapter{

    private Context context;
    private List<RelationBinding> relatedList;
    private LayoutInflater inflater;
    /**
     * Views detached by destroyItem, waiting for reuse; type is fixed per adapter, so the pool
     * only holds views of one layout.
     */
    private List<View> recycledViews = new LinkedList<>();
    /**
     * Current binding-to-view links, read by isViewFromObject and destroyItem; lookups go through
     * RelationBinding's equals and hashCode.
     */
    private Map<RelationBinding, View> viewsByEntity = new HashMap<>();
    /**
     * Any value other than 1 is treated as the parent layout.
     */
    private int type;  //用于区分Related Child View 和 Related Parent View, 0=>Parent; 1=>Child
    /**
     * Null when the two-argument constructor is used; rebind taps then do nothing.
     */
    private OnChildRebindListener listener;

    public RelatedViewPagerAdapter(Context context, int type) {
        this.type = type;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public RelatedViewPagerAdapter(Context context, int type, OnChildRebindListener listener) {
        this.type = type;
        this.context = context;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    public void updateList(List<RelationBinding> list) {
        // Keeps the caller's list reference rather than a copy of it.
        this.relatedList = list;
        notifyDataSetChanged();
        Debugger.d("RelatedViewPagerAdapter", "updateRelatedEntityList, relatedEntityList is " + list);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        RelationBinding entity = (RelationBinding) object;
        // For example, after updating from [A, B, C] to [A, C], page C reports position 1 and page
        // B reports POSITION_NONE, so only B is destroyed.
        return relatedList.contains(entity) ? relatedList.indexOf(entity) : POSITION_NONE;
    }

    @Override
    public int getCount() {
        return relatedList != null ? relatedList.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        RelationBinding entity = (RelationBinding) object;
        // A binding owns a view only if the map still links that binding to exactly this view.
        return view == viewsByEntity.get(entity);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int layoutId = type == 1 ? R.layout.item_related_child : R.layout.item_related_parent;
        View view;
        if(recycledViews.size() > 0) {
            // A pooled view is reused as is; bind overwrites every text and listener on it, so no
            // stale content remains.
            view = recycledViews.remove(0);
        } else {
            view = inflater.inflate(layoutId, container, false);
        }

        // Added to the container before binding; the holder is built fresh each time, so the
        // child-view lookups are repeated on every instantiation.
        container.addView(view);

        RelationBinding binding = relatedList.get(position);

        if(type == 1) {
            ChildViewHolder holder = new ChildViewHolder(view);
            holder.bind(context, binding.getChild(), listener);
        } else {
            ParentViewHolder holder = new ParentViewHolder(view);
            holder.bind(context, binding.getParent());
        }

        // Records the link that isViewFromObject and destroyItem rely on.
        viewsByEntity.put(binding, view);

        // The binding, not the view, is the page key, so getItemPosition can look it up in the
        // list.
        return binding;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Debugger.d("RelatedViewPagerAdapter", "destroyItem, position is " + position);
        RelationBinding entity = (RelationBinding) object;
        // Unlinks the view and returns it to the pool instead of discarding it.
        View view = viewsByEntity.remove(entity);
        container.removeView(view);
        recycledViews.add(view);
    }


    private static class ParentViewHolder {

        private TextView relationshipView;
        private TextView nameView;
        private TextView leNumberView;
        private SimpleDraweeView portraitView;

        private ParentViewHolder(View view) {
            relationshipView = (TextView) view.findViewById(R.id.tv_relationship);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            leNumberView = (TextView) view.findViewById(R.id.tv_le_number);
            portraitView = (SimpleDraweeView) view.findViewById(R.id.sdv_portrait);
        }

        private void bind(final Context context, RelatedParent parent) {
            nameView.setText(parent.getUserName());
            relationshipView.setText(RelationBinding.getRelationLabel(context, parent.getRelation()));
            // The Leke number is formatted through the related_leke_num_format string resource.
            leNumberView.setText(context.getString(R.string.related_leke_num_format, parent.getLekeId()));

            String avatarUrl = null;
            // Clears any click handler left on a recycled view, so a parent with no picture gets
            // an avatar that cannot be tapped.
            portraitView.setOnClickListener(null);
            if(!TextUtils.isEmpty(parent.getPicture())) {
                // Asks ChatUiHelper for an avatar URL sized to 48 dp in pixels; the tap opens that
                // same URL in the portrait screen.
                avatarUrl = ChatUiHelper.getResizedAvatarUrl(DensityUtils.dpToPx(context, 48.0F), parent.getPicture());
                final String url =  avatarUrl;
                portraitView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, DetailPortraitActivity.class);
                        intent.putExtra("key_avatar_url", url);
                        intent.putExtra("is_image_contact_avatar", true);
                        context.startActivity(intent);
                    }
                });
            }

            // avatarUrl stays null when the parent has no picture, and FrescoUtils receives it
            // together with the parent's sex value.
            FrescoUtils.setAvatarImage(context, portraitView, avatarUrl, Integer.valueOf(parent.getSex()));
        }
    }


    private static class ChildViewHolder {

        private TextView nameView;
        private TextView schoolView;
        private TextView classView;
        private TextView leNumberView;
        private TextView rebindView;
        private SimpleDraweeView portraitView;

        private ChildViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.tv_name);
            schoolView = (TextView) view.findViewById(R.id.tv_school);
            classView = (TextView) view.findViewById(R.id.tv_class);
            leNumberView = (TextView) view.findViewById(R.id.tv_le_number);
            rebindView = (TextView) view.findViewById(R.id.tv_rebind);
            portraitView = (SimpleDraweeView) view.findViewById(R.id.sdv_portrait);
        }

        private void bind(final Context context, final RelatedChild child, final OnChildRebindListener listener) {
            nameView.setText(child.getUserName());
            schoolView.setText(child.getSchoolName());
            classView.setText(child.getClassName());
            leNumberView.setText(context.getString(R.string.related_leke_num_format, child.getLekeId()));
            // Replaced on every bind, so a recycled view always reports the child it currently
            // shows.
            rebindView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRebind(child);
                    }
                }
            });

            String avatarUrl = null;
            // Clears the recycled view's avatar handler before it is conditionally set again.
            portraitView.setOnClickListener(null);
            if (!TextUtils.isEmpty(child.getPicture())) {
                avatarUrl = ChatUiHelper.getResizedAvatarUrl(DensityUtils.dpToPx(context, 48.0F), child.getPicture());
                final String url = avatarUrl;
                portraitView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, DetailPortraitActivity.class);
                        intent.putExtra("key_avatar_url", url);
                        intent.putExtra("is_image_contact_avatar", true);
                        context.startActivity(intent);
                    }
                });
            }
            // avatarUrl is null when the child has no picture.
            FrescoUtils.setAvatarImage(context, portraitView, avatarUrl, Integer.valueOf(child.getSex()));
        }

    }

    /**
     * Receives the child whose rebind button was tapped.
     */
    public interface OnChildRebindListener {

        void onRebind(RelatedChild relatedChild);

    }
}
