/*
 * Shows a list of SearchUser rows that the user can tick on or off to pick contacts. setItems
 * replaces the rows, getView draws each row from the state stored on its SearchUser, and
 * onItemClick flips that state. onItemClick also mirrors the change into the shared
 * OrgSelectionManager and reports it through OnChoiceListener. Because the state lives on each
 * SearchUser, recycled rows redraw with the right icon. When the ChoiceEntity's choiceType is 3,
 * the tick icon is hidden and clicks go to onItemSelectedSingle instead of onItemSelected.
 */
package com.fenvilin.letalk.ui.adapter.oasign;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavel.cordova.plugin.letalk.entity.ChoiceEntity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.contact.SearchUser;
import com.fenvilin.letalk.ui.activity.org.manager.OrgSelectionManager;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactChoiceAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    /**
     * State values stored on each SearchUser: 1 means ticked and 0 means not. Any other value is
     * drawn as unticked, and a click turns it into 1.
     */
    private int selectedState = 1;
    private int unselectedState = 0;

    private Context context;
    private List<SearchUser> items;
    private OnChoiceListener choiceListener;
    /**
     * May be null. Only a non-null entity with choiceType 3 switches the adapter to single-choice
     * mode.
     */
    private ChoiceEntity choiceEntity;


    public ContactChoiceAdapter(Context context, OnChoiceListener choiceListener, ChoiceEntity choiceEntity) {
        this.context = context;
        items = new ArrayList<>();

        this.choiceListener = choiceListener;
        this.choiceEntity = choiceEntity;
    }

    /**
     * Unlike setItems, this always empties the list and refreshes, so it is the way to show no
     * rows.
     */
    public void clearItems() {
        if (null != items) {
            items.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the rows with the given list's entries. A null or empty list is ignored, so the
     * previous rows stay on screen.
     */
    public void setItems(List<SearchUser> userList) {
        if (null == userList || userList.size() <= 0) {
            return;
        }

        if (null != items) {
            items.clear();
            items.addAll(userList);
        }
        notifyDataSetChanged();
    }


    /**
     * Without a listener a click changes nothing. Otherwise it toggles the row's state and updates
     * the icon in place through the view tag. It then records the change in OrgSelectionManager
     * under StringUtils.groupIndex with 1 or 0, and finally notifies the listener.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChoiceViewHolder holder = (ChoiceViewHolder) view.getTag();
        if (null != choiceListener) {

            // position indexes items directly, and the stored state sets the direction of the
            // toggle; for example, a row with state 1 becomes 0 and is reported with
            // unselectedState.
            if (items.get(position).getState() == selectedState) {
                holder.selectIcon.setBackgroundResource(R.drawable.multiple_selection_unselected);
                // Writing the new state back to the SearchUser keeps getView in step, since a
                // recycled row is redrawn from this value.
                items.get(position).setState(unselectedState);
                // The user id is passed as a string built from getLekeUserId. The last argument
                // mirrors the new state: 0 here and 1 in the other branch.
                OrgSelectionManager.getInstance().updateSelection(StringUtils.groupIndex, 0, 0, items.get(position).getLekeUserId() + "", 0);
                if (null != choiceEntity && choiceEntity.choiceType == 3) {
                    choiceListener.onItemSelectedSingle(position, unselectedState);
                } else {
                    choiceListener.onItemSelected(position, unselectedState);
                }

            } else {
                holder.selectIcon.setBackgroundResource(R.drawable.multiple_selection_selected);
                items.get(position).setState(selectedState);
                OrgSelectionManager.getInstance().updateSelection(StringUtils.groupIndex, 0, 0, items.get(position).getLekeUserId() + "", 1);
                if (null != choiceEntity && choiceEntity.choiceType == 3) {
                    choiceListener.onItemSelectedSingle(position, selectedState);
                } else {
                    choiceListener.onItemSelected(position, selectedState);
                }
            }

        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SearchUser user = (SearchUser) getItem(position);
        if (user == null) {
            return null;
        }

        ChoiceViewHolder holder = null;
        // Views are looked up once per inflated row and kept in its tag; onItemClick reads the
        // same tag to reach the icon.
        if (convertView == null) {
            holder = new ChoiceViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.org_tt_chose_item_contact, parent, false);
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.dv_avatar);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.jobText = (TextView) convertView.findViewById(R.id.tv_job);
            holder.orgNameText = (TextView) convertView.findViewById(R.id.tv_org_name);
            holder.nameCoverText = (TextView) convertView.findViewById(R.id.tv_name_cover);
            holder.jobCoverText = (TextView) convertView.findViewById(R.id.tv_job_cover);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_select);
            convertView.setTag(holder);
        } else {
            holder = (ChoiceViewHolder) convertView.getTag();
        }

        // With a department path, the name, job and org fields are used; without one, the cover
        // fields show the name and job instead. For example, path "Sales" with an empty job shows
        // only nameText and orgNameText, while an empty path with job "Engineer" shows only
        // nameCoverText and jobCoverText.
        if (!TextUtils.isEmpty(user.getDptPath())) {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.nameCoverText.setVisibility(View.GONE);
            holder.nameText.setText(user.getName());
            ChatUiHelper.highlightSingleRange(holder.nameText, user.getName(), user.getImInfo());
        } else {
            holder.nameText.setVisibility(View.GONE);
            holder.nameCoverText.setVisibility(View.VISIBLE);
            holder.nameCoverText.setText(user.getName());
            ChatUiHelper.highlightSingleRange(holder.nameCoverText, user.getName(), user.getImInfo());
        }

        holder.jobText.setVisibility(TextUtils.isEmpty(user.getJob()) || TextUtils.isEmpty(user.getDptPath()) ? View.GONE : View.VISIBLE);
        holder.jobText.setText(TextUtils.isEmpty(user.getJob()) ? "" : user.getJob());

        holder.orgNameText.setVisibility(TextUtils.isEmpty(user.getDptPath()) ? View.GONE : View.VISIBLE);
        holder.orgNameText.setText(user.getDptPath());

        holder.jobCoverText.setVisibility(TextUtils.isEmpty(user.getJob()) || !TextUtils.isEmpty(user.getDptPath()) ? View.GONE : View.VISIBLE);
        holder.jobCoverText.setText(TextUtils.isEmpty(user.getJob()) ? "" : user.getJob());

        // The avatar is reset to the default image on every bind, so a recycled row does not keep
        // an earlier picture.
        holder.avatar.setImageResource(R.drawable.ic_group_default);

        // The icon is set from the stored state on every bind because a recycled view keeps
        // whatever icon it last showed.
        if (user.getState() == selectedState) {
            holder.selectIcon.setBackgroundResource(R.drawable.multiple_selection_selected);
        } else {
            holder.selectIcon.setBackgroundResource(R.drawable.multiple_selection_unselected);
        }

        // In single-choice mode the tick icon is hidden, although the state is still tracked and
        // toggled.
        if (null != choiceEntity && choiceEntity.choiceType == 3) {
            holder.selectIcon.setVisibility(View.GONE);
        } else {
            holder.selectIcon.setVisibility(View.VISIBLE);
        }

        return convertView;
    }


    /**
     * Called after the row's state and OrgSelectionManager have been updated; pos is the list
     * position and state is 1 or 0.
     */
    public interface OnChoiceListener {
        void onItemSelected(int pos, int state);

        void onItemSelectedSingle(int pos, int state);
    }


    /**
     * Views of one row, kept in the row's tag so that getView and onItemClick can reach them
     * without lookups.
     */
    public static class ChoiceViewHolder {
        SimpleDraweeView avatar;
        TextView nameText;
        TextView jobText;
        TextView orgNameText;
        TextView nameCoverText;
        TextView jobCoverText;
        ImageView selectIcon;
    }

}
