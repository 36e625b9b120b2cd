/*
 * Shows a grid of people who have not signed in, followed by one footer cell that reports paging
 * state. The footer always sits at position getDataSize(), so getItemCount is one more than the
 * data size. appendData inserts new people before the footer, and setFooterState switches the
 * footer between hidden, loading and end views. Tapping a person opens their contact page.
 */
package com.fenvilin.letalk.ui.adapter.oasign;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavel.log.watcher.Debugger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.oa.OAUnSignInfo;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.utils.UserNameUtils;
import com.fenvilin.libs.spinkit.SpinKitView;

import java.util.ArrayList;
import java.util.List;

public class OaUnSignGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private final int typeItem = 0;
    private final int typeFooter = 1;
    private List<OAUnSignInfo> data = new ArrayList<>();
    /**
     * The single footer holder, created the first time RecyclerView asks for a footer and reused
     * after that. Until then, setFooterState has nothing to update.
     */
    private FooterViewHolder footerHolder;


    public OaUnSignGridAdapter(Context context) {
        this.context = context;
    }

    public int getDataSize() {
        return data.size();
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * Notifies only the inserted range, starting where the old data ended. With 10 people and 5
     * appended, positions 10 to 14 are inserted and the footer moves from 10 to 15. An empty list
     * makes addAll return false, so nothing is notified.
     */
    public void appendData(List<OAUnSignInfo> notice) {
        int oldSize = data.size();
        boolean result = data.addAll(notice);
        if (result) {
            notifyItemRangeInserted(oldSize, notice.size());
        }
    }

    public List<OAUnSignInfo> getData() {
        return data;
    }

    public void setFooterState(FooterState state) {
        if (footerHolder != null) {
            footerHolder.setState(state);
        }
    }


    @Override
    public int getItemViewType(int position) {
        // The position just past the data is the footer. For example, with 6 people, positions 0
        // to 5 are items and 6 is the footer.
        if (getDataSize() == position) {
            return typeFooter;
        }
        return typeItem;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == typeFooter) {
            // Inflates the footer only once and hands back the same holder on later requests.
            if (footerHolder == null) {
                View view = LayoutInflater.from(context).inflate(R.layout.grid_footer, parent, false);
                footerHolder = new FooterViewHolder(view);
            }
            return footerHolder;
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_un_sign_grid_layout, parent, false);
            return new UnSignViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Footer positions are skipped here; their content is driven only by setFooterState.
        if (getItemViewType(position) == typeItem && holder instanceof UnSignViewHolder) {
            final OAUnSignInfo info = data.get(position);
            if (null != info) {
                ((UnSignViewHolder) holder).nameText.setText(info.getName());
                ((UnSignViewHolder) holder).avatar.setImageResource(UserNameUtils.getSexAvatarRes(null));
            }
            ((UnSignViewHolder) holder).gridLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user id is stored as a string and parsed to a long for the contact page,
                    // with -1L as the second id.
                    ChatUiHelper.openContactInfo(context, Long.parseLong(info.getLekeUserId()), -1L);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return getDataSize() + 1;
    }


    public enum FooterState {
        Normal,
        Loading,
        TheEnd
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        SpinKitView progressBar;
        TextView emptyText;

        private FooterViewHolder(View itemView) {
            super(itemView);
            progressBar = (SpinKitView) itemView.findViewById(R.id.progress_bar);
            emptyText = (TextView) itemView.findViewById(R.id.tv_loading);
        }

        /**
         * Each case first hides both views, so at most one of the spinner and the end text is
         * visible; Normal leaves both hidden.
         */
        public void setState(FooterState state) {
            Debugger.d("OaUnSignGridAdapter", "OaUnSignGridAdapter" + state);
            switch (state) {
                case Normal:
                    hideViews();
                    break;
                case Loading:
                    hideViews();
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case TheEnd:
                    hideViews();
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText("");
                    break;
            }
        }

        void hideViews() {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (emptyText != null) {
                emptyText.setVisibility(View.GONE);
            }
        }


    }

    private class UnSignViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView avatar;
        private TextView nameText;
        private RelativeLayout gridLayout;


        private UnSignViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_head_img);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            gridLayout = (RelativeLayout) itemView.findViewById(R.id.grid_layout);
        }
    }
}
