/*
 * Fills a course share row. create picks the layout through ShareRenderView.inflate, and
 * onBindMessage writes the course's picture, name and price into the views the base class found.
 */
package com.fenvilin.letalk.ui.widget.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.http.entity.share.CourseShare;
import com.fenvilin.letalk.imservice.entity.ShareMessage;

/**
 * 课程分享消息行: course picture, name and price.
 */
public class CourseShareRenderView extends ShareRenderView {

    public static CourseShareRenderView create(Context context, ViewGroup root, boolean isMine) {
        return inflate(context, root, isMine, R.layout.tt_mine_course_share_message_item, R.layout.tt_other_course_share_message_item);
    }

    public CourseShareRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindMessage(ChatMessage data) {
        // Both checks guard the casts below; a message that is not a course share leaves the views
        // as they were.
        if (data instanceof ShareMessage && ((ShareMessage) data).share instanceof CourseShare) {
            CourseShare share = (CourseShare) ((ShareMessage) data).share;
            imageView.setImageURI(share.img);
            nameView.setText(share.name);
            // The price is put into the chat_share_price format string.
            describeView.setText(getContext().getString(R.string.chat_share_price, share.price));
        }
    }
}
