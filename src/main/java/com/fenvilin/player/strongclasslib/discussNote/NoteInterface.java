/*
 * Maps JavaScript calls from the in-class note page to NoteListener callbacks. Adding a note
 * passes TYPE_ADD_NOTE, zooming passes the page's text on unchanged, and editing passes TYPE_EDIT
 * with fields taken from a URL-encoded JSON object. The edit path first URL-decodes the text as
 * UTF-8, then parses it and reads seven optional keys. Each key is guarded, so one bad value does
 * not stop the others. Nothing is forwarded without a listener.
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
 * 随堂笔记界面与js的交互
 */
public class NoteInterface {
	/** 接口名 */
	public static String typeName = "Note";

	private NoteListener listener = null;

	/**
	 * 调用者实现接口后调用此方法，传入本身的接口实现
	 * @param listener
	 */
	public void setListener(NoteListener listener) {
		this.listener = listener;
	}

	@JavascriptInterface
	public void addNote(String param) {
		// The param text is ignored; only the type constant reaches the listener.
		if (listener != null) {
			listener.onAddNote(DiscussNoteFragment.TYPE_ADD_NOTE);
		}
	}

	@JavascriptInterface
	public void editNote(String json) {
		if (listener != null) {
			try {
				// The page sends the JSON percent-encoded, so for example
				// %7B%22content%22%3A%22hi%22%7D becomes {"content":"hi"} before parsing.
				String jsonByUTF = URLDecoder.decode(json, "UTF-8");
				JsonObject jsonObject = JsonUtils.parseJsonObject(jsonByUTF);
				// A key absent from the JSON leaves 0, null or false, while a present but
				// unreadable one resets to 0, "" or false.
				long noteRecordId = 0;
				String content = null;
				String imageUrl = null;
				String audioUrl = null;
				boolean isImportant = false;
				String fullImageUrl = null;
				String fullAudioUrl = null;

				if (jsonObject.has("noteRecordId")) {
					try {
						// Gson's getAsLong also accepts a numeric string such as "42". A value
						// like "abc" or a nested object throws, and the id falls back to 0.
						noteRecordId = jsonObject.get("noteRecordId").getAsLong();
					} catch (Exception e) {
						noteRecordId = 0;
					}
				}
				if (jsonObject.has("content")) {
					try {
						content = jsonObject.get("content").getAsString();
					} catch (Exception e) {
						content = "";
					}
				}
				if (jsonObject.has("imageUrl")) {
					try {
						imageUrl = jsonObject.get("imageUrl").getAsString();
					} catch (Exception e) {
						imageUrl = "";
					}
				}
				if (jsonObject.has("audioUrl")) {
					try {
						audioUrl = jsonObject.get("audioUrl").getAsString();
					} catch (Exception e) {
						audioUrl = "";
					}
				}
				if (jsonObject.has("isImportant")) {
					try {
						// Gson also reads a string here, where only "true" in any letter case
						// gives true; a number such as 1 gives false.
						isImportant = jsonObject.get("isImportant").getAsBoolean();
					} catch (Exception e) {
						isImportant = false;
					}
				}
				if (jsonObject.has("fullImageUrl")) {
					try {
						fullImageUrl = jsonObject.get("fullImageUrl").getAsString();
					} catch (Exception e) {
						fullImageUrl = "";
					}
				}
				if (jsonObject.has("fullAudioUrl")) {
					try {
						fullAudioUrl = jsonObject.get("fullAudioUrl").getAsString();
					} catch (Exception e) {
						fullAudioUrl = "";
					}
				}

				// The argument order differs from the declaration order: type sits between
				// isImportant and the two full URLs.
				listener.onEditNote(noteRecordId, content, imageUrl, audioUrl, isImportant, DiscussNoteFragment.TYPE_EDIT, fullImageUrl, fullAudioUrl);
			} catch (UnsupportedEncodingException e) {
				// Only a decoding failure is caught here, and then the listener is not called.
				e.printStackTrace();
			}
		}
	}

	@JavascriptInterface
	public void zoomImage(String param) {
		if (listener != null) {
			listener.onZoomImage(param);
		}
	}

	/**
	 * 列表所需js接口的实现
	 */
	public interface NoteListener extends Serializable {
		/** 新建笔记 */
		void onAddNote(int type);

		/** 放大图片 */
		void onZoomImage(String param);

		/** 编辑笔记 */
		void onEditNote(long noteId, String noteContent, String noteImageUrl
				, String noteAudioUrl, boolean noteIsImport, int type, String noteFullImageUrl
				, String noteFullAudioUrl);
	}
}
