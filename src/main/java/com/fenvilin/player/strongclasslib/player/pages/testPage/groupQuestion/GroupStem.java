/*
 * Shows draggable labels and two titled answer areas, lets the learner drag each label from a pool
 * into the left or right area, and grades each placement against the side the label's option came
 * from. buildViews creates one GroupTextView per option, numbering the left options first,
 * restores earlier placement from the initial answer string and builds the displayed
 * correct-answer text. onTouch moves labels between the pool and the two answer FlowLayouts and
 * keeps each label's otherNo matched to where it sits. getResult, refreshStyles and getAnswer then
 * read that value.
 */
package com.fenvilin.player.strongclasslib.player.pages.testPage.groupQuestion;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.custom.FlowLayout;
import com.fenvilin.player.strongclasslib.player.answer.AnswerState;

import java.util.ArrayList;
import java.util.List;

/**
 * 组合选择题OR组合判断题
 */
public class GroupStem extends LinearLayout implements OnTouchListener {
	/**
	 * flowStem is the pool of unplaced labels; leftFlow and rightFlow hold the labels dropped into
	 * the answer areas.
	 */
	private FlowLayout flowStem, leftFlow, rightFlow; // 可拖动的项
	/**
	 * Raw finger coordinates at ACTION_DOWN and at the last handled move; equal pairs at ACTION_UP
	 * mean the label never moved.
	 */
	private int downX, downY;
	private int lastX = 0, lastY = 0;
	private String initialAnswer = "";
	private String rightAnswer = "";
	private ArrayList<GroupTextView> textViews = new ArrayList<GroupTextView>();
	private List<GroupItem> items = new ArrayList<GroupItem>();
	private List<String> leftItems, rightItems;
	private List<String> titles;
	/**
	 * Rectangles of the two answer containers, refilled on every touch event so each drop is
	 * tested against their current position.
	 */
	private Rect leftBounds, rightBounds;
	/**
	 * Set when ACTION_DOWN has sent a placed label back to the pool, so the moves and lift of that
	 * same gesture are ignored.
	 */
	private boolean dragging = false;
	private AnswerState testStatus;
	RelativeLayout leftContainer, rightContainer;

	public GroupStem(Context context) {
		super(context);
	}

	/**
	 * Keeps the lists by reference, so reset clears the caller's lists too; titles must hold at
	 * least two entries.
	 */
	public GroupStem(Context context, List<String> leftItems,
			List<String> rightItems, List<String> titles, String initialAnswer,
			AnswerState testStatus) {
		this(context);
		this.leftItems = leftItems;
		this.rightItems = rightItems;
		this.titles = titles;
		this.initialAnswer = initialAnswer;
		this.testStatus = testStatus;
		buildViews();
	}

	public void reset() {
		leftItems.clear();
		rightItems.clear();
		titles.clear();
		leftContainer.removeAllViews();
		rightContainer.removeAllViews();
		rightFlow.removeAllViews();
		leftFlow.removeAllViews();
	}

	public String getRightAnswer() {
		return rightAnswer;
	}

	/**
	 * 创建视图
	 */
	private void buildViews() {
		View view = LayoutInflater.from(this.getContext()).inflate(
				R.layout.group_stem_view, null);
		addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		((TextView) findViewById(R.id.group_left_title))
				.setText(titles.get(0));
		// Builds text of the form "Title:a,b; Title2:c"; e.g. titles Fruit and Veg, left apple and
		// pear, right leek give "Fruit:apple,pear; Veg:leek".
		rightAnswer += titles.get(0) + ":";
		flowStem = (FlowLayout) findViewById(R.id.group_stem_flow);
		leftFlow = (FlowLayout) findViewById(R.id.group_stem_view_groupt_item_con_left);
		rightFlow = (FlowLayout) findViewById(R.id.group_stem_view_groupt_item_con_right);
		flowStem.setHorizontalSpacing(50.0F);
		flowStem.setVerticalSpacing(20.0F);
		leftFlow.setHorizontalSpacing(5.0F);
		leftFlow.setVerticalSpacing(5.0F);
		rightFlow.setHorizontalSpacing(5.0F);
		rightFlow.setVerticalSpacing(5.0F);

		leftContainer = (RelativeLayout) findViewById(R.id.group_stem_ll_left);
		rightContainer = (RelativeLayout) findViewById(R.id.group_stem_ll_right);

		for (int i = 0; i < leftItems.size(); i++) {
			GroupItem groupItem = new GroupItem();
			groupItem.text = leftItems.get(i);
			groupItem.answer = 0;
			rightAnswer += leftItems.get(i) + ",";
			items.add(groupItem);
		}

		// Drops the trailing comma; with no left items it drops the colon instead, giving "Fruit;
		// Veg:...".
		if (rightAnswer.length() > 0)
			rightAnswer = rightAnswer.substring(0, rightAnswer.length() - 1);
		rightAnswer += "; ";

		int count = leftItems.size() + rightItems.size();
		((TextView) findViewById(R.id.group_right_title))
				.setText(titles.get(1));
		rightAnswer += titles.get(1) + ":";
		// Right options continue the numbering after the left ones, so with two left options and
		// one right option the right label is number 2.
		for (int i = leftItems.size(); i < count; i++) {
			GroupItem groupItem = new GroupItem();
			groupItem.text = rightItems.get(i - leftItems.size());
			groupItem.answer = 1;
			items.add(groupItem);
			rightAnswer += rightItems.get(i - leftItems.size()) + ",";
		}
		if (rightAnswer.length() > 0)
			rightAnswer = rightAnswer.substring(0, rightAnswer.length() - 1);

		ArrayList<Integer> leftNos = new ArrayList<Integer>();
		ArrayList<Integer> rightNos = new ArrayList<Integer>();
		// An empty string, ";" alone or text without a semicolon restores nothing. E.g. "0,2;1"
		// gives leftNos [0,2] and rightNos [1], while "3;" splits into one piece and goes left.
		if (!this.initialAnswer.equals("") && !this.initialAnswer.equals(";")
				&& this.initialAnswer.indexOf(";") >= 0) {
			String[] nos = this.initialAnswer.split(";");
			String leftNo = "", rightNo = "";
			if (nos.length >= 2) {
				leftNo = nos[0];
				rightNo = nos[1];
			} else if (nos.length == 1) {
				if (this.initialAnswer.indexOf(";") == 0)
					rightNo = nos[0];
				else
					leftNo = nos[0];
			}

			String[] leftNums = leftNo.split(",");
			String[] rightNums = rightNo.split(",");

			// Pieces that are not integers, such as the empty piece from an empty side, are
			// skipped by the catch.
			for (int i = 0; i < leftNums.length; i++) {
				try {
					leftNos.add(Integer.parseInt(leftNums[i]));
				} catch (Exception ex) {
				}
			}

			for (int i = 0; i < rightNums.length; i++) {
				try {
					rightNos.add(Integer.parseInt(rightNums[i]));
				} catch (Exception ex) {
				}
			}
		}

		textViews.clear();
		for (int i = 0; i < count; i++) {
			GroupTextView textView = (GroupTextView) LayoutInflater.from(
					getContext()).inflate(
					R.layout.group_question_button, null);
			textView.setText(items.get(i).text);
			textView.setAnswer(items.get(i).answer);
			textView.setNo(i);
			textViews.add(textView);

			if (leftNos.indexOf(i) >= 0) {
				leftFlow.addView(textView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				textView.setOtherNo(0);
			} else if (rightNos.indexOf(i) >= 0) {
				rightFlow.addView(textView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				textView.setOtherNo(1);
			} else {
				textView.setOtherNo(-1);
				// Each unplaced label goes into the pool at a random index from 0 to childCount -
				// 1, which shuffles their order; the first one goes in at 0.
				int index = (int) (Math.random() * flowStem.getChildCount());
				flowStem.addView(textView, index, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			textView.setOnTouchListener(this);

			// On a test that already has a status, each placed label is coloured by whether its
			// side matches its answer; refreshStyles below also marks unplaced labels wrong.
			if (testStatus != AnswerState.NONE
					&& textView.getOtherNo() >= 0) {
				if (textView.getOtherNo() == textView.getAnswer())
					textView.setStyle(AnswerState.RIGHT);
				else
					textView.setStyle(AnswerState.WRONG);
			}
		}

		if (leftBounds == null)
			leftBounds = new Rect();

		if (rightBounds == null)
			rightBounds = new Rect();

		if (testStatus != AnswerState.NONE)
			refreshStyles();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * 获取结果 -1：没有标签 1：正确 2：错误 3：有的标签未拖动
	 */
	public int getResult() {
		// The result stays -1 only when there are no labels. Any unplaced label returns 3 at once.
		// Otherwise Math.max lets a single wrong label make the result 2, so 1 means every label
		// is on its correct side.
		int result = -1;

		for (GroupTextView tv : textViews) {
			if (tv.getOtherNo() == -1) {
				result = 3; // 有的标签未拖动
				break;
			}
			if (tv.getAnswer() != tv.getOtherNo())
				result = Math.max(result, 2);
			else
				result = Math.max(result, 1);
		}

		return result;
	}

	protected void refreshStyles() {
		for (GroupTextView tv : textViews) {
			// Labels still in the pool count as wrong.
			if (tv.getAnswer() != tv.getOtherNo() || tv.getOtherNo() == -1)
				tv.setStyle(AnswerState.WRONG);
			else
				tv.setStyle(AnswerState.RIGHT);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		int x, y, dx, dy;

		int[] location = new int[2];
		// The bounds come from window coordinates via getLocationInWindow and are later compared
		// with the raw finger position.
		leftContainer.getLocationInWindow(location);
		leftBounds.left = location[0];
		leftBounds.top = location[1];
		leftBounds.right = leftBounds.left + leftContainer.getWidth();
		leftBounds.bottom = leftBounds.top + leftContainer.getHeight();

		rightContainer.getLocationInWindow(location);
		rightBounds.left = location[0];
		rightBounds.top = location[1];
		rightBounds.right = rightBounds.left + rightContainer.getWidth();
		rightBounds.bottom = rightBounds.top + rightContainer.getHeight();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// 如果当前View已经拖入左或右回答区域，则将其拖回左侧的拖动区域
			if (((GroupTextView) v).getOtherNo() >= 0) {
				if (v.getParent() != null && v.getParent() instanceof ViewGroup)
					((ViewGroup) v.getParent()).removeView(v);

				flowStem.addView(v, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				((GroupTextView) v).setOtherNo(-1);
				// Makes the rest of this gesture be ignored, so the label stays in the pool
				// instead of following the finger.
				dragging = true;
				return true;
			}

			downX = lastX = (int) event.getRawX();
			downY = lastY = (int) event.getRawY();
			dragging = false;

			return true;
		case MotionEvent.ACTION_MOVE:
			if (dragging)
				return true;

			x = (int) event.getRawX();
			y = (int) event.getRawY();
			// 获取手指移动的距离
			dx = x - lastX;
			dy = y - lastY;
			// 得到当前控件的目前的位置
			int left = v.getLeft() + dx;
			int top = v.getTop() + dy;
			int right = v.getRight() + dx;
			int bottom = v.getBottom() + dy;
			// 如果移出左边
			if (left < 0) {
				left = 0;
				right = left + v.getWidth();
			}
			// 如果移出上边
			if (top < 0) {
				top = 0;
				bottom = top + v.getHeight();
			}
			// Moves the label by the finger's delta through layout, clamped only at the parent's
			// left and top edges; a later layout pass of the parent positions it again.
			v.layout(left, top, right, bottom);

			lastX = (int) event.getRawX();
			lastY = (int) event.getRawY();
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false; // 结束拖动状态
				return true;
			}

			// 如果拖到左侧回答区域
			if (leftBounds.contains((int) event.getRawX(),
					(int) event.getRawY())) {
				((GroupTextView) v).setOtherNo(0);
				if (v.getParent() != null && v.getParent() instanceof ViewGroup)
					((ViewGroup) v.getParent()).removeView(v);

				leftFlow.addView(v, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				return true;
			}

			// 如果拖到右侧回答区域
			if (rightBounds.contains((int) event.getRawX(),
					(int) event.getRawY())) {
				((GroupTextView) v).setOtherNo(1);
				if (v.getParent() != null && v.getParent() instanceof ViewGroup)
					((ViewGroup) v.getParent()).removeView(v);

				rightFlow.addView(v, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				return true;
			}

			// A touch that never moved, such as a plain tap, ends here and leaves the
			// label where it is.
			if (downX == lastX && downY == lastY)
				return true;

			// 如果拖到底部选项区域
			if (v.getParent() != null && v.getParent() instanceof ViewGroup)
				((ViewGroup) v.getParent()).removeView(v);

			// Appends the label to the end of the pool, so a label that was dragged but missed
			// both areas comes back as the last one.
			flowStem.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			((GroupTextView) v).setOtherNo(-1);
			break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * 获取回答结果 格式为"左侧回答编号;右侧回答编号"。如"0,2,3;1,4" 其中0、2、3为左侧回答编号集合，1、4为右侧回答编号集合
	 */
	public String getAnswer() {
		// Walks the labels in number order, so each side lists ascending numbers; e.g. labels 0
		// and 2 on the left and 1 on the right give "0,2;1". With nothing placed the result is
		// ";", which buildViews treats as no placement.
		String leftAnswer = "";
		String rightAnswer = "";
		for (int i = 0; i < textViews.size(); i++) {
			GroupTextView textView = textViews.get(i);
			int no = textView.getNo();
			if (textView.getOtherNo() == 0) {
				if (leftAnswer.equals(""))
					leftAnswer += no;
				else
					leftAnswer += "," + no;
			} else if (textView.getOtherNo() == 1) {
				if (rightAnswer.equals(""))
					rightAnswer += no;
				else
					rightAnswer += "," + no;
			}
		}
		return leftAnswer + ";" + rightAnswer;
	}
}
