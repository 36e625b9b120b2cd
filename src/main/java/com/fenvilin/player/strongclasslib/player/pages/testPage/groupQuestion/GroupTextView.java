/*
 * Draggable answer label that carries three numbers: no, its option index; answer, the side it
 * belongs to (0 left, 1 right); and otherNo, the side it currently sits in, where -1 means the
 * pool. GroupStem compares answer with otherNo to grade and style it.
 */
package com.fenvilin.player.strongclasslib.player.pages.testPage.groupQuestion;

import android.content.Context;
import android.util.AttributeSet;

import com.fenvilin.player.strongclasslib.custom.QuestionTextView;

/**
 * 组合题用于要拖动的组件
 */
public class GroupTextView extends QuestionTextView {
	private float originX, originY;

	public float getOriginX() {
		return originX;
	}

	public void setOriginX(float originX) {
		this.originX = originX;
	}

	public float getOriginY() {
		return originY;
	}

	public void setOriginY(float originY) {
		this.originY = originY;
	}

	/**
	 * All three start at -1 until GroupStem assigns them.
	 */
	private int no = -1, answer = -1, otherNo = -1;

	public int getAnswer() {
		return answer;
	}

	public void setAnswer(int answer) {
		this.answer = answer;
	}

	public GroupTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GroupTextView(Context context) {
		super(context);
	}

	public GroupTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setNo(int no) {
		this.no = no;
	}

	public int getNo() {
		return no;
	}

	/**
	 * -1：未使用状态；其他（0或1）：回答区1或2
	 */
	public int getOtherNo() {
		return otherNo;
	}

	public void setOtherNo(int otherNo) {
		this.otherNo = otherNo;
	}
}
