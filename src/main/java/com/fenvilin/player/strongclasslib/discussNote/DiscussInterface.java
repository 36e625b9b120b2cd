/*
 * Turns JavaScript calls from the discussion page into listener callbacks that carry a fragment
 * type constant: a new post maps to TYPE_LAUNCH and a reply to TYPE_REPLY. Reply data arrives as
 * URL-encoded JSON. It is decoded, and the reply and question ids are read into fields that hold
 * the last reply's values between calls.
 */
package com.fenvilin.player.strongclasslib.discussNote;

import android.webkit.JavascriptInterface;

import com.google.gson.JsonObject;
import com.fenvilin.player.strongclasslib.discussNote.fragment.DiscussNoteFragment;
import com.fenvilin.player.strongclasslib.utils.JsonUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 交流窗口界面与js的交互
 */
public class DiscussInterface {
	/** 接口名 */
	public static String typeName = "Discuss";

	private DiscussListener listener = null;

	/**
	 * Overwritten on each replyDiscuss call that has a listener; 0 when the key is absent or
	 * unreadable as a long.
	 */
	private long replyId;
	private long queId;

	/**
	 * 调用者实现接口后调用此方法，传入本身的接口实现
	 * @param listener
	 */
	public void setListener(DiscussListener listener) {
		this.listener = listener;
	}

	@JavascriptInterface
	public void addDiscuss(String param) {
		// The param text is not read; only the type is passed on.
		if (listener != null) {
			listener.onAddDiscuss(DiscussNoteFragment.TYPE_LAUNCH);
		}
	}

	@JavascriptInterface
	public void replyDiscuss(String json) {
		if (listener != null) {
			try {
				String jsonByUTF = URLDecoder.decode(json, "UTF-8");
				JsonObject jsonObject = JsonUtils.parseJsonObject(jsonByUTF);

				if (jsonObject.has("replyId")) {
					try {
						replyId = jsonObject.get("replyId").getAsLong();
					} catch (Exception e) {
						replyId = 0;
					}
				} else {
					replyId = 0;
				}
				if (jsonObject.has("queId")) {
					try {
						queId = jsonObject.get("queId").getAsLong();
					} catch (Exception e) {
						queId = 0;
					}
				} else {
					queId = 0;
				}

				listener.onReplyDiscuss(replyId, queId, DiscussNoteFragment.TYPE_REPLY);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	public interface DiscussListener extends Serializable {
		void onAddDiscuss(int type);
		void onReplyDiscuss(long replyId, long queId, int type);
	}
}
