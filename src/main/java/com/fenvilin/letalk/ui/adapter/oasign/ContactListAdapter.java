/*
 * Shows a read-only list of SearchUser rows and opens a contact's info page when a row is clicked.
 * setItems swaps in new rows, and getView lays each one out. The choice between the main and the
 * cover text fields depends on whether the user has a department path.
 */
package com.fenvilin.letalk.ui.adapter.oasign;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.contact.SearchUser;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private Context context;
    private List<SearchUser> items;

    public ContactListAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    /**
     * Always empties the list and refreshes; use this rather than setItems to show no rows.
     */
    public void clearItems() {
        if (null != items) {
            items.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the rows with the given list's entries. Null or empty input is ignored and leaves
     * the current rows visible.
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


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The instanceof check skips anything that is not a SearchUser. A match opens the contact
        // page for its user id, with -1L as the second id.
        Object item = getItem(position);

        if (item instanceof SearchUser) {
            SearchUser userInfo = (SearchUser) item;
            ChatUiHelper.openContactInfo(context, userInfo.getLekeUserId(), -1L);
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

        ContactViewHolder holder = null;
        // Views are looked up once per inflated row and kept in its tag, so recycled rows skip
        // findViewById.
        if (convertView == null) {
            holder = new ContactViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.org_tt_item_contact, parent, false);
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.dv_avatar);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.jobText = (TextView) convertView.findViewById(R.id.tv_job);
            holder.orgNameText = (TextView) convertView.findViewById(R.id.tv_org_name);
            holder.nameCoverText = (TextView) convertView.findViewById(R.id.tv_name_cover);
            holder.jobCoverText = (TextView) convertView.findViewById(R.id.tv_job_cover);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        // With a department path, the name goes to nameText and the job and path show below it;
        // without one, nameCoverText and jobCoverText carry the name and job. For example, an
        // empty path with job "Teacher" leaves only the two cover fields visible, while an empty
        // job hides both job fields.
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

        // The avatar is reset to the default image on every bind, so recycled rows do not keep an
        // old picture.
        holder.avatar.setImageResource(R.drawable.ic_group_default);


        return convertView;
    }

    /**
     * Cached views for one row, held in the row view's tag.
     */
    public static class ContactViewHolder {
        SimpleDraweeView avatar;
        TextView nameText;
        TextView jobText;
        TextView orgNameText;
        TextView nameCoverText;
        TextView jobCoverText;
    }
}
