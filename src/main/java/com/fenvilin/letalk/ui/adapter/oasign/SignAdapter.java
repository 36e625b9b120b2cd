/*
 * Drives a RecyclerView of attendance entries in which AttendanceTime, AttendanceRecord and
 * AttendanceSummary objects share one list of Object. getItemViewType chooses one of seven layouts
 * from three inputs: the object's class, the mode/subMode pair set by setDisplayMode and, for
 * records, the attendance nature. onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder hands each holder class to its own bind method. Several binders read the
 * neighbouring items to decide which connector lines, shades and markers to show, so the order of
 * the list shapes how each row looks. Summary rows drive a shared SecondTimer clock and a search
 * animation. Each user action is forwarded to an optional OnSignActionListener.
 */
package com.fenvilin.letalk.ui.adapter.oasign;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.http.entity.oa.attendance.AttendanceRecord;
import com.fenvilin.letalk.http.entity.oa.attendance.AttendanceSummary;
import com.fenvilin.letalk.http.entity.oa.attendance.AttendanceTime;
import com.fenvilin.letalk.ui.helper.SecondTimer;
import com.fenvilin.letalk.ui.widget.LeftPointTextView;
import com.fenvilin.letalk.utils.DateHelper;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.libs.utils.DensityUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Items are held as Object, so most bind methods re-check the class with instanceof before
 * casting, and a row whose object does not match is left with whatever the recycled view showed
 * before.
 */
public class SignAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes produced by getItemViewType and matched in onCreateViewHolder. The -1
     * returned for an out-of-range position matches none of them.
     */
    private static final int ITEM = 0;
    private static final int ITEM_SIGN_OF_WORK = 1;
    private static final int ITEM_SIGN_OF_FIELD = 2;
    private static final int ITEM_CAN_SIGN_ITEM = 3;
    private static final int MARKET_SIGN_ITEM = 4;
    private static final int MARKET_CAN_SIGN_ITEM = 5;
    private static final int REST_DAY_ATTENDANCE_RECORD = 6;

    /**
     * The shown code only tests mode == 2 and subMode == 3; any other values fall into the else
     * branches of getItemViewType. Both are 0 until setDisplayMode is called. mode is also read by
     * bindMarketCanSignHolder.
     */
    private int mode, subMode;

    private Context context;

    /**
     * setItems copies the caller's elements into this list, so later changes to the caller's list
     * do not reach the adapter. The element objects themselves are shared and changed in place:
     * updateLocationRecord writes fields into the summary, and bindWorkTextHolder sets belongField
     * on time items.
     */
    private List<Object> items = new ArrayList<>();

    /**
     * One timer serves every row that shows a clock, and startClock stops it before each restart.
     * May be null, in which case no clock runs and stopClock does nothing.
     */
    private SecondTimer timeTicker;

    /**
     * When non-empty, this shows the fine-tuning button on the market summary row, and on the sign
     * summary row only in state 4. setLocation does not notify, so a change appears on the next
     * bind.
     */
    private String location;

    /**
     * Optional. Every click handler checks it for null, so clicks are dropped until setListener
     * supplies one.
     */
    private OnSignActionListener listener;

    /**
     * timeTicker may be null; the clock methods then do nothing, and the rest of the adapter works
     * without it.
     */
    public SignAdapter(Context context, SecondTimer timeTicker) {
        this.context = context;
        this.timeTicker = timeTicker;
    }

    /**
     * A null or empty list is ignored, so the previous rows stay on screen and the adapter cannot
     * be emptied through this method. Otherwise the contents are replaced and a full refresh is
     * requested.
     */
    public void setItems(List<Object> items) {
        if (null == items || items.size() == 0) {
            return;
        }
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    //设置显示模式
    public void setDisplayMode(int mode, int subMode) {
        this.mode = mode;
        this.subMode = subMode;
    }

    @Override
    public int getItemViewType(int position) {
        // An out-of-range position yields -1, which no layout in onCreateViewHolder handles.
        if (position < 0 || position >= items.size()) {
            return -1;
        }
        int result;
        Object object = items.get(position);
        // mode 2 takes precedence and subMode is ignored. Example: with mode 2, a record maps to
        // MARKET_SIGN_ITEM and anything else to MARKET_CAN_SIGN_ITEM. With subMode 3, an
        // AttendanceTime maps to ITEM, a record of nature 11 to ITEM_SIGN_OF_WORK, any other
        // record to ITEM_SIGN_OF_FIELD, and other objects such as the summary to
        // ITEM_CAN_SIGN_ITEM.
        if (mode == 2) {
            result = MARKET_CAN_SIGN_ITEM;
            if (object instanceof AttendanceRecord) {
                result = MARKET_SIGN_ITEM;
            }
        } else {
            if (subMode == 3) {
                result = ITEM_CAN_SIGN_ITEM;
                if (object instanceof AttendanceTime) {
                    result = ITEM;
                }
                if (object instanceof AttendanceRecord) {
                    result = ITEM_SIGN_OF_FIELD;
                    if (((AttendanceRecord) object).getAttendanceNature() == 11) {
                        result = ITEM_SIGN_OF_WORK;
                    }
                }
            } else {
                // With neither mode 2 nor subMode 3, records map to REST_DAY_ATTENDANCE_RECORD and
                // every other object, an AttendanceTime included, maps to the market summary
                // layout, whose binder only fills in AttendanceSummary objects.
                result = MARKET_CAN_SIGN_ITEM;
                if (object instanceof AttendanceRecord) {
                    result = REST_DAY_ATTENDANCE_RECORD;
                }
            }
        }
        return result;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null for any view type outside the seven codes.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.oa_work_time_text, parent, false);
            viewHolder = new WorkTextHolder(view);
        } else if (viewType == ITEM_SIGN_OF_WORK) {
            View view = LayoutInflater.from(context).inflate(R.layout.oa_sign_of_work_item, parent, false);
            viewHolder = new SignOfWorkHolder(view);
        } else if (viewType == ITEM_SIGN_OF_FIELD) {
            View view = LayoutInflater.from(context).inflate(R.layout.oa_sign_of_field_item, parent, false);
            viewHolder = new SignOfFieldHolder(view);
        } else if (viewType == ITEM_CAN_SIGN_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.oa_can_sign_item, parent, false);
            viewHolder = new CanSignHolder(view);
        } else if (viewType == MARKET_SIGN_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.oa_sign_market_item, parent, false);
            viewHolder = new MarketSignHolder(view);
        } else if (viewType == MARKET_CAN_SIGN_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.oa_market_can_sign_item, parent, false);
            viewHolder = new MarketCanSignHolder(view);
        } else if (viewType == REST_DAY_ATTENDANCE_RECORD) {
            View view = LayoutInflater.from(context).inflate(R.layout.oa_day_of_rest_attendance_record, parent, false);
            viewHolder = new RestDayHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatches by holder class rather than by view type. Each holder class is created for
        // exactly one view type in onCreateViewHolder, so the two chains must be edited together
        // when a layout is added.
        if (holder instanceof WorkTextHolder) {
            bindWorkTextHolder(position, (WorkTextHolder) holder);
        } else if (holder instanceof CanSignHolder) {
            bindCanSignHolder(position, (CanSignHolder) holder);
        } else if (holder instanceof SignOfWorkHolder) {
            bindSignOfWorkHolder(position, (SignOfWorkHolder) holder);
        } else if (holder instanceof SignOfFieldHolder) {
            bindSignOfFieldHolder(position, (SignOfFieldHolder) holder);
        } else if (holder instanceof MarketSignHolder) {
            bindMarketSignHolder(position, (MarketSignHolder) holder);
        } else if (holder instanceof MarketCanSignHolder) {
            bindMarketCanSignHolder(position, (MarketCanSignHolder) holder);
        } else if (holder instanceof RestDayHolder) {
            bindRestDayHolder(position, (RestDayHolder) holder);
        }
    }

    /**
     * The id is the position, so an item's id changes whenever it moves and does not identify the
     * same item across updates.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 开始刷新时间
     *
     * @param textView
     */
    private void startClock(final TextView textView) {
        // Calls stop before start, so a rebind replaces the running clock rather than starting a
        // second one. The start time comes from SystemConfig's calendar rather than the device
        // clock, and each tick writes into the text view passed by the most recent call.
        if (null != timeTicker) {
            timeTicker.stop();
            //当前时间
            Calendar calendar = SystemConfig.getInstance().getCalendar();
            timeTicker.start(calendar.getTimeInMillis(), new SecondTimer.OnTickListener() {
                @Override
                public void onTick(long timestamp) {
                    // Formats each tick in 24-hour form with seconds, for example 09:05:07.
                    String time = DateHelper.formatTimestamp(timestamp, "HH:mm:ss");
                    textView.setText(time);
                }
            });
        }
    }


    /**
     * Copies eight fields from the argument into the first AttendanceSummary in the list rather
     * than swapping the object, so a reference obtained from findLocationRecord stays valid and
     * sees the new values. Only the first summary is touched. A null argument or a list with no
     * summary changes nothing and sends no notification.
     */
    public void updateLocationRecord(AttendanceSummary attendanceSummary) {
        if (null != attendanceSummary) {
            if (items.size() > 0) {
                int willUpdatePosition = -1;
                for (int i = 0; i < items.size(); i++) {
                    Object object = items.get(i);
                    if (object instanceof AttendanceSummary) {
                        AttendanceSummary tempRecord = (AttendanceSummary) object;
                        tempRecord.setTime(attendanceSummary.getTime());
                        tempRecord.setPhoto(attendanceSummary.getPhoto());
                        tempRecord.setAddress(attendanceSummary.getAddress());
                        tempRecord.setState(attendanceSummary.getState());
                        tempRecord.setName(attendanceSummary.getName());
                        tempRecord.setStatus(attendanceSummary.getStatus());
                        tempRecord.setDistance(attendanceSummary.getDistance());
                        tempRecord.setRemark(attendanceSummary.getRemark());
                        willUpdatePosition = i;
                        break;
                    }
                }
                // Only the summary's row is rebound. Its binder starts the clock again and either
                // restarts or clears the search animation according to the new state.
                if (willUpdatePosition >= 0) {
                    notifyItemChanged(willUpdatePosition);
                }
            }
        }
    }

    /**
     * 更新一个签到记录
     *
     * @param record
     */
    public void updateSignRecord(AttendanceRecord record) {
        // Finds the first AttendanceRecord with the same id and puts the new object in its slot,
        // unlike updateLocationRecord, which copies fields. If no record has that id, the list is
        // left as it is and nothing is refreshed; a null record is only logged.
        if (null != record) {
            int willUpdatePosition = -1;
            for (int i = 0; i < items.size(); i++) {
                Object object = items.get(i);
                if (object instanceof AttendanceRecord) {
                    AttendanceRecord tempRecord = (AttendanceRecord) object;
                    if (record.getId() == tempRecord.getId()) {
                        willUpdatePosition = i;
                        break;
                    }
                }
            }
            if (willUpdatePosition >= 0) {
                // Removing and then adding at the same index keeps the list length and the
                // positions of the other items, so notifying a single index is enough.
                // Neighbouring rows that read this record's nature while binding are not rebound
                // here.
                items.remove(willUpdatePosition);
                items.add(willUpdatePosition, record);
                notifyItemChanged(willUpdatePosition);
            }
        } else {
            Debugger.d("OaSignCardAdapter", "updateSignCardRecord record is null");
        }
    }

    /**
     * 启动搜索的动画
     *
     * @param imageView
     */
    private void startSearchAnimation(ImageView imageView) {
        // Loads a new Animation on each call and replaces its interpolator with a linear one so
        // the motion runs at a constant rate. The bind methods stop it with clearAnimation in
        // every location state except 1.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.oa_search_anim);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        imageView.startAnimation(animation);

    }

    /**
     * Returns the summary object held in the list, not a copy, so changes made to it show on the
     * next bind. Returns null when the list holds no summary.
     */
    public AttendanceSummary findLocationRecord() {
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                Object o = items.get(i);
                if (o instanceof AttendanceSummary) {
                    return (AttendanceSummary) o;
                }
            }
        }
        return null;
    }

    /**
     * 是否是最后一个签到记录
     *
     * @param record
     * @return
     */
    private boolean isLastSignRecord(AttendanceRecord record) {
        // Scans from the end for the last AttendanceRecord, skipping any time or summary items
        // after it, and compares only ids. Example: for [time, record 7, record 9, summary] it
        // returns true only for a record whose id is 9.
        if (null == items || items.size() == 0 || null == record) {
            return false;
        }
        AttendanceRecord last = null;
        for (int i = items.size() - 1; i >= 0; i--) {
            Object o = items.get(i);
            //找到最后一个签到记录
            if (o instanceof AttendanceRecord) {
                last = (AttendanceRecord) o;
                break;
            }
        }
        //如果不同说明不是最后一个签到记录了
        return last != null && last.getId() == record.getId();
    }

    /**
     * 上下班签到信息
     *
     * @param position
     * @param holder
     */
    private void bindSignOfWorkHolder(int position, final SignOfWorkHolder holder) {
        // Binds records of nature 11 under subMode 3. Every optional view is hidden first and the
        // feature and next-step codes then re-show some of them, because a recycled holder keeps
        // whatever the previous record turned on.
        Object object = items.get(position);
        if (object instanceof AttendanceRecord) {
            final AttendanceRecord record = (AttendanceRecord) object;
            //如果签到时间是0, 代表未签到, 如果签到时间大于0代表已签到
            if (record.getSignTime() == 0) {
                holder.time.setVisibility(View.GONE);
            } else {
                // Only a sign time of exactly zero hides the time line. A negative value reaches
                // this branch and shows the not-signed text after the sign-card label.
                String signTime;
                if (record.getSignTime() > 0) {
                    signTime = DateHelper.formatTimestamp(record.getSignTime(), "HH:mm");
                } else {
                    signTime = context.getString(R.string.oa_not_sign_card);
                }
                holder.time.setVisibility(View.VISIBLE);
                holder.time.setText(StringUtils.concat(context.getString(R.string.oa_sign_card_time), signTime));
            }
            // The detail line needs a full address. A short address, when present, goes in front
            // of it with one space, so "A" and "B" give "A B".
            if (TextUtils.isEmpty(record.getFullAddress())) {
                //未签到没有地址
                holder.detailLayout.setVisibility(View.GONE);
            } else {
                holder.detailLayout.setVisibility(View.VISIBLE);
                String location;
                if (TextUtils.isEmpty(record.getAddress())) {
                    location = record.getFullAddress();
                } else {
                    location = StringUtils.concat(record.getAddress(), " ", record.getFullAddress());
                }
                holder.detailText.setText(location);
            }
            //先全部隐藏Icon我, 在逐个判断是否要显示
            holder.normalIcon.setVisibility(View.GONE);
            // fieldIcon, fieldLackIcon and invalidIcon are hidden here, and this method does not
            // show them again.
            holder.fieldIcon.setVisibility(View.GONE);
            holder.lateIcon.setVisibility(View.GONE);
            holder.absIcon.setVisibility(View.GONE);
            holder.lackIcon.setVisibility(View.GONE);
            holder.leaveEarlyIcon.setVisibility(View.GONE);
            holder.fieldLackIcon.setVisibility(View.GONE);
            holder.invalidIcon.setVisibility(View.GONE);
            holder.updateText.setVisibility(View.GONE);
            holder.applyText.setVisibility(View.GONE);
            holder.fieldText.setVisibility(View.GONE);
            holder.addText.setVisibility(View.GONE);
            //考勤特点 正常 迟到 早退 缺卡
            int imageType = record.getAttendanceFeatures();
            // Feature codes: 1 shows the normal icon. 2, 4 and 5 show their icon plus the apply
            // text. 3 shows the leave-early icon and offers the update text only when this is the
            // last record in the list. Any other value leaves every icon hidden.
            if (imageType == 1) {
                holder.normalIcon.setVisibility(View.VISIBLE);
            } else if (imageType == 2) {
                holder.lateIcon.setVisibility(View.VISIBLE);
                holder.applyText.setVisibility(View.VISIBLE);
            } else if (imageType == 4) {
                holder.absIcon.setVisibility(View.VISIBLE);
                holder.applyText.setVisibility(View.VISIBLE);
            } else if (imageType == 3) {
                holder.leaveEarlyIcon.setVisibility(View.VISIBLE);
                if (this.isLastSignRecord(record)) {
                    holder.updateText.setVisibility(View.VISIBLE);
                }
            } else if (imageType == 5) {
                holder.lackIcon.setVisibility(View.VISIBLE);
                holder.applyText.setVisibility(View.VISIBLE);
            }

            // Next-step codes add actions on top of the feature result. 1 and 2 both use fieldText
            // with different labels, 3 shows addText, 4 shows updateText even when this is not the
            // last record, and 5 shows applyText. Values outside 1 to 5 add nothing.
            int showType = record.getNextStepsStatus();
            if (showType == 1) {
                holder.fieldText.setVisibility(View.VISIBLE);
                holder.fieldText.setText(context.getString(R.string.oa_field_sign_in));
            } else if (showType == 2) {
                holder.fieldText.setVisibility(View.VISIBLE);
                holder.fieldText.setText(context.getString(R.string.oa_field_sign_back));
            } else if (showType == 3) {
                holder.addText.setVisibility(View.VISIBLE);
            } else if (showType == 4) {
                holder.updateText.setVisibility(View.VISIBLE);
            } else if (showType == 5) {
                holder.applyText.setVisibility(View.VISIBLE);
            }

            //申请异常
            holder.applyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onApplyClick();
                    }
                }
            });
            //修改签到
            holder.updateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // record is captured at bind time, and the listeners are set again on every
                    // bind, so a recycled view reports the id of the record it currently shows.
                    if (null != listener) {
                        listener.onUpdateClick(record.getId());
                    }
                }
            });
            //补卡通知
            holder.lackIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onLackClick();
                    }
                }
            });
            //外勤签到 1 or 2
            holder.fieldText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the next-step code when clicked. It is 1 or 2 whenever fieldText is
                    // visible, because only those codes show it.
                    if (null != listener) {
                        listener.onFieldClick(record.getNextStepsStatus());
                    }
                }
            });
            //补录信息
            holder.addText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onAddClick();
                    }
                }
            });
        }
    }

    /**
     * 绑定可以签到的信息
     *
     * @param position
     * @param holder
     */
    private void bindCanSignHolder(int position, CanSignHolder holder) {
        // Binds the summary row under subMode 3. Defaults are set first: clock, tag, status and
        // address visible, fine-tuning and animation hidden. The location state and then the
        // status code override them. The order matters because status -5 hides views that a state
        // branch may just have shown.
        Object object = items.get(position);
        if (object instanceof AttendanceSummary) {
            holder.time.setVisibility(View.VISIBLE);
            AttendanceSummary summary = (AttendanceSummary) object;
            //启动时钟
            startClock(holder.time);
            holder.fineTuning.setVisibility(View.GONE);
            holder.searchAnim.setVisibility(View.GONE);
            holder.text.setText(summary.getName());
            holder.text.setTextColor(ContextCompat.getColor(context, R.color.color_ffffff));
            holder.tagIcon.setVisibility(View.VISIBLE);
            holder.statusText.setVisibility(View.VISIBLE);
            holder.addressText.setVisibility(View.VISIBLE);
            // State 1 dims the name, hides the clock and runs the search animation. State 2 hides
            // the clock and stops the animation. State 4 uses the fault tag and shows fine-tuning
            // only when a location string is set. Any other value gets the normal tag and the
            // in-range text.
            if (summary.getState() == 1) {
                //定位中
                holder.text.setTextColor(ContextCompat.getColor(context, R.color.color_99ffffff));

                holder.searchAnim.setVisibility(View.VISIBLE);
                holder.tagIcon.setImageResource(R.drawable.ic_location_tag_fault);
                holder.statusText.setText(context.getString(R.string.location_getting));
                holder.time.setVisibility(View.GONE);
                //动画
                startSearchAnimation(holder.searchAnim);
            } else if (summary.getState() == 2) {
                //定位失败
                holder.tagIcon.setImageResource(R.drawable.ic_location_tag_fault);
                holder.statusText.setText(context.getString(R.string.location_fail));
                holder.time.setVisibility(View.GONE);
                holder.searchAnim.clearAnimation();
            } else if (summary.getState() == 4) {
                //考勤范围外
                holder.searchAnim.clearAnimation();
                holder.tagIcon.setImageResource(R.drawable.ic_location_tag_fault);
                holder.statusText.setText(context.getString(R.string.oa_no_already_attendance_range));
                if (!TextUtils.isEmpty(location)) {
                    holder.fineTuning.setVisibility(View.VISIBLE);
                }
            } else {
                //考勤范围内
                holder.searchAnim.clearAnimation();
                holder.tagIcon.setImageResource(R.drawable.ic_location_tag_normal);
                holder.statusText.setText(context.getString(R.string.oa_already_attendance_range));
            }
            // The address line is written only when the summary has a time; otherwise it keeps the
            // text from this view's previous bind. With an address it reads address, a space, then
            // the time.
            String time = summary.getTime();
            if (!TextUtils.isEmpty(time)) {
                String address;
                if (!TextUtils.isEmpty(summary.getAddress())) {
                    address = StringUtils.concat(summary.getAddress(), " ", time);
                } else {
                    address = time;
                }
                holder.addressText.setText(address);
            }
            // Status -5 switches to the enabled button background and hides the tag, status,
            // address and fine-tuning views, whatever the state. Statuses 3, 4 and 5 use the
            // abnormal background, and any other status uses the default one.
            int status = summary.getStatus();
            if (status == -5) {
                holder.signButtonFrame.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_sign_enable));
                holder.tagIcon.setVisibility(View.GONE);
                holder.statusText.setVisibility(View.GONE);
                holder.addressText.setVisibility(View.GONE);
                holder.fineTuning.setVisibility(View.GONE);
            } else {
                if (status == 3
                        || status == 4
                        || status == 5) {
                    holder.signButtonFrame.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_sign_abnormal));
                } else {
                    holder.signButtonFrame.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_sign_bg));
                }
            }

        }
    }


    /**
     * 绑定外勤签到的信息
     *
     * @param position
     * @param holder
     */
    private void bindSignOfFieldHolder(int position, final SignOfFieldHolder holder) {
        // Binds records other than nature 11 under subMode 3. Only the items directly before and
        // after decide the connectors. Neighbours outside the list stay null, so the first row
        // never shows topView12 and the last row never shows fieldLine.
        Object object = items.get(position);
        if (object instanceof AttendanceRecord) {
            final AttendanceRecord record = (AttendanceRecord) object;
            int beforePosition = position - 1;
            int afterPosition = position + 1;
            Object beforeItem = null;
            if (beforePosition >= 0) {
                beforeItem = items.get(beforePosition);
            }
            Object afterItem = null;
            if (afterPosition < items.size()) {
                afterItem = items.get(afterPosition);
            }

            // Everything optional is reset to hidden, with fieldIcon always shown, because the
            // recycled holder keeps whatever the previous record turned on.
            holder.normalIcon.setVisibility(View.GONE);
            holder.lateIcon.setVisibility(View.GONE);
            holder.absIcon.setVisibility(View.GONE);
            holder.leaveEarlyIcon.setVisibility(View.GONE);
            holder.fieldLackIcon.setVisibility(View.GONE);
            holder.invalidIcon.setVisibility(View.GONE);
            holder.updateText.setVisibility(View.GONE);
            holder.applyText.setVisibility(View.GONE);
            holder.fieldText.setVisibility(View.GONE);
            holder.addText.setVisibility(View.GONE);
            holder.lackIcon.setVisibility(View.GONE);
            holder.bottomLayout.setVisibility(View.GONE);
            holder.topView12.setVisibility(View.GONE);
            holder.bottomView34.setVisibility(View.GONE);
            holder.bottomView10.setVisibility(View.GONE);
            holder.fieldLine.setVisibility(View.GONE);
            holder.fieldIcon.setVisibility(View.VISIBLE);
            //找到外勤签到的上方View
            if (null != beforeItem) {
                if (beforeItem instanceof AttendanceRecord) {
                    int nature = ((AttendanceRecord) beforeItem).getAttendanceNature();
                    if (nature == 11) {
                        holder.topView12.setVisibility(View.VISIBLE);
                    }
                }
            }
            //找到外勤签到的下方View
            if (null != afterItem) {
                if (afterItem instanceof AttendanceRecord) {
                    int nature = ((AttendanceRecord) afterItem).getAttendanceNature();
                    if (nature == 22) {
                        holder.fieldLine.setVisibility(View.VISIBLE);
                    }
                }
            }
            // The detail line is built the same way as in the work row: the short address, a
            // space, then the full address, or the full address alone.
            String fullAddress = record.getFullAddress();
            if (TextUtils.isEmpty(fullAddress)) {
                //未签到没有地址
                holder.detailLayout.setVisibility(View.GONE);
            } else {
                holder.detailLayout.setVisibility(View.VISIBLE);
                String location;
                if (TextUtils.isEmpty(record.getAddress())) {
                    location = fullAddress;
                } else {
                    location = StringUtils.concat(record.getAddress(), " ", fullAddress);
                }
                holder.detailText.setText(location);
            }
            // The time is formatted before the nature check, so nature 22 can replace it with the
            // not-returned text when the sign time is 0, while nature 21 always shows the
            // formatted value. For any other nature the time text is not set and keeps the text
            // from the reused view.
            String signTime = DateHelper.formatTimestamp(record.getSignTime(), "HH:mm");
            if (record.getAttendanceNature() == 22) {
                holder.bottomLayout.setVisibility(View.VISIBLE);
                holder.bottomView34.setVisibility(View.VISIBLE);
                holder.bottomView10.setVisibility(View.VISIBLE);
                // The white background is set on each nature-22 bind, so the bottom area never
                // keeps another colour from an earlier use of this holder.
                holder.bottomLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.color_ffffff));
                if (record.getSignTime() == 0) {
                    //说明外勤返回自并未签到
                    signTime = context.getString(R.string.oa_sign_no_field_back);
                }
                holder.time.setText(StringUtils.concat(context.getString(R.string.oa_sign_back_time), signTime));
            } else if (record.getAttendanceNature() == 21) {
                holder.time.setText(StringUtils.concat(context.getString(R.string.oa_sign_in_time), signTime));
            }
            // This differs from the work row: code 4 adds nothing here, and code 5 shows addText
            // rather than applyText.
            int showType = record.getNextStepsStatus();
            if (showType == 1) {
                holder.fieldText.setVisibility(View.VISIBLE);
                holder.fieldText.setText(context.getString(R.string.oa_field_sign_in));
            } else if (showType == 2) {
                holder.fieldText.setVisibility(View.VISIBLE);
                holder.fieldText.setText(context.getString(R.string.oa_field_sign_back));
            } else if (showType == 3) {
                holder.addText.setVisibility(View.VISIBLE);
            } else if (showType == 5) {
                holder.addText.setVisibility(View.VISIBLE);
            }
            //先判断是否选中, 没有选中才设置为可见
            int imageType = record.getAttendanceFeatures();
            // isSelected hides only the feature icon; the apply, update and lack actions still
            // follow the feature code. Example: feature 2 with isSelected true shows applyText but
            // no late icon.
            boolean isSelected = record.isSelected();
            if (imageType == 1) {
                //正常
                if (!isSelected) {
                    holder.normalIcon.setVisibility(View.VISIBLE);
                }
            } else if (imageType == 2) {
                //迟到
                if (!isSelected) {
                    holder.lateIcon.setVisibility(View.VISIBLE);
                }
                holder.applyText.setVisibility(View.VISIBLE);
            } else if (imageType == 4) {
                //旷工
                if (!isSelected) {
                    holder.absIcon.setVisibility(View.VISIBLE);
                }
                holder.applyText.setVisibility(View.VISIBLE);
            } else if (imageType == 3) {
                //早退
                if (!isSelected) {
                    holder.leaveEarlyIcon.setVisibility(View.VISIBLE);
                }
                if (this.isLastSignRecord(record)) {
                    holder.updateText.setVisibility(View.VISIBLE);
                }
            } else if (imageType == 5) {
                //外勤缺卡
                if (!isSelected) {
                    holder.fieldLackIcon.setVisibility(View.VISIBLE);
                }
                holder.lackIcon.setVisibility(View.VISIBLE);
            }


            // Only nature-22 records look at attendance state 2; for every other nature the
            // invalid icon stays hidden from the reset above.
            if (record.getAttendanceNature() == 22) {
                //外勤离岗返回
                if (record.getAttendanceState() == 2) {
                    //无效考勤
                    holder.invalidIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.invalidIcon.setVisibility(View.GONE);
                }
            }
            //申请异常
            holder.applyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onApplyClick();
                    }
                }
            });
            //修改签到
            holder.updateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onUpdateClick(record.getId());
                    }
                }
            });
            //补卡通知
            holder.lackIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onLackClick();
                    }
                }
            });
            //外勤签到 1 or 2
            holder.fieldText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onFieldClick(record.getNextStepsStatus());
                    }
                }
            });
            //补录信息
            holder.addText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onAddClick();
                    }
                }
            });
        }
    }

    //工作上下班时间
    private void bindWorkTextHolder(int position, final WorkTextHolder holder) {
        // Binds a time row on the timeline and decides from its neighbours whether it lies inside
        // a field segment. In that case the text and top connector take the f5f5f5 colour, the
        // text is indented 12dp, and the AttendanceTime is flagged with setBelongField(true) so a
        // following time row can inherit the segment. The flag is written onto the item during
        // binding, so the result depends on the rows above having been bound first.
        Object object = items.get(position);
        // Reset to defaults because holders are recycled: top connector hidden, bottom layout
        // hidden and white, bottomView34 hidden, bottomView22 shown, text background white.
        holder.topView.setVisibility(View.GONE);
        holder.bottomLayout.setVisibility(View.GONE);
        holder.bottomLayout.setBackgroundColor(Color.WHITE);
        holder.bottomView34.setVisibility(View.GONE);
        holder.bottomView22.setVisibility(View.VISIBLE);
        holder.timeText.setBackgroundColor(Color.WHITE);
        if (object instanceof AttendanceTime) {
            int leftPoint = 0;
            //如果在第一个View上方也显示竖线
            if (position > 0) {
                // Rows after the first start with a white, visible top connector. afterObj stays
                // null for the last row, which keeps its bottom area hidden.
                holder.topView.setVisibility(View.VISIBLE);
                holder.topView.setBackgroundColor(Color.WHITE);
                Object aboveObj = items.get(position - 1);
                Object afterObj = null;
                if (position + 1 < items.size()) {
                    afterObj = items.get(position + 1);
                }
                // The row follows a nature-21 record, so it joins the field segment. If another
                // time row comes next, the bottom area is shaded and uses bottomView34. If the
                // summary comes next, it still uses bottomView34 but the text and bottom area go
                // back to white.
                if (aboveObj instanceof AttendanceRecord &&
                        (((AttendanceRecord) aboveObj).getAttendanceNature() == 21)) {
                    holder.timeText.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f5f5f5));
                    holder.topView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f5f5f5));
                    leftPoint = DensityUtils.dp2px(context, 12.0F);
                    ((AttendanceTime) object).setBelongField(true);
                    if (null != afterObj && afterObj instanceof AttendanceTime) {
                        holder.bottomLayout.setVisibility(View.VISIBLE);
                        holder.bottomView34.setVisibility(View.VISIBLE);
                        holder.bottomView22.setVisibility(View.GONE);
                        holder.bottomLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f5f5f5));
                    } else if (null != afterObj && (afterObj instanceof AttendanceSummary)) {
                        holder.bottomLayout.setVisibility(View.VISIBLE);
                        holder.bottomView34.setVisibility(View.VISIBLE);
                        holder.bottomView22.setVisibility(View.GONE);
                        holder.timeText.setBackgroundColor(Color.WHITE);
                        holder.bottomLayout.setBackgroundColor(Color.WHITE);
                    }
                } else {
                    // No nature-21 record directly above. A time row above that is already flagged
                    // passes the shade down and hides the top connector. Example: in [record 21,
                    // time, time], the first time row is flagged by the branch above and the
                    // second is flagged here.
                    holder.timeText.setBackgroundColor(Color.WHITE);
                    if (aboveObj instanceof AttendanceTime) {
                        if (((AttendanceTime) aboveObj).isBelongField()) {
                            holder.timeText.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f5f5f5));
                            holder.topView.setVisibility(View.GONE);
                            leftPoint = DensityUtils.dp2px(context, 12.0F);
                            ((AttendanceTime) object).setBelongField(true);
                            if (null != afterObj && afterObj instanceof AttendanceTime) {
                                holder.bottomLayout.setVisibility(View.VISIBLE);
                                holder.bottomView34.setVisibility(View.VISIBLE);
                                holder.bottomView22.setVisibility(View.GONE);
                                holder.bottomLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f5f5f5));
                            }
                        }
                    }

                    // This runs after the inherited-segment check, so an unflagged row followed by
                    // a time row also gets a visible bottom layout, left white. A nature-21 record
                    // directly below marks this row as the start of a field segment and shades its
                    // top connector.
                    if (null != afterObj && afterObj instanceof AttendanceTime) {
                        holder.bottomLayout.setVisibility(View.VISIBLE);
                    } else if (null != afterObj && afterObj instanceof AttendanceRecord && ((AttendanceRecord) afterObj).getAttendanceNature() == 21) {
                        //下面遇到外勤签到点了
                        holder.topView.setVisibility(View.VISIBLE);
                        holder.timeText.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f5f5f5));
                        holder.topView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f5f5f5));
                        leftPoint = DensityUtils.dp2px(context, 12.0F);
                        ((AttendanceTime) object).setBelongField(true);
                    }


                }

            } else if (items.size() > 1) {
                // Position 0 has no row above, so only the second item is checked. A one-item list
                // skips this and keeps the defaults.
                Object afterObj = items.get(1);
                if (afterObj instanceof AttendanceRecord && ((AttendanceRecord) afterObj).getAttendanceNature() == 21) {
                    //下面遇到外勤签到点了
                    holder.topView.setVisibility(View.VISIBLE);
                    holder.timeText.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f5f5f5));
                    holder.topView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f5f5f5));
                    leftPoint = DensityUtils.dp2px(context, 12.0F);
                    ((AttendanceTime) object).setBelongField(true);
                }
            }
            // leftPoint stays 0 unless a field-segment branch set it to 12dp converted to pixels
            // for this screen.
            holder.timeText.setPadding(leftPoint, 0, 0, 0);
            int type = ((AttendanceTime) object).getType();
            long time = ((AttendanceTime) object).getTime();
            String signText;
            // Types 11, 21 and 31 get the start-of-work label; every other type, unknown ones
            // included, gets the end-of-work label.
            if (type == 11 ||
                    type == 21
                    ||
                    type == 31) {
                //上班时间
                signText = context.getString(R.string.oa_sign_work_time);
            } else {
                //下班时间
                signText = context.getString(R.string.oa_sign_after_work);
            }
            // An enabled row always ends with a white, visible top connector, overriding the
            // shaded or hidden connector set by the segment branches above.
            boolean enable = ((AttendanceTime) object).isEnable();
            holder.timeText.setShowEnable(enable);
            if (enable) {
                //上面没有数据也需要把top更改为白色
                holder.topView.setBackgroundColor(Color.WHITE);
                holder.topView.setVisibility(View.VISIBLE);
            }
            String signTime = DateHelper.formatTimestamp(time, "HH:mm");
            holder.timeText.setText(StringUtils.concat(signText, signTime));
        }
    }

    /**
     * 外出签到Holder
     *
     * @param position
     * @param holder
     */
    private void bindMarketCanSignHolder(int position, final MarketCanSignHolder holder) {
        // Binds the summary row outside subMode 3, and in mode 2 every item that is not a record.
        // It starts the shared clock and shows the name and the address with the time. The
        // timeline point is shown only in mode 2 when a nature-21 record sits directly above.
        Object object = items.get(position);
        if (object instanceof AttendanceSummary) {
            AttendanceSummary summary = (AttendanceSummary) object;
            //启动时钟
            this.startClock(holder.time);
            holder.text.setText(summary.getName());

            // With an empty address the location line holds only the summary's time string.
            String address;
            if (TextUtils.isEmpty(summary.getAddress())) {
                address = summary.getTime();
            } else {
                address = StringUtils.concat(summary.getAddress(), " ", summary.getTime());
            }
            holder.location.setText(address);
            Object aboveObj = null;
            // Position 0 has nothing above, so aboveObj stays null and the point stays hidden.
            if (position >= 1) {
                aboveObj = items.get(position - 1);
            }
            if (null != aboveObj && (aboveObj instanceof AttendanceRecord) && ((AttendanceRecord) aboveObj).getAttendanceNature() == 21 && this.mode == 2) {
                holder.point.setVisibility(View.VISIBLE);
                holder.point.setShowEnable(true);
            } else {
                holder.point.setVisibility(View.GONE);
            }
            // Unlike the subMode 3 summary row, fine-tuning here depends only on a location string
            // being set, not on the location state.
            if (!TextUtils.isEmpty(location)) {
                holder.fineTuning.setVisibility(View.VISIBLE);
            } else {
                holder.fineTuning.setVisibility(View.GONE);
            }
            //先隐藏掉, 在根据状态进行显示
            //重用的时候, 这写状态并不会自动改变
            holder.location.setVisibility(View.VISIBLE);
            // The baseline is the location line visible and the tag, status text and animation
            // hidden. States 1 and 2 replace the location line with the tag and status text, and
            // state 1 also starts the search animation. Other states keep the baseline and stop
            // any running animation.
            holder.markTag.setVisibility(View.GONE);
            holder.statusText.setVisibility(View.GONE);
            holder.searchAnim.setVisibility(View.GONE);
            //如果定位中
            if (summary.getState() == 1) {
                holder.markTag.setVisibility(View.VISIBLE);
                holder.statusText.setVisibility(View.VISIBLE);
                holder.searchAnim.setVisibility(View.VISIBLE);
                holder.markTag.setImageResource(R.drawable.ic_location_tag_fault);
                holder.statusText.setText(context.getString(R.string.location_getting));
                holder.location.setVisibility(View.GONE);
                startSearchAnimation(holder.searchAnim);
            } else if (summary.getState() == 2) {
                holder.markTag.setVisibility(View.VISIBLE);
                holder.statusText.setVisibility(View.VISIBLE);
                holder.markTag.setImageResource(R.drawable.ic_location_tag_fault);
                holder.statusText.setText(context.getString(R.string.location_fail));
                holder.location.setVisibility(View.GONE);
                holder.searchAnim.clearAnimation();
            } else {
                holder.location.setVisibility(View.VISIBLE);
                holder.searchAnim.clearAnimation();
            }
        }
    }

    //外出考勤签到记录
    private void bindMarketSignHolder(int position, MarketSignHolder holder) {
        // Binds records in mode 2. It casts without an instanceof check, relying on
        // getItemViewType sending only AttendanceRecord objects to this layout in mode 2.
        Object object = items.get(position);
        holder.betweenLine.setVisibility(View.GONE);
        holder.invalidIcon.setVisibility(View.GONE);
        AttendanceRecord record = (AttendanceRecord) object;
        // The line above the point is drawn by default and turned off only for a nature-21 record
        // directly below a nature-22 record.
        holder.timePoint.setIsDrawLine(true);
        Object afterObj = null;
        if (position < (items.size() - 1)) {
            afterObj = items.get(position + 1);
        }
        Object aboveObj = null;
        if (position >= 1) {
            aboveObj = items.get(position - 1);
        }
        String signText;
        // Nature 21 shows the between line only when the summary comes next; every other nature
        // shows it unless the summary comes next. Example: [r21, r22, summary] leaves both rows
        // without it, while [r21, summary] shows it on r21.
        if (record.getAttendanceNature() == 21) {
            signText = context.getString(R.string.oa_sign_in_time);
            if ((null != aboveObj) && aboveObj instanceof AttendanceRecord && ((AttendanceRecord) aboveObj).getAttendanceNature() == 22) {
                //这里不需要向上显示竖线
                holder.timePoint.setIsDrawLine(false);
            }
            if (afterObj instanceof AttendanceSummary) {
                holder.betweenLine.setVisibility(View.VISIBLE);
            }
        } else {
            holder.betweenLine.setVisibility(View.VISIBLE);
            signText = context.getString(R.string.oa_sign_back_time);
            if (afterObj instanceof AttendanceSummary) {
                //还在定位中是时候, 第一条是无需显示竖线的
                holder.betweenLine.setVisibility(View.GONE);
            }
        }
        // Only a positive sign time is formatted. Zero or a negative value shows the not-signed-in
        // text for nature 21 and the not-signed-out text for every other nature.
        if (record.getSignTime() > 0) {
            String time = DateHelper.formatTimestamp(record.getSignTime(), "HH:mm");
            holder.timePoint.setText(StringUtils.concat(signText, time));
        } else {
            //没有签到
            String noSignText;
            if (record.getAttendanceNature() == 21) {
                noSignText = context.getString(R.string.oa_not_sign_in);
            } else {
                noSignText = context.getString(R.string.oa_not_sign_out);
            }
            holder.timePoint.setText(StringUtils.concat(signText, noSignText));
        }
        if (TextUtils.isEmpty(((AttendanceRecord) object).getFullAddress())) {
            holder.layout.setVisibility(View.GONE);
        } else {
            holder.layout.setVisibility(View.VISIBLE);
            String address;
            if (TextUtils.isEmpty(((AttendanceRecord) object).getAddress())) {
                address = ((AttendanceRecord) object).getFullAddress();
            } else {
                address = StringUtils.concat(((AttendanceRecord) object).getAddress(), " ", ((AttendanceRecord) object).getFullAddress());
            }
            holder.locationDetail.setText(address);
        }

        // In this layout feature 5 is the only code that shows the apply button.
        if (((AttendanceRecord) object).getAttendanceFeatures() == 5) {
            //说明 需要申请异常
            holder.applyButton.setVisibility(View.VISIBLE);
        } else {
            //说明无需申请异常
            holder.applyButton.setVisibility(View.GONE);
        }

        // invalidIcon was hidden at the top of the method, so only a nature-22 record in state 2
        // shows it.
        if (record.getAttendanceNature() == 22) {
            //外勤离岗返回
            if (record.getAttendanceState() == 2) {
                //无效考勤
                holder.invalidIcon.setVisibility(View.VISIBLE);
            }
        }
        //申请异常
        holder.applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onApplyClick();
                }
            }
        });
    }


    /**
     * Binds records outside mode 2 and subMode 3. An empty full address hides the location block
     * and shows the lack icon instead. Otherwise the short address, when present, is put in front
     * of the full address.
     */
    private void bindRestDayHolder(int position, RestDayHolder holder) {
        Object object = items.get(position);
        if (object instanceof AttendanceRecord) {
            holder.invalidSignIcon.setVisibility(View.GONE);
            final AttendanceRecord record = (AttendanceRecord) object;
            String location = record.getFullAddress();
            int nature = record.getAttendanceNature();
            if (TextUtils.isEmpty(location)) {
                holder.locationLayout.setVisibility(View.GONE);
                holder.lackSignIcon.setVisibility(View.VISIBLE);
            } else {
                holder.locationLayout.setVisibility(View.VISIBLE);
                holder.lackSignIcon.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(record.getAddress())) {
                    location = StringUtils.concat(record.getAddress(), " ", record.getFullAddress());
                }
                holder.locationDetail.setText(location);
            }
            // The label and the fallback text go together by nature: 21 uses the sign-in texts, 22
            // the sign-back texts, and any other nature the sign-card texts. A sign time of zero
            // or less replaces the formatted time with the fallback.
            String pre;
            String signTime = DateHelper.formatTimestamp(record.getSignTime(), "HH:mm");
            if (nature == 21) {
                pre = context.getString(R.string.oa_sign_in_time);
                if (record.getSignTime() <= 0) {
                    signTime = context.getString(R.string.oa_not_sign_in);
                }
            } else if (nature == 22) {
                pre = context.getString(R.string.oa_sign_back_time);
                if (record.getSignTime() <= 0) {
                    signTime = context.getString(R.string.oa_not_sign_out);
                }
            } else {
                pre = context.getString(R.string.oa_sign_card_time);
                if (record.getSignTime() <= 0) {
                    signTime = context.getString(R.string.oa_not_sign_card);
                }
            }

            // invalidSignIcon was hidden at the start of the bind, so only a nature-22 record in
            // state 2 shows it.
            if (record.getAttendanceNature() == 22) {
                //外勤离岗返回
                if (record.getAttendanceState() == 2) {
                    //无效考勤
                    holder.invalidSignIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.invalidSignIcon.setVisibility(View.GONE);
                }
            }
            holder.signTime.setText(StringUtils.concat(pre, signTime));
        }
    }

    //外勤签到
    private class SignOfFieldHolder extends RecyclerView.ViewHolder {

        private TextView time;
        private View fieldLine;
        private ImageView normalIcon;
        private ImageView fieldIcon;
        private ImageView lateIcon;
        private ImageView absIcon;
        private ImageView leaveEarlyIcon;
        private LinearLayout detailLayout;
        private TextView detailText;
        private ImageView lackIcon;
        private TextView updateText;
        private TextView applyText;
        private TextView fieldText;
        private TextView addText;
        /**
         * Connector above the row, shown only when a nature-11 record is directly above.
         */
        private View topView12;
        /**
         * bottomView34, bottomView10 and their bottomLayout are shown together, only for nature-22
         * records.
         */
        private View bottomView34;
        private LinearLayout bottomLayout;
        private View bottomView10;
        //外勤返回时候为无效签到
        private ImageView invalidIcon;
        private ImageView fieldLackIcon;

        /**
         * Looks up every view once here so that binds avoid findViewById. lackIcon starts hidden,
         * and a bind shows it only for feature code 5.
         */
        private SignOfFieldHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.tv_sign_time);
            fieldLine = itemView.findViewById(R.id.field_line);
            topView12 = itemView.findViewById(R.id.field_top_view12);
            bottomView34 = itemView.findViewById(R.id.field_bottom_view34);
            bottomView10 = itemView.findViewById(R.id.field_bottom_view10);
            bottomLayout = itemView.findViewById(R.id.field_bottom_view_layout);

            normalIcon = itemView.findViewById(R.id.iv_sign_normal);
            fieldIcon = itemView.findViewById(R.id.iv_sign_field);
            lateIcon = itemView.findViewById(R.id.iv_sign_late);
            absIcon = itemView.findViewById(R.id.iv_sign_abs);
            leaveEarlyIcon = itemView.findViewById(R.id.iv_sign_leave_early);
            fieldLackIcon = itemView.findViewById(R.id.iv_sign_field_lack);
            invalidIcon = itemView.findViewById(R.id.iv_sign_invalid);

            detailLayout = itemView.findViewById(R.id.location_detail_layout);
            detailText = itemView.findViewById(R.id.location_detail);
            lackIcon = itemView.findViewById(R.id.iv_lack_sign);
            lackIcon.setVisibility(View.GONE);
            updateText = itemView.findViewById(R.id.tv_update_sign);
            applyText = itemView.findViewById(R.id.tv_apply_sign);
            fieldText = itemView.findViewById(R.id.tv_field_sign);
            addText = itemView.findViewById(R.id.tv_add_sign);
        }
    }

    //上下班签到
    private class SignOfWorkHolder extends RecyclerView.ViewHolder {

        private TextView time;
        private ImageView normalIcon;
        private ImageView fieldIcon;
        private ImageView lateIcon;
        private ImageView absIcon;
        private ImageView leaveEarlyIcon;
        private LinearLayout detailLayout;
        private TextView detailText;
        private ImageView lackIcon;
        private final ImageView fieldLackIcon;
        private final ImageView invalidIcon;
        private TextView updateText;
        private TextView applyText;
        private TextView fieldText;
        private TextView addText;

        /**
         * Caches the work row's views. The binder hides fieldIcon, fieldLackIcon and invalidIcon
         * and never shows them, but they are still looked up so the layout can hold them.
         */
        private SignOfWorkHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.tv_sign_time);
            normalIcon = itemView.findViewById(R.id.iv_sign_normal);
            fieldIcon = itemView.findViewById(R.id.iv_sign_field);
            lateIcon = itemView.findViewById(R.id.iv_sign_late);
            absIcon = itemView.findViewById(R.id.iv_sign_abs);
            leaveEarlyIcon = itemView.findViewById(R.id.iv_sign_leave_early);
            detailLayout = itemView.findViewById(R.id.location_detail_layout);
            detailText = itemView.findViewById(R.id.location_detail);
            lackIcon = itemView.findViewById(R.id.iv_lack_sign);
            fieldLackIcon = itemView.findViewById(R.id.iv_sign_field_lack);
            invalidIcon = itemView.findViewById(R.id.iv_sign_invalid);
            updateText = itemView.findViewById(R.id.tv_update_sign);
            applyText = itemView.findViewById(R.id.tv_apply_sign);
            fieldText = itemView.findViewById(R.id.tv_field_sign);
            addText = itemView.findViewById(R.id.tv_add_sign);
        }
    }

    /**
     * timeText is a LeftPointTextView; the binder toggles its marker through setShowEnable and
     * indents it through left padding. topView, bottomView34, bottomView22 and bottomLayout are
     * the connectors switched by neighbour checks.
     */
    private class WorkTextHolder extends RecyclerView.ViewHolder {

        private LeftPointTextView timeText;
        private View topView;
        private View bottomView34;
        private View bottomView22;
        private LinearLayout bottomLayout;

        private WorkTextHolder(View itemView) {
            super(itemView);
            timeText = itemView.findViewById(R.id.attendance_time_text);
            topView = itemView.findViewById(R.id.work_text_top_view_12);
            bottomView34 = itemView.findViewById(R.id.work_text_bottom_view_34);
            bottomView22 = itemView.findViewById(R.id.work_text_bottom_view_22);
            bottomLayout = itemView.findViewById(R.id.work_text_bottom_view_layout);
        }
    }

    private class CanSignHolder extends RecyclerView.ViewHolder {
        //文字
        private TextView text;
        //时间
        private TextView time;
        //标图
        private ImageView tagIcon;
        //状态文字
        private TextView statusText;
        //签到地址
        private TextView addressText;
        //动画
        private ImageView searchAnim;
        /**
         * Fine-tuning button, shown by the binder only in state 4 with a location set and hidden
         * again when status is -5.
         */
        private TextView fineTuning;
        //签到按钮的Frame
        private FrameLayout signButtonFrame;

        private CanSignHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.tv_sign_text);
            time = itemView.findViewById(R.id.text_sign_time);
            tagIcon = itemView.findViewById(R.id.iv_location_tag);
            statusText = itemView.findViewById(R.id.iv_location_status_str);
            addressText = itemView.findViewById(R.id.tv_location_address);
            searchAnim = itemView.findViewById(R.id.iv_search_anim);
            fineTuning = itemView.findViewById(R.id.sign_fine_tuning);
            // Click listeners are attached once here rather than on each bind, because they carry
            // no per-item data. They read the adapter's listener field at click time, so
            // setListener takes effect even for holders that already exist.
            fineTuning.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onFineTuningClick();
                    }
                }
            });
            signButtonFrame = itemView.findViewById(R.id.fr_sign_btn);
            // The sign button reports onMarketSignClick, the same callback as the market row's
            // sign frame, so the call alone does not tell the two layouts apart.
            signButtonFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onMarketSignClick();
                    }
                }
            });
        }
    }

    /**
     * setIsDrawLine on timePoint controls the line above the point, betweenLine links this row to
     * the next, and layout holds the address lines.
     */
    private class MarketSignHolder extends RecyclerView.ViewHolder {

        private LeftPointTextView timePoint;
        private TextView locationDetail;
        private View betweenLine;
        private LinearLayout layout;
        private TextView applyButton;
        private ImageView invalidIcon;

        private MarketSignHolder(View itemView) {
            super(itemView);
            timePoint = itemView.findViewById(R.id.tv_market_sign_time);
            locationDetail = itemView.findViewById(R.id.location_detail_sign);
            betweenLine = itemView.findViewById(R.id.market_sign_between_two);
            layout = itemView.findViewById(R.id.location_detail_layout_sign);
            applyButton = itemView.findViewById(R.id.tv_market_apply_btn);
            invalidIcon = itemView.findViewById(R.id.iv_sign_invalid);
        }
    }

    /**
     * point is the timeline marker, shown only in mode 2 under a nature-21 record. markTag and
     * statusText replace the location line while the location is being found or has failed.
     */
    private class MarketCanSignHolder extends RecyclerView.ViewHolder {

        private TextView location;
        private TextView text;
        private TextView time;
        private LeftPointTextView point;
        private TextView fineTuning;
        private ImageView searchAnim;
        private ImageView markTag;
        private TextView statusText;
        private FrameLayout signFrame;

        private MarketCanSignHolder(View itemView) {
            super(itemView);
            location = itemView.findViewById(R.id.market_sign_location);
            text = itemView.findViewById(R.id.tv_market_sign_text);
            time = itemView.findViewById(R.id.tv_market_sign_time);
            point = itemView.findViewById(R.id.tv_market_point);
            fineTuning = itemView.findViewById(R.id.market_sign_fine_tuning);
            searchAnim = itemView.findViewById(R.id.iv_search_anim);
            markTag = itemView.findViewById(R.id.iv_location_mark_tag);
            statusText = itemView.findViewById(R.id.iv_location_status_market_str);
            fineTuning.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onFineTuningClick();
                    }
                }
            });
            signFrame = itemView.findViewById(R.id.market_sign);
            // Attached once like the other holder listeners; the adapter's listener field is read
            // when the frame is clicked.
            signFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onMarketSignClick();
                    }
                }
            });
        }
    }

    private class RestDayHolder extends RecyclerView.ViewHolder {

        private TextView signTime;
        private TextView locationDetail;
        private LinearLayout locationLayout;
        /**
         * lackSignIcon shows exactly when the record has no full address, as the opposite of
         * locationLayout.
         */
        private ImageView lackSignIcon;
        private ImageView invalidSignIcon;

        public RestDayHolder(View view) {
            super(view);
            signTime = view.findViewById(R.id.tv_day_of_rest_sign_time);
            locationDetail = view.findViewById(R.id.location_detail_sign);
            locationLayout = view.findViewById(R.id.location_detail_layout_sign);
            lackSignIcon = view.findViewById(R.id.iv_lack_sign);
            invalidSignIcon = view.findViewById(R.id.iv_sign_invalid);
        }
    }

    /**
     * 停止刷新时间
     */
    public void stopClock() {
        // Stops the shared timer. It starts again only when a summary row is next bound. Does
        // nothing when no timer was given.
        if (null != timeTicker) {
            timeTicker.stop();
        }
    }

    /**
     * Does not refresh; the fine-tuning buttons reflect the new value on their next bind.
     */
    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Passing null stops forwarding; every handler reads this field at click time and skips the
     * call when it is null.
     */
    public void setListener(OnSignActionListener listener) {
        this.listener = listener;
    }

    /**
     * 有关签到的操作
     */
    public interface OnSignActionListener {

        //外勤点击次处理状态
        void onFieldClick(int showStatus);

        //申请异常
        void onApplyClick();

        //缺卡通知
        void onLackClick();

        //修改
        void onUpdateClick(int id);

        //添加签到信息
        void onAddClick();

        //位置微调
        void onFineTuningClick();

        //点击签到
        void onMarketSignClick();
    }

}
