/*
 * Builds a two-category drag-and-sort question page. loadElements collects titles and option codes
 * from the XML elements, builds a GroupStem from them and records the stem's correct-answer text.
 * removeElements saves the learner's placement string so that the next load restores it. onMeasure
 * moves the stem below a scaled top band. The complete button and the timer turn the stem's result
 * code into a RIGHT or WRONG test status before passing control to the base page.
 */
package com.fenvilin.player.strongclasslib.player.pages.testPage.groupQuestion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.player.model.PositionedElement;
import com.fenvilin.player.strongclasslib.player.answer.AnswerState;
import com.fenvilin.player.strongclasslib.player.pages.TestPage;
import com.fenvilin.player.strongclasslib.utils.ScreenScaleUtils;
import com.fenvilin.player.strongclasslib.utils.ToastUtils;
import com.fenvilin.player.strongclasslib.utils.XmlUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class GroupQuestionPage extends TestPage {
	private GroupStem stem = null;
	/**
	 * Holds codes from the first titled element's items, while rightCodes gets codes from any
	 * later ones. Both lists go to GroupStem by reference, so clearing them here also empties the
	 * stem's lists.
	 */
	private List<String> leftCodes = new ArrayList<String>();
	private List<String> rightCodes = new ArrayList<String>();
	private List<String> titles = new ArrayList<String>();
	/**
	 * Holds a placement string from GroupStem.getAnswer, such as "0,2;1", kept across
	 * removeElements so the next loadElements puts labels back where they were dropped.
	 */
	private String savedAnswer = "";

	public GroupQuestionPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GroupQuestionPage(Context context) {
		super(context);
	}

	@Override
	protected void loadElements() {
		super.loadElements();

		setNeedResetBtn(false);
		setNeedCompleteBtn(true);

		for (int i = 0; i < elementNodes.size(); i++) {
			Element element = elementNodes.get(i);
			if (!element.getNodeName().equals("e"))
				continue;

			PositionedElement pElement = new PositionedElement();
			pElement.parseXml(element);

			if (stem != null) {
				stem.reset();
				this.elementContainer.removeView(stem);
				stem = null;
			}

			// Only element types 11 and 30 add titles and codes. titles.size() is 1 just after the
			// first such title is added, so its codes go left and every later element's codes go
			// right.
			if (pElement.getType() == 11 || pElement.getType() == 30) {
				titles.add(XmlUtils.getChildText(element, "title"));
				List<Element> items = XmlUtils.getChildElements(element, "item");
				for (Element item : items) {
					if (item.hasAttribute("code")) {
						String code = item.getAttribute("code");
						if (titles.size() == 1)
							leftCodes.add(code);
						else
							rightCodes.add(code);
					}
				}
			}
		}

		stem = new GroupStem(this.getContext(), leftCodes, rightCodes, titles, savedAnswer, this.getTestStatus());
		this.setRightAnswer(stem.getRightAnswer());
		elementContainer.addView(stem, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (ScreenScaleUtils.screenHeight == 0 || ScreenScaleUtils.screenWidth == 0)
			return;

		if (stem != null) {
			int measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);
			float y = ScreenScaleUtils.scaleHeight(80.0F);

			ViewGroup.LayoutParams params = stem.getLayoutParams();
			// The stem gets the page height minus the scaled 80-unit band and is shifted down by
			// that band; e.g. a 1000 px page with a 120 px band gives an 880 px stem at y=120.
			params.height = (int) (measuredHeight - y);
			stem.setLayoutParams(params);
			stem.setY(y);
		}
	}

	@Override
	protected void onCompleteClicked() {
		int result = stem.getResult();
		// Result 3 means a label is still in the pool, so the page only shows a toast and stays
		// open. Result -1 (no labels) leaves the status unchanged but still completes.
		if (result == 3)
			ToastUtils.showToastRes(getContext(), R.string.page_not_complete);
		else {
			if (result == 1) {
				this.setTestStatus(AnswerState.RIGHT);
			} else if (result == 2) {
				this.setTestStatus(AnswerState.WRONG);
			}
			stem.refreshStyles();
			super.onCompleteClicked();
		}
	}

	@Override
	protected void onTimerFinished() {
		// Unlike the complete button, running out of time counts unplaced labels as wrong and
		// always finishes the page.
		int result = stem.getResult();
		if (result == 3) { // 有的标签未拖动
			this.setTestStatus(AnswerState.WRONG);
		} else if (result == 1) {
			this.setTestStatus(AnswerState.RIGHT);
		} else if (result == 2) {
			this.setTestStatus(AnswerState.WRONG);
		}
		stem.refreshStyles();
		super.onTimerFinished();
	}

	@Override
	protected void removeElements() {
		super.removeElements();

		if (stem != null) {
			// Read before the stem is dropped, because the lists cleared below are the ones the
			// stem shares.
			savedAnswer = stem.getAnswer();
			this.elementContainer.removeView(stem);
			rightCodes.clear();
			leftCodes.clear();
			titles.clear();
			stem = null;
		}
	}
}
