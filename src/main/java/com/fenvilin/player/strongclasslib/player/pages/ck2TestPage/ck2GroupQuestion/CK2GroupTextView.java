/*
 * A QuestionTextView that carries the grouping state of one option button. no is its option index,
 * answer the side it belongs to, and otherNo the side it now sits on (0 left, 1 right, -1 pool);
 * each is -1 until set. CK2GroupStem grades a button by comparing answer with otherNo. originX and
 * originY simply store a position.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2GroupQuestion;

import android.content.Context;
import android.util.AttributeSet;

import com.fenvilin.player.strongclasslib.custom.QuestionTextView;

public class CK2GroupTextView extends QuestionTextView{
    private float originX;
    private float originY;
    private int no = -1;
    private int answer = -1;
    private int otherNo = -1;

    public CK2GroupTextView(Context context) {
        super(context);
    }

    public CK2GroupTextView(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
    }

    public CK2GroupTextView(Context context, AttributeSet attributeSet, int defStyle){
        super(context, attributeSet, defStyle);
    }

	public float getOriginX(){
        return originX;
    }

    public void setOriginX(float originX){
        this.originX = originX;
    }

    public float getOriginY(){
        return originY;
    }

    public void setOriginY(float originY){
        this.originY = originY;
    }
    
    public int getAnswer()
    {
		return answer;
	}

	public void setAnswer(int answer)
	{
		this.answer = answer;
	}

	public void setNo(int no)
	{
		this.no = no;
	}

	public int getNo()
	{
		return no;
	}

	public int getOtherNo()
	{
		return otherNo;
	}

	public void setOtherNo(int otherNo)
	{
		this.otherNo = otherNo;
	}
}
