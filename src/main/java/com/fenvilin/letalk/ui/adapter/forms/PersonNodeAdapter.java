/*
 * Lists the approval steps of a form as a vertical chain of person nodes. Each node shows the
 * first chosen user of its step, or a placeholder for picking one. Binding draws the connector
 * lines, puts a star on the first node and shows a delete-node button unless only one node exists.
 * Taps go to PersonActionListener with the position bound at that time: removing a node, clearing
 * its person, or picking a person. Picking also opens the organisation contact screen for a result
 * with request code 301 from the hosting Activity, and the listener's owner is expected to update
 * the steps and call setItems again.
 */
package com.fenvilin.letalk.ui.adapter.forms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavel.cordova.plugin.letalk.entity.ChoiceEntity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.oa.form.ApprovalStep;
import com.fenvilin.letalk.ui.activity.org.OrgContactActivity;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.utils.FrescoUtils;
import com.fenvilin.libs.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class PersonNodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only the first entry of each step's selected-user list is ever displayed or opened.
     */
    private List<ApprovalStep> items = new ArrayList<>();
    private Context context;
    /**
     * This may be null. Every click handler checks it before calling.
     */
    private PersonActionListener listener;

    public PersonNodeAdapter(Context context, PersonActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Replaces the contents with the given steps and redraws every row. The argument must not be
     * null because addAll reads from it.
     */
    public void setItems(List<ApprovalStep> items) {
        if (this.items != null&&this.items.size()>0) {
            this.items.clear();
        }
        this.items.addAll(items);
        this.notifyDataSetChanged();

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view is inflated without a parent, so the inflater does not apply the root layout
        // params from the XML.
        View view = View.inflate(context, R.layout.person_node_item, null);
        return new PersonNodeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        PersonNodeViewHolder nodeHolder = (PersonNodeViewHolder) holder;
        // The first node's upper connector is INVISIBLE rather than GONE, so it keeps its space
        // and the rows stay aligned.
        if (position == 0) {
            nodeHolder.topLineView.setVisibility(View.INVISIBLE);
        } else {
            nodeHolder.topLineView.setVisibility(View.VISIBLE);

        }
        // With a single node the delete-node button is hidden, so the last remaining node cannot
        // be removed through it.
        if (items.size() == 1) {
            nodeHolder.deleteNodeView.setVisibility(View.GONE);
        } else {
            nodeHolder.deleteNodeView.setVisibility(View.VISIBLE);

        }
        if (position == 0) {
            nodeHolder.starView.setVisibility(View.VISIBLE);
        } else {
            nodeHolder.starView.setVisibility(View.GONE);
        }

        // The last node has no lower connector and no bottom padding under its name. Every other
        // node gets 30dp of padding, which leaves room for the line down to the next node. For
        // example, with 3 items only position 2 takes the first branch.
        if (position + 1 == items.size()) {
            nodeHolder.lineView.setVisibility(View.INVISIBLE);
            nodeHolder.nameView.setPadding(0, 0, 0, 0);
        } else {
            nodeHolder.lineView.setVisibility(View.VISIBLE);
            nodeHolder.nameView.setPadding(0, 0, 0, DensityUtils.dpToPx(context, 30.0F));
        }

        // A step counts as filled only if its first selected user has a non-empty true name.
        // Otherwise the add-person icon and the choose hint appear and the clear button is hidden.
        if (items.get(position).getSelectLekeUserList() != null && items.get(position).getSelectLekeUserList().size() > 0 && !TextUtils.isEmpty(items.get(position).getSelectLekeUserList().get(0).getTrueName())) {
            nodeHolder.nameView.setText(items.get(position).getSelectLekeUserList().get(0).getTrueName());
            FrescoUtils.setAvatarImage(context, nodeHolder.headView, items.get(position).getSelectLekeUserList().get(0).getUserIcon(),3);
            nodeHolder.chooseDescView.setVisibility(View.GONE);
            nodeHolder.deleteView.setVisibility(View.VISIBLE);

        } else {
            nodeHolder.nameView.setText("");
            nodeHolder.headView.setActualImageResource(R.drawable.ic_menu_person_add);
            nodeHolder.chooseDescView.setVisibility(View.VISIBLE);
            nodeHolder.deleteView.setVisibility(View.GONE);
        }
        // Click listeners are reattached on every bind and capture that bind's position. They
        // therefore report the position the row had when it was last bound.
        nodeHolder.deleteNodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRemoveNode(position);
                }
            }
        });
        nodeHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClearPerson(position);
                }
            }
        });
        nodeHolder.headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A filled step with a non-empty user id opens that user's contact page. The id
                // string is parsed as a long, so a non-numeric id throws NumberFormatException.
                if (items.get(position).getSelectLekeUserList() != null && items.get(position).getSelectLekeUserList().size() > 0 && !TextUtils.isEmpty(items.get(position).getSelectLekeUserList().get(0).getLekeUserId())) {
                    ChatUiHelper.openContactInfo(context, Long.parseLong(items.get(position).getSelectLekeUserList().get(0).getLekeUserId()), -1);
                } else {
                    Intent intent = new Intent(context, OrgContactActivity.class);
                    intent.putExtra("pageType", 0);
                    intent.putExtra("isOrg", true);
                    intent.putExtra("can_select_dp", true);
                    intent.putExtra("search_user_to_group", true);
                    // Otherwise the contact picker opens with a ChoiceEntity read from an empty
                    // Parcel and given choice type 3. The selection reaches the host Activity's
                    // onActivityResult with code 301, and onPickPerson tells the listener which
                    // node it is for.
                    Parcel parcel = Parcel.obtain();
                    ChoiceEntity choiceEntity = ChoiceEntity.CREATOR.createFromParcel(parcel);
                    parcel.recycle();
                    choiceEntity.choiceType = 3;
                    if (choiceEntity != null) {
                        intent.putExtra("select_info", choiceEntity);
                    }
                    ((Activity) context).startActivityForResult(intent, 301);
                    if (listener != null) {
                        listener.onPickPerson(position);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds a node row's child views, looked up once when the row is inflated.
     */
    class PersonNodeViewHolder extends RecyclerView.ViewHolder {
        public PersonNodeViewHolder(View itemView) {
            super(itemView);
            tagView = itemView.findViewById(R.id.node_tag);
            lineView = itemView.findViewById(R.id.node_line);
            descView = itemView.findViewById(R.id.node_descr);
            headView = itemView.findViewById(R.id.node_head);
            deleteView = itemView.findViewById(R.id.node_delete);
            nameView = itemView.findViewById(R.id.node_name);
            deleteNodeView = itemView.findViewById(R.id.node_delete_node);
            chooseDescView = itemView.findViewById(R.id.node_chose_descr);
            starView = itemView.findViewById(R.id.node_star);
            topLineView = itemView.findViewById(R.id.node_top_line);
        }

        public ImageView tagView;
        public View lineView;
        public TextView descView;
        public SimpleDraweeView headView;
        public ImageView deleteView;
        public TextView nameView;
        public TextView deleteNodeView;
        public TextView chooseDescView;
        public TextView starView;
        public ImageView topLineView;
    }


    /**
     * Callbacks for the three node actions. Each receives the adapter position the row had when it
     * was bound.
     */
    public interface PersonActionListener {
        void onRemoveNode(int position);

        void onClearPerson(int position);

        void onPickPerson(int position);
    }
}
