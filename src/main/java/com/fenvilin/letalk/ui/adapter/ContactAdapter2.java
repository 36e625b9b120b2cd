/*
 * Backs a contact list view, optionally with a letter index, from one list of contacts that a
 * keyword filter can narrow. The constructor points both the full list and the filtered list at
 * the caller's list. applyFilter swaps in a new list of matches and resetFilter points back at the
 * full one. Count, item, view and section lookups all read the filtered list. Rows with a negative
 * peer id are fixed entries drawn with a small icon and an arrow; other rows show an avatar, a
 * display name and a section header where their section changes.
 */
package com.fenvilin.letalk.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.utils.FrescoUtils;
import com.fenvilin.letalk.utils.UserNameUtils;
import com.fenvilin.libs.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter2 extends BaseAdapter implements SectionIndexer {

    private Context context;
    /**
     * The caller's list itself, not a copy; applyFilter reads it and never changes it.
     */
    private List<ContactEntity> allContacts = null;
    private LayoutInflater inflater;
    /**
     * What the list view shows; it is the same object as allContacts until applyFilter runs.
     */
    private List<ContactEntity> filteredContacts = null;
    /**
     * True between applyFilter and resetFilter, even if the keyword matched every contact.
     */
    private boolean filtering = false;

    public ContactAdapter2(Context context, List<ContactEntity> contacts) {
        this.context = context;
        this.allContacts = contacts;
        this.filteredContacts = contacts;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return filteredContacts == null ? 0 : filteredContacts.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ContactViewHolder();
            convertView = inflater.inflate(R.layout.item_share, parent, false);
            viewHolder.sectionView = (TextView) convertView.findViewById(R.id.tv_contact_title);
            viewHolder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.iv_contact__icon);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_contact_name);
            viewHolder.arrowView = (ImageView) convertView.findViewById(R.id.iv_arrow);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ContactViewHolder) convertView.getTag();
        }
        // Rows are recycled, so every branch below sets visibility, text and avatar size again
        // instead of relying on the inflated defaults.
        ContactEntity contact = (ContactEntity) getItem(position);
        String name = contact.getSectionName();
        String previous;
        int marginLeft;
        int marginRight;
        int marginVertical;
        int size;
        // Negative peer ids mark fixed entries: no section header, an arrow, and a 27dp icon with
        // 15dp side and 14dp vertical margins instead of the 36dp avatar.
        if (contact.getPeerId() < 0) {
            viewHolder.sectionView.setVisibility(View.GONE);
            viewHolder.nameView.setText(contact.getMainName());
            viewHolder.arrowView.setVisibility(View.VISIBLE);
            // Fixed entries use built-in drawable resource ids
            if (contact.getPeerId() == -1) {
                viewHolder.avatarView.setImageURI(Uri.parse("res:///2130838337"));
            } else if (contact.getPeerId() == -2) {
                viewHolder.avatarView.setImageURI(Uri.parse("res:///2130838336"));
            }
            size = DensityUtils.dpToPx(context, 27);
            marginLeft = marginRight = DensityUtils.dpToPx(context, 15);
            marginVertical = DensityUtils.dpToPx(context, 14);
        } else {
            String displayName = UserNameUtils.getDisplayName(contact);
            viewHolder.nameView.setText(displayName);
            viewHolder.arrowView.setVisibility(View.GONE);
            FrescoUtils.setAvatarImage(context, viewHolder.avatarView, ChatUiHelper.getRealAvatarUrl(contact.getAvatar()), contact.getSex());
            // The header shows only on the first row of each section. Position 0 compares against
            // "", so it always gets one; a row in section "B" after another "B" row hides it.
            if (position < 1) {
                previous = "";
            } else {
                previous = ((ContactEntity) getItem(position - 1)).getSectionName();
            }
            // An empty previous section name never hides the header, so a contact after a row with
            // an empty section name shows its own header.
            if (!TextUtils.isEmpty(previous) && previous.equals(name)) {
                viewHolder.sectionView.setVisibility(View.GONE);
            } else {
                viewHolder.sectionView.setVisibility(View.VISIBLE);
                viewHolder.sectionView.setText(name);
            }
            size = DensityUtils.dpToPx(context, 36);
            marginLeft = DensityUtils.dpToPx(context, 10);
            marginRight = DensityUtils.dpToPx(context, 11);
            marginVertical = DensityUtils.dpToPx(context, 9);
        }
        // New params are built on each bind because a recycled row may switch between the
        // fixed-entry size and the contact size.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.width = size;
        layoutParams.height = size;
        layoutParams.setMargins(marginLeft, marginVertical, marginRight, marginVertical);
        viewHolder.avatarView.setLayoutParams(layoutParams);
        return convertView;
    }

    public boolean isFiltering() {
        return filtering;
    }

    /**
     * Returns the live list the adapter shows, not a copy.
     */
    public List<ContactEntity> getFilteredContacts() {
        return filteredContacts;
    }

    public class ContactViewHolder {
        TextView sectionView;
        SimpleDraweeView avatarView;
        TextView nameView;
        ImageView arrowView;
    }

    @Override
    public Object[] getSections() {
        // No section objects are offered, so a fast-scroll overlay has no labels; lookups go
        // through getPositionForSection instead.
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (filteredContacts != null) {
            int pos = 0;
            for (ContactEntity contact : filteredContacts) {
                if (TextUtils.isEmpty(contact.getSectionName())) {
                    pos++;
                    continue;
                }
                if (contact.getSectionName().charAt(0) == sectionIndex) {
                    return pos;
                }
                pos++;
            }
            return 0;
        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    public void resetFilter() {
        filtering = false;
        filteredContacts = allContacts;
        notifyDataSetChanged();
    }

    /**
     * Copies the contacts that ChatUiHelper.matchContactKeyword accepts for the key into a fresh
     * list, in their original order, then redraws.
     */
    public void applyFilter(String filterKey) {
        filtering = true;
        List<ContactEntity> contacts = new ArrayList<>();
        for (ContactEntity contact : allContacts) {
            if (ChatUiHelper.matchContactKeyword(filterKey, contact)) {
                contacts.add(contact);
            }
        }
        filteredContacts = contacts;
        notifyDataSetChanged();
    }

}
