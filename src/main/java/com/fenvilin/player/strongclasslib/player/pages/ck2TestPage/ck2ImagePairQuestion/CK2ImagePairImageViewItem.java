/*
 * Combines a text label and a bordered CK2ImagePairImageView into one item, and forwards
 * answer-state styling and image URLs to the image view. setRightNo fills the label from an index,
 * and the two width getters expose the children's laid-out widths.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2ImagePairQuestion;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.player.answer.AnswerState;
import com.fenvilin.player.strongclasslib.utils.TimeUtils;

public class CK2ImagePairImageViewItem extends LinearLayout
{

    private CK2ImagePairImageView imageView;
    private TextView numberView;
    /**
     * Index pair held for callers. Both start at -1, and this class only stores and returns them.
     */
    private int myNo =-1;
    private int otherNo = -1;

    public int getOtherNo() {
        return otherNo;
    }

    public void setOtherNo(int otherNo) {
        this.otherNo = otherNo;
    }

    public int getMyNo() {
        return myNo;
    }

    public void setMyNo(int myNo) {
        this.myNo = myNo;
    }

    public CK2ImagePairImageViewItem(Context context) {
        super(context);
        initViews();

    }

    public CK2ImagePairImageViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CK2ImagePairImageViewItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        // The layout is inflated without a parent, so its root layout params are dropped and
        // MATCH_PARENT params are supplied in the addView call instead.
        View v= LayoutInflater.from(getContext()).inflate(R.layout.ck2_pair_image_view,null);
        numberView=(TextView)v.findViewById(R.id.pair_tv_no_ck2_pair_image_view);
        imageView=(CK2ImagePairImageView)v.findViewById(R.id.iamgeViewPair);
        addView(v,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
    }

    /**
     * Returns the current laid-out width, which is 0 before the first layout pass or when the
     * child was not found.
     */
    public long getNoViewWidth(){
        if(numberView!=null){
            return numberView.getWidth();
        }
        return 0;
    }
    public long getImgViewWidth(){
        if(imageView!=null){
            return  imageView.getWidth();
        }
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        applyTextSize();
    }

    private void applyTextSize() {
        // COMPLEX_UNIT_PX is used because getDimension has already converted the value to pixels;
        // passing it as sp would scale it a second time.
        numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.getResources().getDimension(R.dimen.player_test_page_size_sp14));
    }

    public void setStyle(AnswerState status) {
        imageView.setStyle(status);
    }
    public void setImageUrl(String imageUrl){
        if(imageUrl!=null){
            if(imageView!=null) {
                imageView.loadImage(imageUrl);
            }
        }
    }

    public void setRightNo(int no) {
        // Concatenating with the empty string turns the value from indexToLetter into the String
        // that is shown.
        numberView.setText(""+ TimeUtils.indexToLetter(no));
    }

}
