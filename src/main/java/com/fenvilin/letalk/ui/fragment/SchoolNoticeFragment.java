/*
 * Lets the user choose which roles of the current notice type an announcement goes to, and hands
 * that choice back to the host activity. All state lives in the host NoticeContentActivity. The
 * fragment reads and flips the defaultRole flag in place on
 * activity.noticeTypes.get(activity.currentIndex).roleList, and the adapter draws that same list.
 * Tag taps and the select-all menu item update the flags and the confirm button. Confirm then
 * copies the flagged roles into a new AnnouncementEntity with type 2, returns it under
 * KEY_ANNOUNCEMENT_RANGE and finishes the activity.
 */
package com.fenvilin.letalk.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.databinding.FragmentNoticeSchoolBinding;
import com.fenvilin.letalk.http.entity.AnnouncementEntity;
import com.fenvilin.letalk.http.entity.NoticeTypeAndPeople;
import com.fenvilin.letalk.http.entity.Role;
import com.fenvilin.letalk.ui.activity.NoticeContentActivity;

import java.util.ArrayList;
import java.util.List;

public class SchoolNoticeFragment extends BaseDataBindingFragment<FragmentNoticeSchoolBinding> {

    /**
     * Set only in onAttach and only when the host is a NoticeContentActivity; every later method
     * uses it and its noticeTypes and currentIndex without a check.
     */
    private NoticeContentActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof NoticeContentActivity) {
            activity = (NoticeContentActivity) context;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_notice_school;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops items already in the menu, so only the inflated menu_setting item
        // remains, retitled select all (全选) and forced visible.
        menu.clear();
        inflater.inflate(R.menu.menu_setting, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_setting);
        menuItem.setTitle("全选");
        menuItem.setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Select all sets defaultRole on every role of the current type and clears none, so
        // repeated taps give the same result; setData redraws the list and updateConfirmButton
        // then enables confirm when the list has at least one role.
        if (item.getItemId() == R.id.menu_setting) {
            for (int j = 0; j < activity.noticeTypes.get(activity.currentIndex).roleList.size(); j++) {
                activity.noticeTypes.get(activity.currentIndex).roleList.get(j).defaultRole = true;
            }
            noticeAdapter.setData(activity.noticeTypes);
            updateConfirmButton(activity.noticeTypes.get(activity.currentIndex).roleList);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private NoticeTypeAdapter noticeAdapter;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(this.getString(R.string.announcement_school_theme));
        // The button starts disabled with bg_register_yes and switches to enabled with
        // bg_register_no once a flagged role is found; this state and background pairing holds
        // throughout the class.
        binding.confirmButton.setEnabled(false);
        binding.confirmButton.setBackgroundResource(R.drawable.bg_register_yes);
        for (int i = 0; i < activity.noticeTypes.get(activity.currentIndex).roleList.size(); i++) {
            if (activity.noticeTypes.get(activity.currentIndex).roleList.get(i).defaultRole) {
                binding.confirmButton.setEnabled(true);
                binding.confirmButton.setBackgroundResource(R.drawable.bg_register_no);
                break;
            }
        }
        binding.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh entity is built on each click, replacing any earlier
                // activity.announcement. For example, roles A, B and C with only A and C flagged
                // give a roleList of [A, C] in list order.
                activity.announcement = new AnnouncementEntity();
                List<Role> roles = new ArrayList<Role>();
                for (Role role : activity.noticeTypes.get(activity.currentIndex).roleList) {
                    if (role.defaultRole) {
                        roles.add(role);
                    }
                }
                activity.announcement.roleList = new ArrayList<Role>();
                activity.announcement.roleList.addAll(roles);
                activity.announcement.type = 2;
                Intent intent = new Intent();
                intent.putExtra("KEY_ANNOUNCEMENT_RANGE", activity.announcement);
                // The result goes to whoever started the host activity, so the entity travels as a
                // Serializable or Parcelable Intent extra.
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
        noticeAdapter = new NoticeTypeAdapter(getActivity(), activity.noticeTypes);
        binding.roleListView.setAdapter(noticeAdapter);
    }

    /**
     * This method only enables the button and never disables it. The adapter's deselect path
     * disables first and then calls this, so the button ends up enabled exactly when some role is
     * still flagged. For example, with A and B flagged, tapping B off disables the button, then
     * this loop finds A and enables it again.
     */
    private void updateConfirmButton(List<Role> roles) {
        for (int i = 0; i < roles.size(); i++) {
            if (roles.get(i).defaultRole) {
                binding.confirmButton.setEnabled(true);
                binding.confirmButton.setBackgroundResource(R.drawable.bg_register_no);
                break;
            }
        }
    }

    /**
     * getCount and getItem read the activity's list directly, while row text comes from items,
     * which the constructor and setData set to that same activity.noticeTypes list.
     */
    private class NoticeTypeAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private List<NoticeTypeAndPeople> items;

        public NoticeTypeAdapter(Context context, List<NoticeTypeAndPeople> items) {
            this.items = items;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return activity.noticeTypes.get(activity.currentIndex).roleList.size();
        }

        @Override
        public Object getItem(int position) {
            return activity.noticeTypes.get(activity.currentIndex).roleList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TagViewHolder holder;
            // Rows are recycled: a row is inflated only when convertView is null, and its TextView
            // is cached in a TagViewHolder kept as the view's tag.
            if (convertView == null) {
                holder = new TagViewHolder();
                convertView = inflater.inflate(R.layout.item_tag3, null);
                holder.tagView = (TextView) convertView.findViewById(R.id.tag);
                convertView.setTag(holder);
            } else {
                holder = (TagViewHolder) convertView.getTag();
            }
            holder.tagView.setText(items.get(activity.currentIndex).roleList.get(position).roleName);
            // The selected state is reset from defaultRole on every bind, so a recycled row never
            // keeps the previous position's selection.
            if (!activity.noticeTypes.get(activity.currentIndex).roleList.get(position).defaultRole) {
                holder.tagView.setSelected(false);
            } else {
                holder.tagView.setSelected(true);
            }
            Role role = (Role) getItem(position);
            // The Role is stored on the tag view and the listener is replaced on every bind, so a
            // click acts on the role shown now rather than the one the row was first made for.
            holder.tagView.setTag(role);
            holder.tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Role role = (Role) v.getTag();
                    // The tapped role is itself an element of the activity list, so this flip
                    // already changes shared state; the loops below copy the new value to every
                    // other entry with the same roleId.
                    role.defaultRole = !role.defaultRole;
                    if (role.defaultRole) {
                        for (int i = 0; i < activity.noticeTypes.get(activity.currentIndex).roleList.size(); i++) {
                            if (role.roleId == activity.noticeTypes.get(activity.currentIndex).roleList.get(i).roleId) {
                                activity.noticeTypes.get(activity.currentIndex).roleList.get(i).defaultRole = true;
                            }
                        }
                        holder.tagView.setSelected(true);
                        binding.confirmButton.setEnabled(true);
                        binding.confirmButton.setBackgroundResource(R.drawable.bg_register_no);
                    } else {
                        for (int i = 0; i < activity.noticeTypes.get(activity.currentIndex).roleList.size(); i++) {
                            if (role.roleId == activity.noticeTypes.get(activity.currentIndex).roleList.get(i).roleId) {
                                activity.noticeTypes.get(activity.currentIndex).roleList.get(i).defaultRole = false;
                            }
                        }
                        holder.tagView.setSelected(false);
                        binding.confirmButton.setEnabled(false);
                        binding.confirmButton.setBackgroundResource(R.drawable.bg_register_yes);
                        updateConfirmButton(activity.noticeTypes.get(activity.currentIndex).roleList);
                    }
                    // Redraws all rows so other entries sharing the toggled roleId show the new
                    // selection too.
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        private void setData(List<NoticeTypeAndPeople> roles) {
            this.items = roles;
            notifyDataSetChanged();
        }

        private class TagViewHolder {
            TextView tagView;
        }
    }
}
