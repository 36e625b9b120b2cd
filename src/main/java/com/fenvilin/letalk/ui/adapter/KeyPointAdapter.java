/*
 * Shows a list of strings in a RecyclerView, one TextView row per string. The constructor copies
 * the given entries into its own list, so later changes to the caller's list are not seen, and a
 * null or empty list gives zero rows.
 */
package com.fenvilin.letalk.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilin.letalk.R;

import java.util.ArrayList;
import java.util.List;

public class KeyPointAdapter extends RecyclerView.Adapter<KeyPointAdapter.KeyPointViewHolder> {
    private List<String> keyPoints = new ArrayList<>();
    private Context context;

    public KeyPointAdapter(Context context, List<String> keyPoints) {
        this.context = context;
        if (keyPoints == null || keyPoints.size() == 0) {
            return;
        }
        this.keyPoints.addAll(keyPoints);
    }

    @NonNull
    @Override
    public KeyPointViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null parent the row root's layout_ attributes are not turned into layout params,
        // so RecyclerView supplies its defaults.
        View view = LayoutInflater.from(context).inflate(R.layout.item_wrong_key_point_layout, null, false);
        return new KeyPointViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull KeyPointViewHolder holder, int position) {
        holder.keyPointText.setText(keyPoints.get(position));
    }

    @Override
    public int getItemCount() {
        return keyPoints.size();
    }

    public class KeyPointViewHolder extends RecyclerView.ViewHolder {
        private TextView keyPointText;

        private KeyPointViewHolder(View itemView) {
            super(itemView);
            keyPointText = (TextView) itemView.findViewById(R.id.key_point_text);
        }
    }
}
