/*
 * Builds and positions a long-press menu for a chat message, using one shared PopupWindow.
 * getInstance creates the popup for a context and records the anchor view's screen y. show then
 * chooses which of six buttons and five dividers to display from the message type and flags, sizes
 * the window from the measured buttons, and places it above or below the message item. A tap on
 * any button closes the menu and hands the message saved by the last show call to the registered
 * listener. release closes the menu and drops the shared instance, so the next getInstance call
 * rebuilds it.
 */
package com.fenvilin.letalk.ui.widget.message;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.media.AudioRouteHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息长按菜单
 */
public class MessagePopup implements View.OnClickListener {
	/**
	 * One shared instance. It is rebuilt when getInstance is called with a different context, and
	 * cleared by release; otherwise arguments passed on later calls are ignored.
	 */
	private static MessagePopup instance;

	/**
	 * Inflated once without a parent. Every button and divider is looked up inside it, and it is
	 * measured again on each show.
	 */
	private View contentView;
	private PopupWindow popupWindow;
	private MessagePopupListener listener;
	/**
	 * Held weakly, so the popup does not keep the context alive. show returns early once the
	 * context is collected, and getInstance compares it by identity to decide whether to rebuild.
	 */
	private WeakReference<Context> contextRef = null;

	/**
	 * Set by show and read by onClick, so the listener always receives the message of the menu
	 * that was opened. release sets it to null.
	 */
	private ChatMessage currentMessage;

	private TextView speakerButton;
	private TextView copyButton;
	private TextView resendButton;
	private TextView transportButton;
	private TextView collectButton;
	private TextView recallButton;
	/**
	 * Dividers between buttons. A divider appears only when the button after it is visible and at
	 * least one earlier button is visible too.
	 */
	private View line1, line2, line3, line4, line5;

	/**
	 * These flags are recomputed on every show. They drive divider visibility, the width
	 * measurement and the early return when nothing is visible.
	 */
	private boolean copyShown;
	private boolean resendShown;
	private boolean transportShown;
	private boolean speakerShown;
	private boolean collectShown; // 是否展示收藏按钮
	private boolean recallShown; // 是否展示撤回按钮

	/**
	 * Captured once, at construction. getInstance with the same context ignores a new anchor view,
	 * so this value stays from the first call.
	 */
	private int anchorY; // 锚点的y坐标

	private MessagePopup(Context context, View anchorView) {
		LayoutInflater inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.tt_message_popup, null);

		contextRef = new WeakReference<>(context);
		speakerButton = (TextView) contentView.findViewById(R.id.speaker_btn);
		copyButton = (TextView) contentView.findViewById(R.id.copy_btn);
		resendButton = (TextView) contentView.findViewById(R.id.resend_btn);
		transportButton = (TextView) contentView.findViewById(R.id.transport_btn);
		collectButton = (TextView) contentView.findViewById(R.id.collect_btn);
		recallButton = (TextView) contentView.findViewById(R.id.recall_btn);
		line1 = contentView.findViewById(R.id.line1);
		line2 = contentView.findViewById(R.id.line2);
		line3 = contentView.findViewById(R.id.line3);
		line4 = contentView.findViewById(R.id.line4);
		line5 = contentView.findViewById(R.id.line5);

		copyButton.setOnClickListener(this);
		resendButton.setOnClickListener(this);
		speakerButton.setOnClickListener(this);
		transportButton.setOnClickListener(this);
		collectButton.setOnClickListener(this);
		recallButton.setOnClickListener(this);

		int[] location = new int[2];
		anchorView.getLocationOnScreen(location);
		anchorY = location[1];

		popupWindow = new PopupWindow(contentView);
		popupWindow.setOutsideTouchable(true);
		// A non-null background is set together with setOutsideTouchable. On older platform
		// versions, a PopupWindow only dismisses on outside touches when it has a background.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * 获取MessagePopup单例
	 */
	public static MessagePopup getInstance(Context context, View anchorView) {
		// Rebuilds when there is no instance or when the cached context differs by identity. This
		// includes a collected context, whose get() returns null.
		if (instance == null || instance.contextRef.get() != context) {
			synchronized (MessagePopup.class) {
				instance = new MessagePopup(context, anchorView);
			}
		}

		return instance;
	}

	/**
	 * 展示消息长按菜单
	 * 
	 * @param mItem            消息所在的View
	 * @param messageItem      消息实体
	 * @param messageType      消息类型
	 */
	public void show(View mItem, ChatMessage messageItem, int messageType,
			boolean showTransmit, boolean showCopy, boolean isSelfSend) {
		// Does nothing if the context is gone or the menu is already open. A second long press
		// while the menu is showing therefore keeps the first message.
		Context context = contextRef.get();
		if (context == null || popupWindow == null) {
			return;
		}
		if (popupWindow.isShowing()) {
			return;
		}
		currentMessage = messageItem;
		int messageCreatTime = currentMessage.getCreated();
		// The popup is reused, so every button and divider is hidden first. Each section below
		// shows again only what applies to this message.
		line1.setVisibility(View.GONE);
		line2.setVisibility(View.GONE);
		line3.setVisibility(View.GONE);
		line4.setVisibility(View.GONE);
		line5.setVisibility(View.GONE);
		speakerButton.setVisibility(View.GONE);
		copyButton.setVisibility(View.GONE);
		resendButton.setVisibility(View.GONE);
		transportButton.setVisibility(View.GONE);
		collectButton.setVisibility(View.GONE);
		recallButton.setVisibility(View.GONE);

		// Resets the plain background on every button, because applyBackgrounds may have rounded
		// the ends on an earlier call.
		speakerButton.setBackgroundResource(R.drawable.tt_popup_item_bg);
		copyButton.setBackgroundResource(R.drawable.tt_popup_item_bg);
		resendButton.setBackgroundResource(R.drawable.tt_popup_item_bg);
		transportButton.setBackgroundResource(R.drawable.tt_popup_item_bg);
		collectButton.setBackgroundResource(R.drawable.tt_popup_item_bg);
		recallButton.setBackgroundResource(R.drawable.tt_popup_item_bg);

		// Starts with all six buttons in display order. Each hiding branch removes its button, so
		// the list ends up holding only the visible buttons, left to right, for applyBackgrounds.
		List<TextView> visibleViewList = new ArrayList<TextView>();
		visibleViewList.add(speakerButton);
		visibleViewList.add(copyButton);
		visibleViewList.add(resendButton);
		visibleViewList.add(transportButton);
		visibleViewList.add(collectButton);
        visibleViewList.add(recallButton);
		// Counts the visible dividers. Each one adds one dip to the window width further down.
		int lineCount = 0;

		int itemCoordinateArray[] = new int[2];
		mItem.getLocationOnScreen(itemCoordinateArray); // 消息在屏幕位置

		// When the item lies below the anchor, it is nudged up 10 px. The same test later chooses
		// placement above the item.
		if ((itemCoordinateArray[1] - anchorY) > 0) {
			itemCoordinateArray[1] -= 10; // 配合讲发消息挪高一点点
		}
		// *************************是否显示语音按钮*************************//
		if (messageType == 3) {
			speakerButton.setVisibility(View.VISIBLE);
			// A route type of 0 gives the receiver label, and any other value gives the speaker
			// label.
			int currentMode = AudioRouteHelper.getInstance().getRouteType(
					context);
			if (currentMode == 0) {
				speakerButton.setText(R.string.chat_model_receiver);
			} else {
				speakerButton.setText(R.string.chat_mode_speaker);
			}
			speakerShown = true;
		} else {
			speakerButton.setVisibility(View.GONE);
			visibleViewList.remove(speakerButton);
			speakerShown = false;
		}

		// *************************是否显示复制按钮*************************//
		if (messageType == 1) {
			copyButton.setVisibility(View.VISIBLE);
			copyShown = true;
			if (speakerShown) {
				line1.setVisibility(View.VISIBLE);
				lineCount++;
			}

		} else {
			copyButton.setVisibility(View.GONE);
			visibleViewList.remove(copyButton);
			copyShown = false;
		}

		// *************************是否显示重发按钮*************************//
		if (showCopy && showTransmit) {
			resendButton.setVisibility(View.VISIBLE);
			resendShown = true;
			if (speakerShown || copyShown) {
				line2.setVisibility(View.VISIBLE);
				lineCount++;
			}

		} else {
			resendButton.setVisibility(View.GONE);
			visibleViewList.remove(resendButton);
			resendShown = false;
		}

		// *************************显示传输按钮*************************//
		if (messageType == 1
				|| messageType == 2
				|| messageType == 1010
				|| messageType == 1009
				|| messageType == 1011
				|| messageType == 40961
				|| messageType == 40962
				|| messageType == 40963
				|| messageType == 40964
				|| messageType == 134) {
			transportButton.setVisibility(View.VISIBLE);
			transportShown = true;
			if (speakerShown || copyShown || resendShown) {
				line3.setVisibility(View.VISIBLE);
				lineCount++;
			}
		} else {
			transportButton.setVisibility(View.GONE);
			visibleViewList.remove(transportButton);
			transportShown = false;
		}

		// *************************显示是否展示收藏*************************//
		if (isSelfSend
				&& (messageType == 1
						|| messageType == 2 || messageType == 1007)) {
			collectButton.setVisibility(View.VISIBLE);
			collectShown = true;
			if (speakerShown || copyShown || resendShown || transportShown) {
				line4.setVisibility(View.VISIBLE);
				lineCount++;
			}
		} else {
			collectButton.setVisibility(View.GONE);
			visibleViewList.remove(collectButton);
			collectShown = false;
		}
		
		// *************************显示是否展示撤回按钮*************************//
		long currentTime = SystemConfig.getInstance().getCalendar().getTimeInMillis() / 1000; // 拿到当前时间
		// Recall needs a difference under 120. For example, with created 1000, a current value of
		// 1119 gives 119 and shows the button, while 1120 hides it.
		boolean canRecall = currentTime - messageCreatTime < 120; // 判断消息是否可以撤回
		if (isSelfSend && showTransmit && canRecall) { // 消息在两分钟内才显示撤回按钮
			// 显示撤回按钮
			recallButton.setVisibility(View.VISIBLE);
			recallShown = true;
			if (speakerShown || copyShown || resendShown || transportShown || collectShown) {
				line5.setVisibility(View.VISIBLE);
				lineCount++;
			}
		}else {
			// 隐藏撤回按钮
			recallButton.setVisibility(View.GONE);
			visibleViewList.remove(recallButton);
			recallShown = false;
		}

		// If no button is visible, the method returns without showing anything. applyBackgrounds
		// then gets an empty list and does nothing.
		if (!speakerShown && !copyShown && !resendShown && !transportShown && !collectShown && !recallShown) {
			// 一个都不显示
			applyBackgrounds(visibleViewList);
			return;
		}
		// UNSPECIFIED specs let the content and each button report their natural size.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);

		contentView.measure(widthSpec, heightSpec);
		int contentHeight = contentView.getMeasuredHeight();
		// The width is the sum of the visible buttons' natural widths plus the dividers, not the
		// content's own measured width. For example, buttons of 120 px and 90 px with one divider
		// at density 2 give 212 px.
		int contentWidth = 0;
		if (speakerShown) {
			speakerButton.measure(widthSpec, heightSpec);
			contentWidth += speakerButton.getMeasuredWidth();
		}

		if (copyShown) {
			copyButton.measure(widthSpec, heightSpec);
			contentWidth += copyButton.getMeasuredWidth();
		}

		if (resendShown) {
			resendButton.measure(widthSpec, heightSpec);
			contentWidth += resendButton.getMeasuredWidth();
		}

		if (transportShown) {
			transportButton.measure(widthSpec, heightSpec);
			contentWidth += transportButton.getMeasuredWidth();
		}

		if (collectShown) {
			collectButton.measure(widthSpec, heightSpec);
			contentWidth += collectButton.getMeasuredWidth();
		}

		if (recallShown) {
			recallButton.measure(widthSpec, heightSpec);
			contentWidth += recallButton.getMeasuredWidth();
		}

		if (lineCount > 0) {
			// Each divider adds dipToPx(1) pixels. For example, 2 dividers at density 3
			// give 3 px each, 6 px in total.
			int lineWidth = dipToPx(context, 1) * lineCount;
			contentWidth += lineWidth;
		}

		// The window was created without a size, so both dimensions are set here from the
		// measurements.
		popupWindow.setWidth(contentWidth);
		popupWindow.setHeight(contentHeight);

		contentView.invalidate();

		// Either way the menu is centred on the item horizontally. For an item at x 100 and width
		// 400 with a 300 px menu, x is 100 + 200 - 150 = 150. Above the item, y is the item's top
		// minus the menu height. Otherwise, y is contentHeight / 2 whatever the item's position.
		if ((itemCoordinateArray[1] - anchorY) > 0) {
			// 显示在上面
			popupWindow.showAtLocation(mItem, Gravity.NO_GRAVITY,
					itemCoordinateArray[0] + (mItem.getWidth() / 2)
							- (contentWidth / 2), itemCoordinateArray[1]
							- contentHeight);
		} else {
			// 显示在下面
			popupWindow.showAtLocation(mItem, Gravity.NO_GRAVITY,
					itemCoordinateArray[0] + (mItem.getWidth() / 2)
							- (contentWidth / 2), contentHeight / 2);
		}

		// Backgrounds are applied after showing, using the list trimmed to the visible buttons.
		applyBackgrounds(visibleViewList);

	}

	/**
	 * With two or more buttons, the first gets the left-rounded background and the last the
	 * right-rounded one, while middle buttons keep the plain background from show. A single button
	 * is rounded on all sides, and an empty or null list is left alone.
	 */
	private void applyBackgrounds(List<TextView> viewList) {
		if (viewList == null || viewList.size() == 0) {
			return;
		}

		if (viewList.size() >= 2) {
			viewList.get(0).setBackgroundResource(
					R.drawable.tt_popup_item_press_round_bg);
			viewList.get(viewList.size() - 1).setBackgroundResource(
					R.drawable.tt_popup_item_press_right_round_bg);
		}

		if (viewList.size() == 1) {
			viewList.get(0).setBackgroundResource(
					R.drawable.tt_popup_item_press_all_round_bg);
		}
	}

	/**
	 * Scales by screen density and rounds half up. For example, 1 dip at density 2.75 gives 2.75 +
	 * 0.5 = 3.25, stored as 3.
	 */
	public int dipToPx(Context context, float dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}

	/**
	 * 长按菜单点击事件监听器
	 */
	public void setListener(MessagePopupListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View view) {
		// Each case closes the menu first, then passes the stored message to the matching
		// callback. With no listener set, a tap only closes the menu.
		switch (view.getId()) {
		case R.id.speaker_btn:
			dismiss();
			if (listener != null) {
				listener.onSpeaker(currentMessage);
			}
			break;
		case R.id.copy_btn:
			dismiss();
			if (listener != null) {
				listener.onCopy(currentMessage);
			}
			break;
		case R.id.resend_btn:
			dismiss();
			if (listener != null) {
				listener.onResend(currentMessage);
			}
			break;
		case R.id.transport_btn:
			dismiss();
			if (listener != null) {
				listener.onTransport(currentMessage);
			}
			break;
		case R.id.collect_btn:
			dismiss();
			if (listener != null) {
				listener.onCollect(currentMessage);
			}
			break;
		case R.id.recall_btn:
			dismiss();
			if (listener != null) {
				listener.onRecall(currentMessage);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 释放资源
	 */
	public void release() {
		// The menu is dismissed, its message cleared and the shared instance dropped.
		if (instance != null) {
			// Dismisses the shared instance's popup but clears this object's message. The static
			// field is cleared only when it refers to this object.
			instance.dismiss();
			currentMessage = null;
			if (instance == this) {
				instance = null;
			}
		}
	}

	/**
	 * 关闭菜单
	 */
	public void dismiss() {
		// Does nothing when the popup is absent or already closed.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	public boolean isShowing() {
		if (instance != null) {
			// Reads this object's popup, but reports false whenever the shared instance has been
			// released.
			return popupWindow.isShowing();
		} else {
			return false;
		}
	}

	/**
	 * Every callback receives the message from the most recent show call, after the menu has
	 * already been dismissed.
	 */
	public interface MessagePopupListener {
		/**
		 * 拷贝消息内容 messageItem 消息实体
		 */
		void onCopy(ChatMessage messageItem);

		/**
		 * 重新发送
		 */
		void onResend(ChatMessage messageItem);

		/**
		 * 开关听筒和扬声器 messageItem 消息实体
		 */
		void onSpeaker(ChatMessage messageItem);

		/**
		 * 传输
		 */
		void onTransport(ChatMessage messageItem);
		/**
		 * 收藏
		 */
		void onCollect(ChatMessage messageItem);
		/**
		 * 撤回
		 */
		void onRecall(ChatMessage messageItem);
	}
}
