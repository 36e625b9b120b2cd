/*
 * Shows a class discussion chat: a message list, an input box whose send button appears only for
 * non-blank text, and a toggle between a collapsed header and the expanded area. The presenter
 * owns the message list, and the adapter is given that list and binds each row from it. So
 * initAdapter must run after the view lookups in onViewCreated and before addItem is called. A
 * scroll listener records whether the list is near its end, and addItem uses that flag either to
 * follow new messages or to show the new-message icon.
 */
package com.meltavel.discussionarea.realize.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavel.toast.ToastUtils;
import com.fenvilin.letalk.utils.DateHelper;
import com.fenvilin.libs.kpswitch.util.KeyboardUtil;
import com.meltavel.discussionarea.R;
import com.meltavel.discussionarea.realize.DiscussionAreaPresenter;
import com.meltavel.discussionarea.realize.IDiscussionAreaControl;
import com.meltavel.mobilemiddle.base.BaseAdapter;
import com.meltavel.mobilemiddle.base.BaseMvpFragment;
import com.meltavel.mobilemiddle.base.ViewHolderHelper;
import com.meltavel.mobilemiddle.socket.socketdata.discussionarea.bean.MessageData;

import java.util.Date;

public class DiscussionAreaFragment extends BaseMvpFragment<IDiscussionAreaControl.IView, IDiscussionAreaControl.IPresenter>
        implements TextWatcher, View.OnClickListener, IDiscussionAreaControl.IView {

    private BaseAdapter<MessageData> baseAdapter;
    private RecyclerView mChatRcv;
    private EditText mChatContentEdt;
    private TextView mSendChatTv;
    /**
     * Starts false, so until onScrolled first runs, addItem shows the new-message icon instead of
     * scrolling.
     */
    private boolean isScrollBottom;//是否滑动到底部
    private View mDiscussionArea;
    private View mHeaderArea;
    private ImageView mNewMessageIv;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.fragment_discussion_area, parent, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mChatRcv = view.findViewById(R.id.chat_rcv);
        mChatContentEdt = view.findViewById(R.id.chat_content_edt);
        mSendChatTv = view.findViewById(R.id.chat_send_tv);
        mDiscussionArea = view.findViewById(R.id.discuss_area_ll);
        mHeaderArea = view.findViewById(R.id.preview_header_fl);
        mNewMessageIv = view.findViewById(R.id.new_chat_iv);

        mSendChatTv.setOnClickListener(this);
        mChatContentEdt.addTextChangedListener(this);
        mNewMessageIv.setOnClickListener(this);
        getPresenter().handlerAction();
        getPresenter().initEnableChat();
        // Must come after the findViewById calls above, since it configures mChatRcv and its
        // scroll listener touches mNewMessageIv.
        initAdapter();
        view.findViewById(R.id.hide_area_view).setOnClickListener(this);
        mHeaderArea.setOnClickListener(this);
    }

    @NonNull
    @Override
    protected IDiscussionAreaControl.IView getIView() {
        return this;
    }

    @NonNull
    @Override
    protected IDiscussionAreaControl.IPresenter createPresenter() {
        return new DiscussionAreaPresenter();
    }

    @Override
    public void initAdapter() {
        baseAdapter = new BaseAdapter<MessageData>() {
            @Override
            protected int getLayoutId(int position) {
                return R.layout.item_chat_content;
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolderHelper helper, int position) {
                // Rows are read by position from the presenter's list, the same list handed to
                // setData below.
                MessageData messageData = getPresenter().getChatList().get(position);
                setUserName(messageData, helper);

                helper.setText(R.id.tv_message_content, getPresenter().getStrContent(messageData));
                TextView timeTv = helper.getView(R.id.tv_message_time);
                // Index 0 is used as this row's message and index 1 as the one before it; a null
                // previous message makes the time visible.
                MessageData[] messageDatas = getPresenter().getCurrentAndPreMsgData(position);
                setTime(timeTv, messageDatas[0], messageDatas[1]);
            }
        };
        baseAdapter.setData(getPresenter().getChatList());
        mChatRcv.setAdapter(baseAdapter);
        mChatRcv.setLayoutManager(new LinearLayoutManager(getActivity()));
        mChatRcv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // First visible position plus visible child count exceeds itemCount minus 2
                // exactly when the last laid-out row is one of the final two items. For example,
                // first 17 with 5 children gives 22, which is more than 21 for 23 items (counts as
                // bottom) but not more than 22 for 24 items.
                if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() +
                        ((LinearLayoutManager) recyclerView.getLayoutManager()).getChildCount() >
                        ((LinearLayoutManager) recyclerView.getLayoutManager()).getItemCount() - 2) {
                    isScrollBottom = true;
                    // Reaching the end hides the new-message icon, since the latest rows are now
                    // in view.
                    mNewMessageIv.setVisibility(View.GONE);
                } else {
                    isScrollBottom = false;
                }
            }
        });
    }

    @Override
    public void addItem(MessageData messageData) {
        baseAdapter.add(messageData);
        baseAdapter.notifyDataSetChanged();
        // Follows the new message only when the user was already near the end; otherwise the
        // position is left alone and the icon flags unseen messages.
        if (isScrollBottom) {
            mChatRcv.smoothScrollToPosition(baseAdapter.getItemCount() - 1);
        } else {
            mNewMessageIv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void changeChatEnable(boolean enable) {
        if (enable) {
            // Needs the fragment's root view to exist. Enabling shows the input row and hides the
            // empty placeholder, disabling does the reverse, and each case shows its own toast.
            getView().findViewById(R.id.chat_area_ll).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.empty_area_rl).setVisibility(View.GONE);
            ToastUtils.show(getActivity().getResources().getString(R.string.discussion_area_open_toast));
        } else {
            getView().findViewById(R.id.chat_area_ll).setVisibility(View.GONE);
            getView().findViewById(R.id.empty_area_rl).setVisibility(View.VISIBLE);
            ToastUtils.show(getActivity().getResources().getString(R.string.discussion_area_close_toast));
        }
    }

    @Override
    public void showDiscussArea() {
        mDiscussionArea.setVisibility(View.VISIBLE);
        mHeaderArea.setVisibility(View.GONE);
    }

    @Override
    public void hideDiscussArea() {
        mDiscussionArea.setVisibility(View.GONE);
        mHeaderArea.setVisibility(View.VISIBLE);
    }

    @Override
    public void doForbidden(boolean forbidden) {
        mChatContentEdt.setEnabled(!forbidden);
        // A muted user sees the forbidden hint in the disabled box; lifting the mute clears the
        // hint to empty.
        mChatContentEdt.setHint(forbidden ? getActivity().getResources().getString(R.string.discussion_area_forbidden): "");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override // 文本改变后的回调
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Whitespace-only input counts as empty, so the send button shows only when trimming
        // leaves some text. Clearing the box after a send hides it again through this same
        // callback.
        if (TextUtils.isEmpty(s) || TextUtils.isEmpty(s.toString().trim())) {
            mSendChatTv.setVisibility(View.GONE);
        } else {
            mSendChatTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 设置发送者名字和颜色
     */
    private void setUserName(MessageData messageData, ViewHolderHelper helper) {
        // Checked in the order teacher, assistant, self, other. A teacher or assistant who is also
        // the current user therefore keeps the role suffix and role colour rather than the self
        // colour.
        if (messageData.isTeacher()) {
            helper.setText(R.id.tv_message_user, messageData.getSenderName() + "(老师)")
                    .setTextColor(getActivity().getResources().getColor(R.color.color_ff6666));
        } else if (messageData.isAssistant()) {
            helper.setText(R.id.tv_message_user, messageData.getSenderName() + "(助教)")
                    .setTextColor(getActivity().getResources().getColor(R.color.color_05c375));
        } else if (getPresenter().isMyself(messageData.getId())) {
            helper.setText(R.id.tv_message_user, messageData.getSenderName())
                    .setTextColor(getActivity().getResources().getColor(R.color.color_2dc4bd));
        } else {
            helper.setText(R.id.tv_message_user, messageData.getSenderName())
                    .setTextColor(getActivity().getResources().getColor(R.color.color_999999));
        }
    }

    /**
     * 设置显示时间
     */
    private void setTime(TextView timeTv, MessageData messageData, MessageData lastData) {
        // The timestamp text is always set; only its visibility varies.
        if (timeTv != null) {
            timeTv.setText(messageData.getFormatDate());
            if (lastData == null) {
                timeTv.setVisibility(View.VISIBLE);

            } else {
                Date currentDate = DateHelper.parseDate(messageData.getTime(), "yyyy-MM-dd HH:mm:ss");
                Date lastDate = DateHelper.parseDate(lastData.getTime(), "yyyy-MM-dd HH:mm:ss");
                if (currentDate != null && lastDate != null) {
                    long time = currentDate.getTime() - lastDate.getTime();
                    // Integer division drops the milliseconds. A gap of 61000 ms gives 61 and
                    // shows the time, while 60999 ms gives 60 and hides it, as does any negative
                    // gap.
                    if (time / 1000 > 60) {
                        timeTv.setVisibility(View.VISIBLE);
                    } else {
                        timeTv.setVisibility(View.GONE);
                    }
                } else {
                    // If either timestamp cannot be parsed, the time is shown rather than hidden.
                    timeTv.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (R.id.chat_send_tv == view.getId()) {
            // Text is trimmed before sending; because the send button is visible only for
            // non-blank text, the trimmed string is normally non-empty.
            getPresenter().sendChat(mChatContentEdt.getText().toString().trim());
            mChatContentEdt.setText("");
            hideKeyboard();
        } else if (R.id.hide_area_view == view.getId()) {
            hideDiscussArea();
            hideKeyboard();
        } else if (R.id.preview_header_fl == view.getId()) {
            showDiscussArea();
        } else if (R.id.new_chat_iv == view.getId()) {
            // Jumps to the last item; the scroll listener then hides the icon once the end is in
            // view.
            mChatRcv.smoothScrollToPosition(baseAdapter.getItemCount() - 1);
        }
    }

    public void hideKeyboard() {
        KeyboardUtil.hideKeyboard(mChatContentEdt);
    }
}
