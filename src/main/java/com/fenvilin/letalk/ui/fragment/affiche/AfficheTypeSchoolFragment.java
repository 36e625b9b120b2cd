/*
 * Lets the user toggle roles of the notice type the host activity has selected, and on confirm
 * stores the checked roles in a fresh AfficheEntity with status 2, returns it to the caller and
 * closes. The roles' defaultRole flags serve as the selection state: the adapter's taps write
 * them, updateConfirmButton reads them to enable the confirm button, and the confirm handler
 * collects them. The Role objects are the entries of the host's own list, so toggles change the
 * host's data as well.
 */
package com.fenvilin.letalk.ui.fragment.affiche;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.contact.Role;
import com.fenvilin.letalk.ui.activity.affiche.AfficheReleaseRangeActivity;
import com.fenvilin.letalk.ui.entity.affiche.AfficheEntity;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Whole-school notice (type 2): the user picks roles of the selected notice type only; confirming
 * returns them to the caller under KEY_ANNOUNCEMENT_RANGE with status 2.
 */
public class AfficheTypeSchoolFragment extends BaseFragment {

    private Button checkButton;

    /**
     * Set only when attached to AfficheReleaseRangeActivity; onViewCreated reads its notice types,
     * selected index and affiche from it.
     */
    private AfficheReleaseRangeActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AfficheReleaseRangeActivity) {
            activity = (AfficheReleaseRangeActivity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_affiche_type_class, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(getString(R.string.announcement_school_theme));
        ListView listView = (ListView) view.findViewById(R.id.lv_class);
        checkButton = (Button) view.findViewById(R.id.bt_check);
        // The host must have filled noticeTypes and selectedIndex before this view is created;
        // this one list backs both the adapter and the confirm handler.
        final List<Role> roles = activity.noticeTypes.get(activity.selectedIndex).roleList;
        // Runs before any tap so the button already matches roles that arrive checked.
        updateConfirmButton(roles);
        listView.setAdapter(new RoleAdapter(getActivity(), roles));
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new entity replaces any earlier one, so only the roles checked right now end
                // up in the result.
                activity.affiche = new AfficheEntity();
                for (Role role : roles) {
                    if (role.defaultRole) {
                        activity.affiche.roles.add(role);
                    }
                }
                activity.affiche.status = 2;
                Intent intent = new Intent();
                intent.putExtra("KEY_ANNOUNCEMENT_RANGE", activity.affiche);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
    }

    private void updateConfirmButton(List<Role> roles) {
        boolean any = false;
        for (Role role : roles) {
            // The button is enabled once at least one role is checked; an empty role list leaves
            // it disabled.
            any |= role.defaultRole;
        }
        checkButton.setEnabled(any);
        checkButton.setBackgroundResource(any ? R.drawable.bg_register_no : R.drawable.bg_register_yes);
    }

    private class RoleAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<Role> roles;

        private RoleAdapter(Context context, List<Role> roles) {
            this.inflater = LayoutInflater.from(context);
            this.roles = roles;
        }

        @Override
        public int getCount() {
            return roles.size();
        }

        @Override
        public Object getItem(int position) {
            return roles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_tag3, parent, false);
            }
            TextView tagView = (TextView) convertView.findViewById(R.id.tag);
            final Role role = roles.get(position);
            tagView.setText(role.roleName);
            // The selected state mirrors defaultRole and is set on every bind, because recycled
            // rows would otherwise keep another role's state.
            tagView.setSelected(role.defaultRole);
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Roles with the same roleId stay in step.
                    boolean checked = !role.defaultRole;
                    // Example: two entries both with roleId 5 and both unchecked; tapping either
                    // one makes checked true and marks both, so each of them is collected on
                    // confirm.
                    for (Role r : roles) {
                        if (r.roleId == role.roleId) {
                            r.defaultRole = checked;
                        }
                    }
                    // Redraws every row so linked entries show their new state, then refreshes the
                    // confirm button.
                    notifyDataSetChanged();
                    updateConfirmButton(roles);
                }
            });
            return convertView;
        }
    }
}
