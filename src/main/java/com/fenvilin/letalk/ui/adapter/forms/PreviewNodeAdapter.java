/*
 * Shows a form's approval records as a vertical timeline of nodes. Each node has the approver's
 * avatar and name, an opinion text, an action text, a status icon and an approval time. For each
 * row, onBindViewHolder decides which add-node, delete-node and clear-person controls appear. It
 * bases this on the record's status string, approval date and approver id, on whether the row is
 * last, and on the readOnly flag. Later steps in the method override earlier ones, so their order
 * matters. Actions go to NodeActionListener with the bound position, and node deletion first
 * passes through a confirmation dialog; picking an approver opens the organisation contact screen
 * for a result with request code 301.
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
import com.fenvilin.letalk.http.entity.oa.ApproveRecord;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.ui.activity.org.OrgContactActivity;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.utils.FrescoUtils;
import com.fenvilin.letalk.utils.TimeFormatUtils;
import com.fenvilin.libs.view.DialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class PreviewNodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ApproveRecord> nodes = new ArrayList<>();
    private Context context;
    /**
     * Index of the record whose approver is compared with the logged-in user. It is never
     * reassigned in this class, so that record is always the first one.
     */
    private int ownerIndex = 0;
    private NodeActionListener listener;
    /**
     * When true, the add, delete-node and clear-person controls are hidden on every row, whatever
     * the status says.
     */
    private boolean readOnly;

    public PreviewNodeAdapter(Context context, NodeActionListener listener, boolean readOnly) {
        this.context = context;
        this.listener = listener;
        this.readOnly = readOnly;
    }

    /**
     * Replaces the records and redraws all rows. The list passed in must not be null.
     */
    public void setNodes(List<ApproveRecord> nodes) {
        if (this.nodes != null&&this.nodes.size()>0) {
            this.nodes.clear();
        }
        this.nodes.addAll(nodes);
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.priview_node_item, null);
        return new NodeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final NodeViewHolder nodeHolder = (NodeViewHolder) holder;
        // Add-node starts hidden on each bind because holders are recycled. Only some statuses
        // turn it back on.
        nodeHolder.addNodeView.setVisibility(View.GONE);
        // Whether delete controls may show on a node that has no approval date. The status
        // branches set it, and the date check further down reads it.
        final boolean[] isShowAddBtn = {true};
        //默认需要添加流程按钮
        if (position == 0) {
            // The first row paints its upper connector white; every other row uses the grey dbdbdb
            // color.
            nodeHolder.topLineView.setBackgroundColor(context.getResources().getColor(R.color.color_white));
        } else {
            nodeHolder.topLineView.setBackgroundColor(context.getResources().getColor(R.color.color_dbdbdb));
        }
        if (!TextUtils.isEmpty(nodes.get(position).getApproveUserName()))
            nodeHolder.nameView.setText(nodes.get(position).getApproveUserName());
        else
            nodeHolder.nameView.setText("");
        if (!TextUtils.isEmpty(nodes.get(position).getApproveOption()))
            nodeHolder.descView.setText(nodes.get(position).getApproveOption());
        else
            nodeHolder.descView.setText("");
        if (!TextUtils.isEmpty(nodes.get(position).getApproveAction())) {
            nodeHolder.statusDescView.setText(nodes.get(position).getApproveAction());
            nodeHolder.statusDescView.setVisibility(View.VISIBLE);
        } else {
            nodeHolder.statusDescView.setText("");
            nodeHolder.statusDescView.setVisibility(View.GONE);

        }
        // The color is reset to grey before the status is checked, so a recycled row cannot keep
        // the color from an earlier status. Statuses 1 to 5 then override it.
        nodeHolder.statusDescView.setTextColor(context.getResources().getColor(R.color.color_666666));
        if (!TextUtils.isEmpty(nodes.get(position).getApproveWfStatus())) {
            // The status is stored as a string and parsed here, so a non-numeric value throws
            // NumberFormatException. Statuses 0 to 6 all clear the add-button flag, but only
            // status 1 also shows add-node. Any other number behaves like a missing status.
            int status = Integer.parseInt(nodes.get(position).getApproveWfStatus());
            if (status == 0 || status == 6) {
                //审批通过
                isShowAddBtn[0] = false;
                nodeHolder.statusView.setImageResource(R.drawable.ic_form_access);
                nodeHolder.statusView.setVisibility(View.VISIBLE);
            } else if (status == 1) {
                isShowAddBtn[0] = false;
                //审核等待
                nodeHolder.statusDescView.setTextColor(context.getResources().getColor(R.color.color_ff9900));
                nodeHolder.statusView.setImageResource(R.drawable.ic_form_waiting);
                nodeHolder.statusView.setVisibility(View.VISIBLE);
                nodeHolder.addNodeView.setVisibility(View.VISIBLE);
            } else if (status == 2) {
                isShowAddBtn[0] = false;
                //审核通过
                nodeHolder.statusDescView.setTextColor(context.getResources().getColor(R.color.color_39b881));
                nodeHolder.statusView.setImageResource(R.drawable.ic_form_access);
                nodeHolder.statusView.setVisibility(View.VISIBLE);
            } else if (status == 3) {
                isShowAddBtn[0] = false;
                //撤销
                nodeHolder.statusDescView.setTextColor(context.getResources().getColor(R.color.color_fe533a));
                nodeHolder.statusView.setImageResource(R.drawable.ic_form_cancel);
                nodeHolder.statusView.setVisibility(View.VISIBLE);
            } else if (status == 4) {
                isShowAddBtn[0] = false;
                //回退
                nodeHolder.statusDescView.setTextColor(context.getResources().getColor(R.color.color_fe533a));
                nodeHolder.statusView.setImageResource(R.drawable.ic_form_reback);
                nodeHolder.statusView.setVisibility(View.VISIBLE);
            } else if (status == 5) {
                isShowAddBtn[0] = false;
                //拒绝
                nodeHolder.statusDescView.setTextColor(context.getResources().getColor(R.color.color_fe533a));
                nodeHolder.statusView.setImageResource(R.drawable.ic_form_refuse);
                nodeHolder.statusView.setVisibility(View.VISIBLE);
            } else {
                // An unknown status number falls back to the editable layout: the delete and add
                // controls are shown and the status icon is hidden.
                isShowAddBtn[0] = true;
                nodeHolder.deleteNodeView.setVisibility(View.VISIBLE);
                nodeHolder.deleteView.setVisibility(View.VISIBLE);
                nodeHolder.addNodeView.setVisibility(View.VISIBLE);
                nodeHolder.statusView.setVisibility(View.GONE);
            }
        } else {
            // A missing status is treated the same as an unknown status number.
            nodeHolder.deleteNodeView.setVisibility(View.VISIBLE);
            nodeHolder.deleteView.setVisibility(View.VISIBLE);
            nodeHolder.statusView.setVisibility(View.GONE);
            isShowAddBtn[0] = true;
            nodeHolder.addNodeView.setVisibility(View.VISIBLE);
        }
        // When the logged-in user is the approver of the record at ownerIndex, add-node is hidden
        // on every row.
        if (nodes.get(ownerIndex).getApproveUserId() == IMLoginManager.getInstance().getPeerId()) {
            nodeHolder.addNodeView.setVisibility(View.GONE);
        }
        // A positive approval date means the node was handled. The time is then shown and both
        // delete controls are hidden, whatever the status.
        if (nodes.get(position).getApproveDate() > 0) {
            nodeHolder.timeView.setVisibility(View.VISIBLE);
            nodeHolder.timeView.setText(TimeFormatUtils.formatDotDate(nodes.get(position).getApproveDate()));
            nodeHolder.deleteNodeView.setVisibility(View.GONE);
            nodeHolder.deleteView.setVisibility(View.GONE);

        } else {
            nodeHolder.timeView.setVisibility(View.GONE);
            nodeHolder.timeView.setText("");
            // Without a date, the flag decides. For example, status "1" leaves the flag false, so
            // the delete controls are hidden even though add-node shows. An empty status sets the
            // flag true, so both delete controls show.
            if (isShowAddBtn[0]) {
                nodeHolder.deleteNodeView.setVisibility(View.VISIBLE);
                nodeHolder.deleteView.setVisibility(View.VISIBLE);
            } else {
                nodeHolder.deleteNodeView.setVisibility(View.GONE);
                nodeHolder.deleteView.setVisibility(View.GONE);
            }
        }
        // A positive approver id shows that person's avatar. Otherwise the add-person icon and the
        // choose hint appear, and the clear button is hidden even if an earlier step showed it.
        if (nodes.get(position).getApproveUserId() > 0) {
            FrescoUtils.setAvatarImage(context, nodeHolder.headView, nodes.get(position).getApproveUserLogoUrl(),3);
            nodeHolder.chosePersonView.setVisibility(View.GONE);

        } else {
            nodeHolder.headView.setImageResource(R.drawable.ic_menu_person_add);
            nodeHolder.deleteView.setVisibility(View.GONE);
            nodeHolder.chosePersonView.setVisibility(View.VISIBLE);

        }
        nodeHolder.headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any non-zero approver id opens that contact's page. Only an id of 0 opens the
                // contact picker.
                if (nodes.get(position).getApproveUserId() != 0) {
                    ChatUiHelper.openContactInfo(context, nodes.get(position).getApproveUserId(), -1);
                } else {
                    Intent intent = new Intent(context, OrgContactActivity.class);
                    intent.putExtra("pageType", 0);
                    intent.putExtra("isOrg", true);
                    intent.putExtra("can_select_dp", true);
                    intent.putExtra("search_user_to_group", true);
                    // The picker receives a ChoiceEntity read from an empty Parcel and given
                    // choice type 3. The selection reaches the host Activity's onActivityResult
                    // with code 301, and onPickPerson tells the listener which node it is for. The
                    // cast needs an Activity context.
                    Parcel parcel = Parcel.obtain();
                    ChoiceEntity choiceEntity = ChoiceEntity.CREATOR.createFromParcel(parcel);
                    parcel.recycle();
                    choiceEntity.choiceType = 3;
                    if (choiceEntity != null) {
                        intent.putExtra("select_info", choiceEntity);
                    }
                    ((Activity) context).startActivityForResult(intent, 301);
                    if (listener != null)
                        listener.onPickPerson(position);
                }
            }
        });
        // The last row never offers add-node and hides its lower connector. For example, with 4
        // records only position 3 takes this branch.
        if (nodes.size() == position + 1) {
            nodeHolder.addNodeView.setVisibility(View.GONE);
            nodeHolder.lineView.setVisibility(View.INVISIBLE);
        } else {
            nodeHolder.lineView.setVisibility(View.VISIBLE);
        }
        nodeHolder.deleteNodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting a node needs confirmation first. The listener hears about it only if
                // the user presses the delete button in the dialog.
                showDeleteConfirm(context, position);

            }
        });
        nodeHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The avatar is reset at once, before the listener updates the data. With no
                    // listener set, nothing changes.
                    nodeHolder.headView.setImageResource(R.drawable.ic_menu_person_add);
                    listener.onClearPerson(position);
                }
            }
        });
        nodeHolder.addNodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onAddNode(position);
            }
        });
        // This check comes last, so read-only mode overrides every branch above.
        if (readOnly) {
            nodeHolder.addNodeView.setVisibility(View.GONE);
            nodeHolder.deleteView.setVisibility(View.GONE);
            nodeHolder.deleteNodeView.setVisibility(View.GONE);
        }
    }

    /**
     * A touch outside the dialog does not dismiss it. Cancel only closes the dialog, while delete
     * closes it and then passes the captured position to onDeleteNode.
     */
    private void showDeleteConfirm(Context context, final int position) {
        final DialogBuilder dialog = new DialogBuilder(context, R.style.LeTalk_Dialog);
        dialog.setTitleText(null)
                .setMessage(R.string.is_sure_delete_node)
                .setMessageColor(R.color.color_ff5a5a5a)
                .setBackgroundColor("#FFFFFF")
                .setOutsideCancelable(false)
                .setNegativeText(context.getString(R.string.tt_cancel))
                .setPositiveText(context.getString(R.string.common_delete))
                .setNegativeClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                })
                .setPositiveClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (listener != null)
                            listener.onDeleteNode(position);
                    }
                }).show();

    }

    @Override
    public int getItemCount() {
        return nodes.size();
    }

    /**
     * Holds a row's child views, looked up once per inflated row.
     */
    class NodeViewHolder extends RecyclerView.ViewHolder {
        public NodeViewHolder(View itemView) {
            super(itemView);
            tagView = itemView.findViewById(R.id.node_tag);
            lineView = itemView.findViewById(R.id.node_line);
            headView = itemView.findViewById(R.id.node_head);
            deleteView = itemView.findViewById(R.id.node_delete);
            statusView = itemView.findViewById(R.id.node_stuta);
            nameView = itemView.findViewById(R.id.node_name);
            statusDescView = itemView.findViewById(R.id.node_stuta_descr);
            descView = itemView.findViewById(R.id.priview_node_desrc);
            deleteNodeView = itemView.findViewById(R.id.priview_delete_node);
            timeView = itemView.findViewById(R.id.priview_time);
            topLineView = itemView.findViewById(R.id.node_top_line);
            chosePersonView = itemView.findViewById(R.id.node_chose_person_descr);
            addNodeView = itemView.findViewById(R.id.add_node);

        }

        public ImageView tagView;
        public View lineView;
        public SimpleDraweeView headView;
        public ImageView deleteView;
        public ImageView statusView;
        public TextView nameView;
        public TextView descView;
        public TextView statusDescView;
        public TextView deleteNodeView;
        public TextView timeView;
        public ImageView topLineView;
        public TextView chosePersonView;
        public ImageView addNodeView;
    }

    /**
     * Each callback receives the adapter position bound when the row was drawn. onAddNode comes
     * from the add button of a row, and onDeleteNode fires only after the user confirms.
     */
    public interface NodeActionListener {
        void onPickPerson(int position);

        void onDeleteNode(int position);

        void onClearPerson(int position);

        void onAddNode(int position);
    }
}
