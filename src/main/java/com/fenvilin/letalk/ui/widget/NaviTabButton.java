/*
 * Builds one bottom navigation tab from an inflated layout that holds an icon, a title, an
 * unread-count badge and a second notice image. The owner sets the index, title and both icon
 * drawables, then calls setSelectedButton to switch the icon and title color between states. A
 * click on the container asks the host activity to switch to the fragment at this tab's index,
 * when that host is MainActivity or FieldSignInMainActivity. setUnreadNotify formats the badge
 * text and shows or hides the badge.
 */
package com.fenvilin.letalk.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.activity.MainActivity;
import com.fenvilin.letalk.ui.activity.oa.sign.FieldSignInMainActivity;
import com.fenvilin.letalk.ui.widget.callback.DoubleTapListener;

/**
 * @info 底部导航菜单自定义控件
 */

public class NaviTabButton extends FrameLayout {

    /**
     * Kept so the click handlers can reach the host activity; it is the context passed to the
     * constructor.
     */
    private Context context;

    private TextView titleTextView;

    private TextView unreadTextView;

    private ImageView defaultImageView;

    private ImageView unHandlerImageView;

    private Drawable unselectedImage;

    private Drawable selectedImage;

    /**
     * Fragment position sent to the host on click. It is 0 until setIndex is called, and it is
     * read when the click happens, not when the listener is created.
     */
    private int index;


    public NaviTabButton(Context context) {
        this(context, null);
    }

    public NaviTabButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public NaviTabButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, the layout's views become children of this FrameLayout,
        // which is why findViewById on this view works right after.
        inflater.inflate(R.layout.tt_navi_tab_button, this, true);
        RelativeLayout respContainer = (RelativeLayout) findViewById(R.id.tab_btn_container);
        defaultImageView = (ImageView) findViewById(R.id.tab_btn_default);
        titleTextView = (TextView) findViewById(R.id.tab_btn_title);
        unreadTextView = (TextView) findViewById(R.id.tab_unread_notify);
        unHandlerImageView = (ImageView) findViewById(R.id.tab_unHandle_notify);

        //最近联系人状态用双击监听
        if (index == 0) {
            // A double tap on the container makes MainActivity refresh its chat list. The inner
            // check tests index again because setIndex may have changed it after construction.
            respContainer.setOnTouchListener(new DoubleTapListener() {
                @Override
                public void onDoubleTap(View view) {
                    if (index == 0 && NaviTabButton.this.context instanceof MainActivity) {
                        ((MainActivity) NaviTabButton.this.context).refreshChatFragment();
                    }

                }

                @Override
                public void onClick(View view) {

                }
            });
        }
        // 设置监听器
        respContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The two host checks run independently; in any other context the click does
                // nothing.
                if (context instanceof MainActivity) {
                    ((MainActivity) context).switchFragment(index, false);
                }
                if (context instanceof FieldSignInMainActivity) {
                    ((FieldSignInMainActivity) context).switchFragment(index, false);
                }
            }
        });
    }

    /**
     * 设置按钮序号
     *
     * @param index 按钮序号
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * 设置默认显示图片
     *
     * @param unselectedImage 图片资源
     */
    public void setUnselectedImage(Drawable unselectedImage) {
        this.unselectedImage = unselectedImage;
    }

    /**
     * 设置按钮选中时显示图片
     *
     * @param selectedImage 图片资源
     */
    public void setSelectedImage(Drawable selectedImage) {
        this.selectedImage = selectedImage;
    }

    // 设置按钮选中时颜色
    private void setSelectedColor(Boolean selected) {
        if (selected) {
            titleTextView.setTextColor(this.getResources().getColor(R.color.color_2cd18a));
        } else {
            titleTextView.setTextColor(this.getResources().getColor(R.color.color_323333));
        }

    }

    /**
     * 设置导航按钮默认和选中的显示状态
     *
     * @param selected
     */
    public void setSelectedButton(Boolean selected) {
        // Title color and icon change together. If the matching drawable was never set, the icon
        // view is cleared.
        this.setSelectedColor(selected);
        if (selected) {
            defaultImageView.setImageDrawable(selectedImage);
        } else {
            defaultImageView.setImageDrawable(unselectedImage);
        }
    }

    // 设置按钮的名称
    public void setTitle(String title) {
        this.titleTextView.setText(title);
    }

    /**
     * 设置未读消息提示
     *
     * @param unreadCount 未读消息数
     */
    public void setUnreadNotify(int unreadCount) {
        // 如果未读数为0，则消息提示控件不显示
        if (unreadCount == 0) {
            // INVISIBLE rather than GONE keeps the badge's space in the layout, so the tab does
            // not shift when the count changes.
            this.unreadTextView.setVisibility(INVISIBLE);
        } else {
            // 如果未读消息数大于99，则显示99+
            String unread;
            // For example, 150 shows "99+" and 42 shows "42".
            if (unreadCount > 99) {
                unread = "99+";
            } else {
                // 如果未读消息数不超过99，则显示实际未读消息数
                unread = Integer.toString(unreadCount);
            }
            this.unreadTextView.setText(unread);
            this.unreadTextView.setVisibility(VISIBLE);
        }
    }

    public TextView getUnreadTextView() {
        return unreadTextView;
    }

    /**
     * Exposes the second notice image; this class never changes its visibility, so callers must
     * manage it.
     */
    public ImageView getUnHandlerImageView() {
        return unHandlerImageView;
    }
}
