/*
 * Builds a drag-and-drop grouping question. Option buttons start in a shared pool, and the learner
 * drags each one into a left or right group box. The constructor inflates the layout, creates one
 * CK2GroupTextView per option, restores any saved placement and, when an answer state is given,
 * colours each button by correctness. onTouch moves buttons between the pool and the two flows and
 * updates each button's current side. getAnswer serialises those sides, and getResult and
 * showResult grade them against the side each option came from.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2GroupQuestion;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.custom.FlowLayout;
import com.fenvilin.player.strongclasslib.player.answer.AnswerState;

import java.util.ArrayList;
import java.util.List;

public class CK2GroupStem extends RelativeLayout implements View.OnTouchListener
{
	private AnswerState answerState;
	private List<String> leftItems;
	private List<String> rightItems;
	private List<String> titles;
	/**
	 * Placement restored at construction: comma-separated button indices for the left group, a
	 * semicolon, then those for the right group, e.g. "0,2;1".
	 */
	private String savedAnswer = "";

	/**
	 * Raw screen coordinates of the last pointer event in a drag; each move shifts the button by
	 * the difference from these.
	 */
	private int lastX = 0;
	private int lastY = 0;

	private FlowLayout stemFlow;
	private FlowLayout leftFlow;
	private FlowLayout rightFlow;
	private RelativeLayout leftContainer;
	private RelativeLayout rightContainer;

	/**
	 * Window-space rectangles of the two drop containers, refilled on every touch event because
	 * the containers can move or resize after layout.
	 */
	private Rect leftBounds;
	private Rect rightBounds;
	/**
	 * Raw pointer position at press; compared with lastX/lastY on release to tell a drag from a
	 * tap.
	 */
	private int downX;
	private int downY;

	private TextView leftTitle;
	private TextView rightTitle;

	public String getRightAnswer()
	{
		return rightAnswer;
	}

	/**
	 * Readable key built from titles and item texts: titles A and B, left items x and y, and right
	 * item z give "A:x,y; B:z".
	 */
	private String rightAnswer = "";

	public CK2GroupStem(Context context)
	{
		super(context);
	}

	public CK2GroupStem(Context context, List<String> leftItems, List<String> rightItems, List<String> titles, String savedAnswer, AnswerState answerState)
	{
		this(context);
		this.leftItems = leftItems;
		this.rightItems = rightItems;
		this.titles = titles;
		this.savedAnswer = savedAnswer;

		this.answerState = answerState;

		initViews();
	}

	/**
	 * Buttons in option order, so index i holds option i; getAnswer and the grading methods walk
	 * this list rather than the flows.
	 */
	private ArrayList<CK2GroupTextView> buttons = new ArrayList<CK2GroupTextView>();
	/**
	 * Left items first, then right items, each tagged with the list it came from.
	 */
	private List<GroupOption> options = new ArrayList<GroupOption>();

	private void initViews()
	{
		LayoutInflater.from(getContext()).inflate(com.fenvilin.player.strongclasslib.R.layout.ck2_group_stem_view, this, true);
		leftTitle = (TextView) findViewById(com.fenvilin.player.strongclasslib.R.id.group_left_title);
		leftTitle.setText(titles.get(0));
		rightAnswer += titles.get(0) + ":";
		stemFlow = (FlowLayout) findViewById(com.fenvilin.player.strongclasslib.R.id.group_stem_flow);
		leftFlow = (FlowLayout) findViewById(com.fenvilin.player.strongclasslib.R.id.group_stem_view_groupt_item_con_left);
		rightFlow = (FlowLayout) findViewById(com.fenvilin.player.strongclasslib.R.id.group_stem_view_groupt_item_con_right);
		stemFlow.setHorizontalSpacing(50);
		stemFlow.setVerticalSpacing(20);
		leftFlow.setHorizontalSpacing(5);
		leftFlow.setVerticalSpacing(5);
		rightFlow.setHorizontalSpacing(5);
		rightFlow.setVerticalSpacing(5);

		leftContainer = (RelativeLayout) (findViewById(com.fenvilin.player.strongclasslib.R.id.group_stem_ll_left));
		rightContainer = (RelativeLayout) (findViewById(com.fenvilin.player.strongclasslib.R.id.group_stem_ll_right));

		// Left items come first, so their option indices run from 0 to leftItems.size()-1.
		for (int i = 0; i < leftItems.size(); i++)
		{
			GroupOption option = new GroupOption();
			option.text = leftItems.get(i);
			option.side = 0;

			rightAnswer += leftItems.get(i) + ",";
			options.add(option);
		}
		// Drops the comma after the last item.
		if (rightAnswer.length() > 0)
		{
			rightAnswer = rightAnswer.substring(0, rightAnswer.length() - 1);
		}
		rightAnswer += "; ";

		int total = leftItems.size() + rightItems.size();

		rightTitle = (TextView) findViewById(com.fenvilin.player.strongclasslib.R.id.group_right_title);
		rightTitle.setText(titles.get(1));
		rightAnswer += titles.get(1) + ":";

		// Right items take the indices after the left items; subtracting leftItems.size() maps i
		// back into rightItems.
		for (int i = leftItems.size(); i < total; i++)
		{
			GroupOption option = new GroupOption();

			option.text = rightItems.get(i - leftItems.size());
			option.side = 1;
			options.add(option);
			rightAnswer += rightItems.get(i - leftItems.size()) + ",";
		}
		if (rightAnswer.length() > 0)
		{
			rightAnswer = rightAnswer.substring(0, rightAnswer.length() - 1);
		}

		ArrayList<Integer> leftAnswers = new ArrayList<Integer>();
		ArrayList<Integer> rightAnswers = new ArrayList<Integer>();

		// Saved answer format: "left indices;right indices", each list comma separated
		if (!savedAnswer.equals("") && !savedAnswer.equals(";") && savedAnswer.indexOf(";") >= 0)
		{
			// split drops trailing empty strings, so "0,2;" yields only the left part, while ";1"
			// yields an empty left part and "1".
			String[] answers = savedAnswer.split(";");
			String leftPart = "";
			String rightPart = "";
			if (answers.length >= 2)
			{
				leftPart = answers[0];
				rightPart = answers[1];
			}
			else if (answers.length == 1)
			{
				if (savedAnswer.indexOf(";") == 0)
				{
					rightPart = answers[0];
				}
				else
				{
					leftPart = answers[0];
				}
			}

			String[] left = leftPart.split(",");
			String[] right = rightPart.split(",");

			// Empty or non-numeric pieces, such as the "" from an empty side, fail parseInt and
			// are skipped.
			for (int j = 0; j < left.length; j++)
			{
				try
				{
					leftAnswers.add(Integer.parseInt(left[j]));
				}
				catch (Exception e)
				{

				}
			}

			for (int k = 0; k < right.length; k++)
			{
				try
				{
					rightAnswers.add(Integer.parseInt(right[k]));
				}
				catch (Exception e)
				{

				}
			}
		}

		buttons.clear();
		for (int i = 0; i < total; i++)
		{
			// Inflated without a parent; exactly one branch below adds it to a flow.
			CK2GroupTextView btn = (CK2GroupTextView) LayoutInflater.from(getContext()).inflate(com.fenvilin.player.strongclasslib.R.layout.ck2_group_question_button, null);
			btn.setText(options.get(i).text);
			btn.setAnswer(options.get(i).side);
			btn.setNo(i);
			buttons.add(btn);

			// otherNo records where the button sits: 0 left group, 1 right group, -1 the pool.
			if (leftAnswers.indexOf(i) >= 0)
			{
				leftFlow.addView(btn, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				btn.setOtherNo(0);
			}
			else if (rightAnswers.indexOf(i) >= 0)
			{
				rightFlow.addView(btn, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				btn.setOtherNo(1);
			}
			else
			{
				btn.setOtherNo(-1);
				// A random index in 0..childCount-1 shuffles the pool; with an empty pool it is 0,
				// and a new button is never placed after the last existing one.
				int h = (int) (Math.random() * stemFlow.getChildCount());
				stemFlow.addView(btn, h, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			btn.setOnTouchListener(this);

			// Placed buttons are coloured here; showResult below then restyles every button,
			// marking unplaced ones wrong as well.
			if (answerState != AnswerState.NONE)
			{
				if (btn.getOtherNo() >= 0)
				{
					if (btn.getOtherNo() == btn.getAnswer())
					{
						btn.setStyle(AnswerState.RIGHT);
					}
					else
					{
						btn.setStyle(AnswerState.WRONG);
					}
				}
			}
		}

		// Created once here and refilled in place by onTouch.
		if (leftBounds == null)
		{
			leftBounds = new Rect();
		}
		if (rightBounds == null)
		{
			rightBounds = new Rect();
		}

		if (answerState != AnswerState.NONE)
		{
			showResult();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

	}

	/**
	 * Grades the placement: 3 as soon as any button is still in the pool, otherwise 2 if any sits
	 * on the wrong side, 1 if all are right, and -1 with no buttons. E.g. sides 0,0,1 against
	 * answers 0,1,1 give max(1,2,1)=2.
	 */
	public int getResult()
	{
		int result = -1;
		for (CK2GroupTextView btn : buttons)
		{
			if (btn.getOtherNo() == -1)
			{
				result = 3;
				break;
			}
			else
			{
				if (btn.getAnswer() != btn.getOtherNo())
				{
					result = Math.max(result, 2);
				}
				else
				{
					result = Math.max(result, 1);
				}
			}
		}

		return result;
	}

	/**
	 * A button is RIGHT only when its current side equals its option's side; unplaced buttons (-1)
	 * never match and get WRONG.
	 */
	protected void showResult()
	{
		for (CK2GroupTextView btn : buttons)
		{
			if (btn.getAnswer() != btn.getOtherNo() || btn.getOtherNo() == -1)
			{
				btn.setStyle(AnswerState.WRONG);
			}
			else
			{

				btn.setStyle(AnswerState.RIGHT);
			}
		}
	}

	/**
	 * Set when a press pulled a placed button back to the pool, so the rest of that gesture is
	 * ignored.
	 */
	private boolean dragged = false;

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		boolean result = false;
		CK2GroupTextView child = (CK2GroupTextView) v;
		int action = event.getAction();

		int[] location = new int[2];

		// Refresh the drop target bounds in window coordinates
		leftContainer.getLocationInWindow(location);
		leftBounds.left = location[0];
		leftBounds.top = location[1];
		leftBounds.right = location[0] + leftContainer.getWidth();
		leftBounds.bottom = location[1] + leftContainer.getHeight();
		rightContainer.getLocationInWindow(location);
		rightBounds.left = location[0];
		rightBounds.top = location[1];
		rightBounds.right = location[0] + rightContainer.getWidth();
		rightBounds.bottom = location[1] + rightContainer.getHeight();

		switch (action)
		{
		case MotionEvent.ACTION_DOWN:
			// A button already in a group goes back to the pool on press, without waiting for
			// release.
			if (child.getOtherNo() >= 0)
			{
				if (child.getParent() != null && child.getParent() instanceof ViewGroup)
				{
					((ViewGroup) child.getParent()).removeView(child);
				}

				stemFlow.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				child.setOtherNo(-1);
				dragged = true;
			}
			else
			{
				lastX = downX = (int) event.getRawX();
				lastY = downY = (int) event.getRawY();

				dragged = false;
			}
			result = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragged)
			{
				result = true;
				break;
			}
			// 计算手指移动了多少
			int dx = (int) event.getRawX() - lastX;
			int dy = (int) event.getRawY() - lastY;

			// Shift the button's frame by the finger delta, clamped at the parent's left and top
			// edges; right and bottom are not clamped.
			int left = v.getLeft() + dx;
			int top = v.getTop() + dy;
			int right = v.getRight() + dx;
			int bottom = v.getBottom() + dy;

			if (left < 0)
			{
				left = 0;
				right = left + v.getWidth();
			}

			if (top < 0)
			{
				top = 0;
				bottom = top + v.getHeight();
			}

			// layout() moves the view only until its parent lays out again, which happens when the
			// button is re-added on release.
			v.layout(left, top, right, bottom);

			lastX = (int) event.getRawX();
			lastY = (int) event.getRawY();

			result = true;
			break;
		case MotionEvent.ACTION_UP:
			if (dragged)
			{
				dragged = false;
				result = true;
			}
			else
			{
				// Raw release coordinates are tested against the window rectangles refreshed
				// above.
				if (leftBounds.contains((int) event.getRawX(), (int) event.getRawY()))
				{
					child.setOtherNo(0);

					if (child.getParent() != null && child.getParent() instanceof ViewGroup)
					{
						((ViewGroup) child.getParent()).removeView(child);
					}
					leftFlow.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					result = true;
				}
				else if (rightBounds.contains((int) event.getRawX(), (int) event.getRawY()))
				{
					child.setOtherNo(1);

					if (child.getParent() != null && child.getParent() instanceof ViewGroup)
					{
						((ViewGroup) child.getParent()).removeView(child);
					}
					rightFlow.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					result = true;
				}
				else if (downX != lastX || downY != lastY)
				{
					if (child.getParent() != null && child.getParent() instanceof ViewGroup)
					{
						((ViewGroup) child.getParent()).removeView(child);
					}

					stemFlow.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					child.setOtherNo(-1);

					result = true;
				}
				else
				{
					result = true;
				}
			}

			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Writes left indices, ';', then right indices, ascending because buttons is in index order.
	 * Options 0 and 2 on the left and 1 on the right give "0,2;1"; nothing placed gives ";", which
	 * the constructor treats as no saved answer.
	 */
	public String getAnswer()
	{
		String left = "";
		String right = "";
		for (int i = 0; i < buttons.size(); i++)
		{
			CK2GroupTextView btn = buttons.get(i);
			int no = btn.getNo();
			if (btn.getOtherNo() == 0)
			{
				if (left.equals(""))
				{
					left = left + no;
				}
				else
				{
					left += "," + no;
				}
			}
			else if (btn.getOtherNo() == 1)
			{
				if (right.equals(""))
				{
					right = right + no;
				}
				else
				{
					right += "," + no;
				}
			}
		}
		return left + ";" + right;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Reapplies font size and title margins from dimension resources, passed as pixels so the
	 * values are not scaled a second time.
	 */
	public void updateTextSize()
	{
		for (int i = 0; i < buttons.size(); i++)
		{
			buttons.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.player_test_page_size_sp14));
		}

		leftTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.player_test_page_size_sp14));
		rightTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.player_test_page_size_sp14));

		RelativeLayout.LayoutParams params = (LayoutParams) leftTitle.getLayoutParams();
		params.leftMargin = (int) getResources().getDimension(R.dimen.test_page_group_title_margin_left);
		params.topMargin = (int) getResources().getDimension(R.dimen.test_page_group_title_margin_top);
		leftTitle.setLayoutParams(params);

		RelativeLayout.LayoutParams params1 = (LayoutParams) rightTitle.getLayoutParams();
		params1.leftMargin = (int) getResources().getDimension(R.dimen.test_page_group_title_margin_left);
		params1.topMargin = (int) getResources().getDimension(R.dimen.test_page_group_title_margin_top);
		rightTitle.setLayoutParams(params1);
	}

	/**
	 * When interactive is false, this disables only buttons now in the two groups; pool buttons,
	 * and every button when true, are left unchanged.
	 */
	public void setInteractive(boolean interactive)
	{
		if (!interactive)
		{
			for (int i = 0; i < leftFlow.getChildCount(); i++)
			{
				leftFlow.getChildAt(i).setEnabled(false);
			}
			for (int i = 0; i < rightFlow.getChildCount(); i++)
			{
				rightFlow.getChildAt(i).setEnabled(false);
			}
		}
	}
}
