/*
 * Searches backwards through chat history on a background thread, page by page from an anchor
 * message, until a page holds the message whose id equals the target. Each page without the target
 * is published as progress with the next page index, and the first message of that page becomes
 * the next anchor. When loading stops, the page holding the target, or null after an empty page or
 * a cancellation, is handed to a BaseMessageActivity through locateMessages.
 */
package com.fenvilin.letalk.task;

import android.content.Context;
import android.support.v4.util.Pair;

import com.fenvilin.letalk.async.TaskController;
import com.fenvilin.letalk.datebase.DatabaseManager;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.ui.activity.base.BaseMessageActivity;

import java.util.List;

/**
 * 从指定消息开始逐页加载历史消息，直到找到目标消息为止
 */

public class MessageHistoryTask extends TaskController<Void, Pair<Integer, List<ChatMessage>>, List<ChatMessage>> {


    /**
     * Index of the next page to load; it is advanced after each non-empty page.
     */
    private int pageIndex;
    private ChatMessage anchorMessage;
    private int targetMessageId;

    @Override
    protected void onProgressUpdate(Pair<Integer, List<ChatMessage>>... values) {
        handleProgress(values);
    }

    public MessageHistoryTask(Context context, int pageIndex, ChatMessage anchorMessage, int targetMessageId) {
        super(context);
        this.pageIndex = pageIndex;
        this.anchorMessage = anchorMessage;
        this.targetMessageId = targetMessageId;
    }

    @Override
    protected List<ChatMessage> doInBackground(Context context, Void... params) throws Exception {
        List<ChatMessage> historyMessages = null;
        boolean hasTarget = false;
        // The anchor is fetched again from the database by msgId and session key rather than taken
        // from the passed object.
        ChatMessage anchor = DatabaseManager.getInstance().getMessageByMsgId(anchorMessage.getMsgId(), anchorMessage.getSessionKey());
        do {
            historyMessages = IMProxy.getInstance().getFileService().loadHistoryBefore(anchor, pageIndex);
            // Checked after every load, so a cancelled task returns null and publishes nothing
            // more.
            if (isCancelled()) {
                historyMessages = null;
                break;
            }
            if (historyMessages != null && !historyMessages.isEmpty()) {
                for (ChatMessage message : historyMessages) {
                    if (message.getMsgId() == targetMessageId) {
                        hasTarget = true;
                        break;
                    }
                }
                // Incremented before publishing, so progress carries the next page's index:
                // starting at 0, a first page without the target is published as (1, page).
                ++pageIndex;
                if (hasTarget) {
                    break;
                } else {
                    publishProgress(new Pair<Integer, List<ChatMessage>>(pageIndex, historyMessages));
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        // On interrupt the loop ends and the last loaded page, which lacks the
                        // target, is returned.
                        break;
                    }
                    anchor = historyMessages.get(0);
                }
            } else {
                // An empty or null page ends the search with null, meaning the target was not
                // reached.
                historyMessages = null;
                break;
            }
        } while (Boolean.TRUE);
        return historyMessages;
    }

    @Override
    protected void onError(Context context, Exception e) {
    }

    @Override
    protected void onPostExecute(Context context, List<ChatMessage> messages) {
        // messages may be null here, and locateMessages receives it as is; any other kind of
        // context gets nothing.
        if (context != null && context instanceof BaseMessageActivity) {
            ((BaseMessageActivity) context).locateMessages(targetMessageId, messages);
        }
    }

    protected void handleProgress(Pair<Integer, List<ChatMessage>>... pairs){
        // Only the first pair is shown, and only when the held context is a BaseMessageActivity.
        super.onProgressUpdate(pairs);
        if(pairs != null && pairs.length > 0 && getContext() != null && getContext() instanceof BaseMessageActivity) {
            ((BaseMessageActivity) getContext()).showProgressPage(pairs[0].first, pairs[0].second);
        }
    }
}
