/*
 * Shows a flat list of departments, then one divider row, then users, all from one response, and
 * lets each row be deleted. setData rebuilds the items list. getItemViewType maps each item to 1
 * for a department, 2 for a user and 0 for anything else, and createItemHolder inflates the
 * matching layout. A delete tap clears that department or user in every group held by
 * OrgSelectionManager, drops the row from items and hands the list to the Listener.
 */
package com.fenvilin.letalk.ui.activity.org.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.oa.DepartInfo;
import com.fenvilin.letalk.http.entity.oa.OAUnSignInfo;
import com.fenvilin.letalk.http.entity.oa.OaSelectionGroup;
import com.fenvilin.letalk.http.rsp.attendance.OAUnSignListResponse;
import com.fenvilin.letalk.ui.activity.org.manager.OrgSelectionManager;
import com.fenvilin.letalk.utils.FrescoUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SelectAdapter extends RecyclerView.Adapter {
    private OAUnSignListResponse data;
    /**
     * Rows in display order: DepartInfo objects, an Integer 0 used as the divider, then
     * OAUnSignInfo objects; adapter positions index straight into this list.
     */
    private List<Object> items = new ArrayList<>();
    private List<DepartInfo> departs = new ArrayList<>();
    private List<OAUnSignInfo> users = new ArrayList<>();
    private Context context;
    private Listener listener;

    public SelectAdapter(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * A null response is ignored and the current rows stay. Example: 2 departments and 3 users
     * give six rows: positions 0 and 1 are departments, 2 is the divider and 3 to 5 are users.
     */
    public void setData(OAUnSignListResponse data) {
        if (data != null) {
            this.data = data;
            items.clear();
            departs.clear();
            users.clear();
            if (data.getDptList() != null && data.getDptList().size() > 0) {
                departs.addAll(data.getDptList());
                items.addAll(departs);
                // The divider is added only when there is at least one department, so a response
                // with only users has no divider row.
                items.add(0);
            }
            if (data.getUserList() != null && data.getUserList().size() > 0) {
                users.addAll(data.getUserList());
                items.addAll(users);
            }
            notifyDataSetChanged();
        }
    }

    public void refresh() {
        if (items != null) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The Integer divider matches neither check and falls through to type 0.
        Object object = items.get(position);
        if (object instanceof DepartInfo) {
            return 1;
        } else if (object instanceof OAUnSignInfo) {
            return 2;
        } else {
            return 0;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createItemHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        bindItemHolder((ItemHolder) viewHolder, i);
    }

    /**
     * The type must be one returned by getItemViewType. The same number goes to ItemHolder so it
     * looks up the views that this layout holds.
     */
    @NonNull
    public ItemHolder createItemHolder(@NonNull ViewGroup parent, int type) {
        if (type == 1) {
            return new ItemHolder(LayoutInflater.from(context)
                    .inflate(R.layout.select_dp_item, parent, false), 1);
        } else if (type == 2) {
            return new ItemHolder(LayoutInflater.from(context)
                    .inflate(R.layout.select_user_item, parent, false), 2);
        } else {
            return new ItemHolder(LayoutInflater.from(context)
                    .inflate(R.layout.item_view_between, parent, false), 0);
        }
    }

    public void bindItemHolder(@NonNull ItemHolder holder, final int position) {
        // The Integer divider matches neither branch, so it gets no text; only its delete view, if
        // its layout has one, gets a listener.
        final Object item = items.get(position);
        if (item != null) {
            if (item instanceof DepartInfo) {
                // A department named Sales with count 4 shows as Sales(4).
                holder.titleView.setText(((DepartInfo) item).getName() + "(" + ((DepartInfo) item).getCount() + ")");
            } else if (item instanceof OAUnSignInfo) {
                FrescoUtils.setAvatarImage(context, holder.headImage, "", 3);
                holder.titleView.setText(((OAUnSignInfo) item).getName());
            }


            // The listener captures this item and this position when the row is bound, not when it
            // is tapped.
            if (holder.deleteView != null) {
                holder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {

                            // Every group id in OrgSelectionManager is visited, so the item is
                            // cleared in every group that lists it. updateSelection only re-puts
                            // keys that already exist, so the map is not structurally changed
                            // while this iterator runs.
                            Iterator<Map.Entry<Integer, OaSelectionGroup>> iterator = OrgSelectionManager.getInstance().getGroups().entrySet().iterator();
                            if (item instanceof DepartInfo) {
                                while (iterator.hasNext()) {
                                    Map.Entry<Integer, OaSelectionGroup> itemEntry = iterator.next();
                                    // For a department, entries with this dptId get status 0; the
                                    // null user id matches no user key, so users are left as they
                                    // are.
                                    OrgSelectionManager.getInstance().updateSelection(itemEntry.getKey(), ((DepartInfo) item).getDptId(), 0, null, 0);
                                }
                            } else if (item instanceof OAUnSignInfo) {
                                while (iterator.hasNext()) {
                                    Map.Entry<Integer, OaSelectionGroup> itemEntry = iterator.next();
                                    // For a user, entries keyed by this user id get status 0, and
                                    // the department part is passed dptId 0 with status 0.
                                    OrgSelectionManager.getInstance().updateSelection(itemEntry.getKey(), 0, 0, ((OAUnSignInfo) item).getLekeUserId(), 0);
                                }
                            }


                            // The row is removed from the list only; redrawing is left to the
                            // listener, which receives this same live list.
                            items.remove(position);
                            listener.onChanged(items);
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Type 1, a department, binds only the title and delete views. Any other type also binds the
     * avatar view, which stays null when its layout lacks that id, since findViewById returns
     * null.
     */
    class ItemHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private LinearLayout deleteView;
        private SimpleDraweeView headImage;
        public ItemHolder(View itemView, int type) {
            super(itemView);
            if (type == 1) {
                titleView = itemView.findViewById(R.id.item_title);
                deleteView = itemView.findViewById(R.id.item_delete);
            } else {
                deleteView = itemView.findViewById(R.id.item_delete);
                titleView = itemView.findViewById(R.id.item_title);
                headImage = itemView.findViewById(R.id.item_oa_user_head_img);
            }
        }
    }

    /**
     * Called after a row is deleted, with the adapter's own items list rather than a copy.
     */
    public interface Listener {
        void onChanged(List<Object> items);
    }
}
