/*
 * Keeps one flat list of rows for an announcement RecyclerView: Integer time rows,
 * AfficheMessageEntity rows, one Boolean divider row and FooterItem rows, which getItemViewType
 * maps to view types 0, 1, 2 and 100. Incoming AfficheSummary, MessageNotify or
 * AfficheMessageEntity objects are converted by fromSummary or fromNotify and checked by id
 * against the rows already shown. An entry gets a time row in front of it when
 * TimeFormatUtils.isGapAtLeastFiveMinutes accepts the gap. insertItems sorts a batch by startTime
 * and splits it between the top and the bottom of the list, while appendItems adds to the bottom
 * in the order given. The announces field collects converted entities apart from the rows, and
 * clearAll empties both.
 */
package com.fenvilin.letalk.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meltavel.log.watcher.Debugger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.affiche.AfficheMessageEntity;
import com.fenvilin.letalk.http.entity.affiche.AfficheSummary;
import com.fenvilin.letalk.http.entity.affiche.MessageContentHtmlInfo;
import com.fenvilin.letalk.http.entity.message.MessageNotify;
import com.fenvilin.letalk.ui.widget.AnnounceItemView;
import com.fenvilin.letalk.ui.widget.message.TimeRenderView;
import com.fenvilin.letalk.ui.widget.pull.FooterItem;
import com.fenvilin.letalk.ui.widget.pull.PullDownRefreshAdapter;
import com.fenvilin.letalk.utils.TimeFormatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AfficheListAdapter extends PullDownRefreshAdapter {

    /**
     * Rows in display order. Each element's class picks its view type, so only Integer,
     * AfficheMessageEntity, Boolean and FooterItem elements get a known type.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Converted entities passed to this adapter, including ones that insertItems later skips as
     * duplicates. No row is built from this list.
     */
    private List<AfficheMessageEntity> announces = new ArrayList<>();
    private Context context;
    private ItemClickListener itemClickListener;
    private ImageClickListener imageClickListener;
    /**
     * How many of the latest entries in the next insertItems batch count as new. A value of 0 or
     * less places no divider, and the value is not reset after use.
     */
    private int newCount;
    /**
     * insertItems sets this to false once it places the divider. At most one Boolean row is added
     * until setShowDivider(true) is called again, and clearAll does not reset it.
     */
    private boolean showDivider = true;
    private int announceType;
    private String keyword;

    /**
     * Refreshes no rows, so views show the new type and keyword only when they are bound again.
     */
    public void setTypeAndKeyword(int type, String keyword) {
        this.announceType = type;
        this.keyword = keyword;
    }

    /**
     * Empties the rows but keeps announces, so getAnnounces still returns the earlier entities.
     */
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public List<AfficheMessageEntity> getAnnounces() {
        return this.announces;
    }

    private void addAnnounces(List<AfficheMessageEntity> announceList) {
        if (announceList == null || announceList.size() == 0) {
            return;
        }
        this.announces.addAll(announceList);
    }

    /**
     * A null or empty list is ignored and the current rows stay. Otherwise rows and announces are
     * replaced through insertItems, and its refreshFooterRange call is the only refresh done here.
     */
    public void setAnnounces(List<AfficheMessageEntity> announces) {
        if (announces != null && announces.size() > 0) {
            this.items.clear();
            this.announces.clear();
            this.insertItems(announces);
        }
    }

    /**
     * Linear scan over every row, looking only at entity rows and skipping time, divider and
     * footer rows.
     */
    private boolean containsId(String id) {
        if (items.size() > 0) {
            for (Object object : items) {
                if (object instanceof AfficheMessageEntity) {
                    AfficheMessageEntity item = (AfficheMessageEntity) object;
                    if (item.id.equals(id)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    public AfficheListAdapter(Context context, int announceType) {
        super(context);
        this.context = context;
        this.announceType = announceType;
    }

    /**
     * Adds to the bottom in the order given, without sorting. Anything other than a List is only
     * logged. New rows are collected in appendItems and added to items after the loop, so
     * containsId and the gap check below see items as it was before this call.
     */
    public void appendItems(Object object) {
        if (object == null) {
            Debugger.d("AfficheListAdapter", "obj is null");
            return;
        }
        if (object instanceof List) {
            List<Object> appendItems = new ArrayList<>();
            List<Object> list = (List) object;
            for (Object item : list) {
                AfficheMessageEntity announce = null;
                if (item instanceof AfficheSummary) {
                    announce = fromSummary((AfficheSummary) item);
                } else if (item instanceof MessageNotify) {
                    announce = fromNotify((MessageNotify) item);
                }
                // An entry that cannot be converted, or whose id is already shown, ends the loop
                // here. Entries converted before it are still shown.
                if (announce != null && !containsId(announce.id)) {
                    List<AfficheMessageEntity> announceList = new ArrayList<>();
                    announceList.add(announce);
                    addAnnounces(announceList);
                    if (items.size() > 0) {
                        // The gap is measured only when the last existing row is an entity. If it
                        // is a time, divider or footer row, no time row is added.
                        Object lastItem = items.get(items.size() - 1);
                        if (lastItem instanceof AfficheMessageEntity) {
                            AfficheMessageEntity itemMessageEntity = (AfficheMessageEntity) lastItem;
                            // startTime / 1000 is cut to int to match the Integer time rows, e.g.
                            // 1,500,000 becomes 1500.
                            int time = (int) (itemMessageEntity.startTime / 1000);
                            int newTime = (int) (announce.startTime / 1000);
                            if (TimeFormatUtils.isGapAtLeastFiveMinutes(time, newTime)) {
                                appendItems.add(newTime);
                            }
                        }
                    } else {
                        // With no rows yet, only an AfficheSummary gets a leading time row,
                        // checked against 0. A MessageNotify entry starts the list without one.
                        if (item instanceof AfficheSummary) {
                            int time = (int) (announce.startTime / 1000);
                            if (TimeFormatUtils.isGapAtLeastFiveMinutes(0, time)) {
                                appendItems.add(time);
                            }
                        }
                    }
                    appendItems.add(announce);
                } else {
                    break;
                }
            }
            // One notifyDataSetChanged covers the whole batch, and it runs even when nothing was
            // collected.
            items.addAll(appendItems);
            notifyDataSetChanged();
        } else {
            Debugger.d("AfficheListAdapter", "obj is not list");
            return;
        }

    }

    /**
     * Returns null for a non-List or an empty list. Elements of other types are dropped and
     * AfficheMessageEntity elements are used as they are, so the result can still be empty.
     */
    private List<AfficheMessageEntity> toAnnounceList(Object object) {
        List<AfficheMessageEntity> announceList;
        if (!(object instanceof List)) {
            announceList = null;
        } else {
            List<Object> insertItems = (List) object;
            if (insertItems.size() == 0) {
                announceList = null;
            } else {
                List<AfficheMessageEntity> announceTemp = new ArrayList<>();
                for (Object item : insertItems) {
                    AfficheMessageEntity announce = null;
                    if (item instanceof AfficheSummary) {
                        announce = fromSummary((AfficheSummary) item);
                    } else if (item instanceof MessageNotify) {
                        announce = fromNotify((MessageNotify) item);
                    } else if (item instanceof AfficheMessageEntity) {
                        announce = (AfficheMessageEntity) item;
                    }
                    if (announce != null) {
                        announceTemp.add(announce);
                    }
                }
                announceList = announceTemp;
            }
        }
        return announceList;
    }

    /**
     * Unlike clearItems, this also empties announces. newCount and showDivider keep their values.
     */
    public void clearAll() {
        items.clear();
        announces.clear();
        notifyDataSetChanged();
    }

    public void setNewCount(int newCount) {
        this.newCount = newCount;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    /**
     * 插入消息
     *
     * @param object
     */
    public void insertItems(Object object) {
        // Non-List or empty input changes nothing and triggers no refresh.
        if (!(object instanceof List) || ((List) object).size() == 0) {
            return;
        }
        List<AfficheMessageEntity> insertItems = toAnnounceList(object);
        if (insertItems != null && insertItems.size() > 0) {
            // Sorts by ascending startTime. Collections.sort is stable, so entries with equal
            // times keep their input order.
            Collections.sort(insertItems, new TimeComparator());
            // Every converted entity goes into announces here, before the duplicate filter below.
            addAnnounces(insertItems);
            // lastAnnounceList is put in front of the existing rows and newAnnounceList after
            // them.
            List<Object> lastAnnounceList = new ArrayList<>();
            List<Object> newAnnounceList = new ArrayList<>();
            // preTime starts at 0, so the first kept entry is measured against 0 unless the check
            // below replaces it.
            int preTime = 0;
            for (int i = 0; i < insertItems.size(); i++) {
                AfficheMessageEntity item = insertItems.get(i);
                // Duplicates are skipped before the divider test. If the entry at the divider
                // index is a duplicate, no divider is placed in this batch.
                if (containsId(item.id)) {
                    continue;
                }
                // The divider goes before the last newCount entries of the sorted batch, e.g. 10
                // entries with newCount 3 put it before index 7. It always lands in
                // lastAnnounceList, at the top.
                if (newCount > 0 && i == (insertItems.size() - newCount) && showDivider) {
                    showDivider = false;
                    lastAnnounceList.add(true);
                }
                int time = (int) (item.startTime / 1000);
                boolean compareMax = false;
                Object minObj;
                // items does not change inside this loop, so the second-to-last row is the same
                // for every entry. When it is a time row and this entry is later, the entry goes
                // to the bottom and its gap is measured from that time.
                if (items.size() > 1 && (minObj = items.get(items.size() - 2)) instanceof Integer) {
                    int min = (int) minObj;
                    if (time > min) {
                        compareMax = true;
                        preTime = min;
                    }
                }
                // The time row goes into the same list as its entry, directly before it.
                if (TimeFormatUtils.isGapAtLeastFiveMinutes(preTime, time)) {
                    if (compareMax) {
                        newAnnounceList.add(time);
                    } else {
                        lastAnnounceList.add(time);
                    }
                }
                if (compareMax) {
                    newAnnounceList.add(item);
                } else {
                    lastAnnounceList.add(item);
                }
                // Each entry is measured against the previous kept entry unless the bottom check
                // above overrides it.
                preTime = time;
            }
            // Counts only the rows put at the top, including divider and time rows, and is handed
            // to refreshFooterRange.
            int dataCount = lastAnnounceList.size();
            items.addAll(0, lastAnnounceList);
            if (newAnnounceList.size() > 0) {
                items.addAll(newAnnounceList);
            }
            Debugger.d("AfficheListAdapter", "deleteAnnounceData update view lastAnnounceList:" + lastAnnounceList.size() + ":newAnnounceList;" + newAnnounceList.size() + ";mAnnounceDataList:" + items.size());
            refreshFooterRange(dataCount);
        }
    }

    /**
     * Returns the index of the first Boolean row, or -1. The last row is never examined, so a
     * divider in the final position also gives -1.
     */
    public int findDividerIndex() {
        if (items.size() == 0) {
            return -1;
        }
        for (int i = 0; i < items.size() - 1; i++) {
            Object object = items.get(i);
            if (object instanceof Boolean) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 时间排序
     */
    private static class TimeComparator implements Comparator {

        /**
         * Raw Comparator: both arguments are cast to AfficheMessageEntity, so any other element
         * type throws ClassCastException.
         */
        @Override
        public int compare(Object o1, Object o2) {
            return compareTime((AfficheMessageEntity) o1, (AfficheMessageEntity) o2);
        }

        /**
         * Compares with < and > instead of subtracting, so large long startTime values cannot
         * overflow the int result.
         */
        public int compareTime(AfficheMessageEntity temp1, AfficheMessageEntity temp2) {

            if (temp1.startTime > temp2.startTime) {
                return 1;
            } else if (temp1.startTime < temp2.startTime) {
                return -1;
            }
            return 0;
        }
    }

    /**
     * Every summary gets the look-up-detail string as its extra info.
     */
    private AfficheMessageEntity fromSummary(AfficheSummary summary) {
        AfficheMessageEntity announce = new AfficheMessageEntity();
        announce.buildFromSummary(summary);
        announce.setExtraInfo(context.getString(R.string.find_look_up_detail));
        return announce;
    }

    /**
     * Label rule: an empty hrefUrl gives an empty label. With a hrefUrl, the button name from
     * extra is used, or the look-up-detail string when that name is empty or extra is absent.
     */
    private AfficheMessageEntity fromNotify(MessageNotify notify) {
        AfficheMessageEntity announce = new AfficheMessageEntity();
        announce.buildFromNotify(notify);
        String sourceUrl = announce.hrefUrl;
        String buttonName = null;
        if (notify != null && notify.extra != null) {
            buttonName = notify.extra.getButtonName();
        }
        if (TextUtils.isEmpty(sourceUrl)) {
            buttonName = "";
        } else {
            if (TextUtils.isEmpty(buttonName)) {
                buttonName = context.getString(R.string.find_look_up_detail);
            }
        }
        announce.setExtraInfo(buttonName);
        return announce;
    }

    private static class TimeViewHolder extends RecyclerView.ViewHolder {

        private TimeRenderView timeView;

        private TimeViewHolder(TimeRenderView itemView) {
            super(itemView);
            timeView = itemView;
        }
    }

    private static class AnnounceViewHolder extends RecyclerView.ViewHolder {

        private AnnounceItemView announceView;

        private AnnounceViewHolder(AnnounceItemView itemView) {
            super(itemView);
            announceView = itemView;
        }
    }

    private static class DividerViewHolder extends RecyclerView.ViewHolder {

        private View divider;

        private DividerViewHolder(View itemView) {
            super(itemView);
            divider = itemView;
        }
    }

    /**
     * View types match getItemViewType: 0 for time, 1 for entity, 2 for divider. Any other type,
     * including 100 and -1, gets null here.
     */
    @Override
    public RecyclerView.ViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 0:
                viewHolder = new TimeViewHolder(TimeRenderView.create(context, parent));
                break;
            case 1:
                viewHolder = new AnnounceViewHolder(AnnounceItemView.inflateItem(context, parent));
                break;
            case 2:
                viewHolder = new DividerViewHolder(LayoutInflater.from(context).inflate(R.layout.sys_news_line_divider, parent, false));
                break;
        }

        return viewHolder;
    }

    /**
     * Dispatches by holder class, not by view type. The divider view is set visible on every bind.
     */
    @Override
    public void bindItemViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TimeViewHolder) {
            TimeViewHolder timeVH = (TimeViewHolder) holder;
            bindTimeView(position, timeVH.timeView);
        } else if (holder instanceof AnnounceViewHolder) {
            AnnounceViewHolder announceVH = (AnnounceViewHolder) holder;
            bindAnnounceView(position, announceVH.announceView);
        } else if (holder instanceof DividerViewHolder) {
            ((DividerViewHolder) holder).divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public List<Object> getDataList() {
        return items;
    }

    @Override
    public int getItemType(int position) {
        return getItemViewType(position);
    }

    /**
     * Counts every row, including time, divider and footer rows.
     */
    @Override
    public int getDataCount() {
        return getRowCount();
    }

    /**
     * Throws IndexOutOfBoundsException when position is outside items. A null element or an
     * unknown class gives -1.
     */
    @Override
    public int getItemViewType(int position) {


        int itemViewType = -1;

        Object obj = items.get(position);
        if (obj != null) {
            if (obj instanceof Integer) {
                itemViewType = 0;
            } else if (obj instanceof AfficheMessageEntity) {
                itemViewType = 1;
            } else if (obj instanceof FooterItem) {
                itemViewType = 100;
            } else if (obj instanceof Boolean) {
                itemViewType = 2;
            }
        }
        return itemViewType;
    }

    public int getRowCount() {
        return (items == null ? 0 : items.size());
    }

    /**
     * Returns null outside the range instead of throwing.
     */
    public Object getItem(int position) {
        return (position < getRowCount() && position >= 0 ? items.get(position) : null);
    }

    /**
     * The id is the position, so ids shift when insertItems puts rows at the top.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    private View bindTimeView(int position, TimeRenderView convertView) {

        // The row at position must be an Integer time row, or the cast fails.
        Integer time = (Integer) items.get(position);
        convertView.setTextBackgroundColor(Color.TRANSPARENT);
        convertView.setTime(time);
        return convertView;
    }

    /**
     * The click listener gets the position captured at bind time. It is an index into the whole
     * row list, time and divider rows included, not into announces. Handlers read the listener
     * fields at click time, so a listener set after binding still receives clicks.
     */
    private View bindAnnounceView(final int position, AnnounceItemView convertView) {
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
        // getImaTag may return null, and then no image click handler is set.
        SimpleDraweeView imageView = convertView.getImaTag();
        if (imageView != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imageClickListener != null) {
                        imageClickListener.onClick();
                    }
                }
            });
        }
        // The type is set before the entity is passed, and the keyword goes along with the image
        // tag call.
        convertView.setType(announceType);
        convertView.setImageTagShow((AfficheMessageEntity) items.get(position), keyword);
        convertView.setText((AfficheMessageEntity) items.get(position));
        return convertView;

    }

    public interface ItemClickListener {
        void onItemClick(int position);

    }

    public interface ImageClickListener {
        void onClick();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setImageClickListener(ImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }
}
