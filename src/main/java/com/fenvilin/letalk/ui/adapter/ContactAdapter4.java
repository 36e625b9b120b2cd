/*
 * Lists group members with name, number and avatar in a ListView and supports keyword filtering.
 * allItems keeps the full set given to setItems, while items holds the rows shown. filter rebuilds
 * items from allItems, restoreAll copies the full set back, and each is followed by a refresh.
 */
package com.fenvilin.letalk.ui.adapter;

import android.content.Context;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.GroupMemberEntity;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.utils.FrescoUtils;
import com.fenvilin.letalk.utils.UserNameUtils;
import com.fenvilin.libs.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter4 extends BaseAdapter {
    private Context context;
    /**
     * Rows currently displayed; after filter this may be a subset of allItems, or empty.
     */
    private List<Pair<GroupMemberEntity, ContactEntity>> items = new ArrayList<>();
    /**
     * Full member set from the last non-empty setItems. filter and restoreAll read it but never
     * change it.
     */
    private List<Pair<GroupMemberEntity, ContactEntity>> allItems = new ArrayList<>();

    public ContactAdapter4(Context context) {
        this.context = context;
    }

    /**
     * A null or empty list is ignored, so both lists keep their previous content. Otherwise both
     * are replaced, which also drops any active filter.
     */
    public void setItems(List<Pair<GroupMemberEntity, ContactEntity>> items) {
        if (items == null || items.size() == 0) {
            return;
        }

        this.items.clear();
        this.allItems.clear();

        this.items.addAll(items);
        this.allItems.addAll(items);
        notifyDataSetChanged();
    }

    public void restoreAll() {
        this.items.clear();
        this.items.addAll(allItems);
        notifyDataSetChanged();
    }

    /**
     * An entry is kept when ChatUiHelper.matchContactKeyword accepts its contact half for the
     * keyword. When none match, the shown list becomes empty. Before any items are set, the call
     * does nothing.
     */
    public void filter(String name) {
        if (allItems == null || allItems.size() == 0) {
            return;
        }

        items.clear();
        List<Pair<GroupMemberEntity, ContactEntity>> filterUsers = new ArrayList<>();

        for (Pair<GroupMemberEntity, ContactEntity> pair : allItems) {
            if (ChatUiHelper.matchContactKeyword(name, pair.second)) {
                filterUsers.add(pair);
            }
        }

        if (filterUsers.size() > 0) {
            items.addAll(filterUsers);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size() > 0 ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when position is past the end or the entry is null.
        if (items.size() != 0 && position < items.size() && items.get(position) != null) {
            return items.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids do not distinguish entries.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder viewHolder = null;
        // A new row looks up its child views once and stores the holder in the view tag; a reused
        // row reads the holder back.
        if (convertView == null) {
            viewHolder = new ContactViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_adapter_add_manager, parent, false);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.numberView = (TextView) convertView.findViewById(R.id.tv_le_number);
            viewHolder.portraitView = (SimpleDraweeView) convertView.findViewById(R.id.sdv_portrait);
            viewHolder.divider = convertView.findViewById(R.id.divider);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ContactViewHolder) convertView.getTag();
        }

        Pair<GroupMemberEntity, ContactEntity> pair = items.get(position);
        if (pair != null) {
            viewHolder.nameView.setText(UserNameUtils.getGroupDisplayName(pair.first, pair.second));
            viewHolder.numberView.setText(pair.second.getLeId());

            String avatarUrl = ChatUiHelper.getResizedAvatarUrl(DensityUtils.dipToPx(context, 48.0F), pair.second.getAvatar());
            FrescoUtils.setAvatarImage(context, viewHolder.portraitView, avatarUrl, pair.second.getSex());


            // Only the last row of the shown list hides its divider, so after filtering this is
            // the last match.
            if (position == getCount() - 1) {
                viewHolder.divider.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.divider.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    private class ContactViewHolder {
        private TextView nameView;
        private TextView numberView;
        private SimpleDraweeView portraitView;
        private View divider;
    }
}
