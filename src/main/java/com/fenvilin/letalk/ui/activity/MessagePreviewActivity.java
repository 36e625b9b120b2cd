/*
 * Shows photos in a swipeable pager so the user can check or uncheck each one, then send the
 * checked set or leave with it. onCreate takes the page list and the selection from the album
 * source, chosen by the "from" extra. initViews then wires the buttons, and setupPager shows the
 * start page. The field position tracks the visible page and is shared by the check box handler
 * and updateSelectState, so both act on the photo currently shown. Sending posts a
 * PhotoSelectEvent and returns the list under "DATA" with "finish" true, while going back returns
 * it under "result".
 */
package com.fenvilin.letalk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.imservice.event.PhotoSelectEvent;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.adapter.MessagePreviewAdapter;
import com.fenvilin.letalk.ui.adapter.album.AlbumPhotoSource;
import com.fenvilin.letalk.ui.entity.Photo;
import com.fenvilin.letalk.utils.AvatarLoader;
import com.fenvilin.libs.view.SmoothCheckBox;
import com.fenvilin.libs.view.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MessagePreviewActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ViewPager         viewPager;
    private TextView          sendButton;
    private MessagePreviewAdapter adapter;
    private ImageView         backButton;
    private SmoothCheckBox    selectButton;
    private List<Photo>       photos         = new ArrayList<>();
    private List<Photo>       selectedPhotos = new ArrayList<>();
    private int               position;
    /**
     * Album state taken from MessageImageGridActivity when the activity is created; both branches
     * of onCreate read their lists from it.
     */
    private final AlbumPhotoSource albumSource = MessageImageGridActivity.getPhotoAdapter();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "from" extra counts as 1. With 0, every album photo is paged, and
        // selectedPhotos becomes the very list object returned by getSelectedPhotos, so toggles
        // here change that object. With 1, only the selected photos are paged, and selectedPhotos
        // is this activity's own list holding the same items, so unchecking a photo drops it from
        // the selection but keeps its page.
        int  from= getIntent().getIntExtra("from", 1);
        if (from == 0){
            photos = albumSource.getPhotos();
            selectedPhotos=albumSource.getSelectedPhotos();
        }else if (from ==1){
            photos = albumSource.getSelectedPhotos();
            selectedPhotos.addAll(photos);
        }
        // Start page index, default 0; it must be a valid index into photos because setupPager
        // ends in photos.get(position).
        position = getIntent().getIntExtra("position", 0);
        initViews();
        // setupPager runs after initViews because updateSelectState needs selectButton to be
        // already found.
        setupPager();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tt_activity_messagepreview;
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        sendButton = (TextView) findViewById(R.id.tv_send);
        backButton = (ImageView) findViewById(R.id.back_btn);
        selectButton = (SmoothCheckBox) findViewById(R.id.select_btn);

        // Shows the starting count; for example, three preselected photos label the button with
        // the send text followed by "(3)".
        updateSendButton(selectedPhotos.size());

        // 返回按钮，关闭Activity
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult();
            }
        });
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles the photo on the visible page. Adding is refused with a toast once nine
                // are checked, and that early return skips the label update since the count did
                // not change.
                Photo p = photos.get(position);
                if (selectedPhotos.contains(p)) {
                    selectedPhotos.remove(p);
                    selectButton.setChecked(false);
                } else {
                    if (selectedPhotos.size()>=9){
                        ToastUtils.makeText(MessagePreviewActivity.this,getString(R.string.image_select_up_to_nine),Toast.LENGTH_SHORT).show();
                        return;
                    }
                    selectedPhotos.add(p);
                    selectButton.setChecked(true);
                }

                updateSendButton(selectedPhotos.size());

            }
        });
        //发送图片预览中的图片
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty selection sends nothing, and a toast asks the user to choose images
                // instead. Otherwise the selection goes both to EventBus subscribers and back to
                // the caller as a fresh ArrayList copy.
                int selectPhotos=selectedPhotos.size();
                if (selectPhotos>0){
                    EventBus.getDefault().post(new PhotoSelectEvent(null,selectedPhotos));
                    Intent intent = new Intent();
                    intent.putExtra("finish",true);
                    intent.putExtra("DATA", new ArrayList<>(selectedPhotos));
                    setResult(RESULT_OK, intent);
                    finish();
                }else {
                    ToastUtils.makeTextRes(MessagePreviewActivity.this,R.string.chat_need_choose_images, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Appends the count in parentheses only when it is above zero; zero shows the bare send text.
     */
    public void updateSendButton(int count){
        if (count==0){
            sendButton.setText(getResources().getString(R.string.common_send));
        }else {
            sendButton.setText(getResources().getString(R.string.common_send)+"("+count+")");
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setupPager() {
        adapter = new MessagePreviewAdapter(this, photos);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        // updateSelectState is called directly because the page-change listener may not be invoked
        // for the starting page, for example when position is 0.
        viewPager.setCurrentItem(position);
        updateSelectState();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The parameter shadows the field, so this.position is needed to record the new page for
        // the check box handler.
        this.position = position;
        updateSelectState();
    }

    private void updateSelectState() {
        Photo p = photos.get(position);

        //判断photo是否是图片
        if (AvatarLoader.isImage(p.getPath())) {
            selectButton.setVisibility(View.VISIBLE);
            if (selectedPhotos.contains(p)) {
                selectButton.setChecked(true);
            } else {
                selectButton.setChecked(false);
            }

        } else {
            selectButton.setVisibility(View.GONE);
        }
    }

    protected void returnResult() {
        Intent data = new Intent();
        // Hands the current selection back under "result" without a "finish" extra, so the caller
        // can tell leaving apart from sending.
        data.putParcelableArrayListExtra("result", (ArrayList<? extends Parcelable>) selectedPhotos);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down event of a press is handled, so holding the back key does not
        // deliver the result repeatedly; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            returnResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
