/*
 * Shows one answer option of a question as scaled rich text and reports the choice when tapped.
 * loadFromXml reads the sty attribute, which marks the option as right (1) or wrong (2), and the
 * content text. onMeasure fills the QuestionTextView from that text on every measure pass. A click
 * shows the result style and posts a ValueInfo on the default EventBus carrying the answer state
 * and the sign set by setSign.
 */
package com.fenvilin.player.strongclasslib.player.control.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.custom.QuestionTextView;
import com.fenvilin.player.strongclasslib.player.answer.AnswerState;
import com.fenvilin.player.strongclasslib.player.control.PlayerElement;
import com.fenvilin.player.strongclasslib.player.data.ValueInfo;
import com.fenvilin.player.strongclasslib.utils.ScreenScaleUtils;
import com.fenvilin.player.strongclasslib.utils.HtmlUtils;
import com.fenvilin.player.strongclasslib.utils.XmlUtils;

import de.greenrobot.event.EventBus;

import org.w3c.dom.Element;

public class PlayerElementTextRadio extends PlayerElement {

    private QuestionTextView textView;
    private Integer style; // 1,正确答案 2,错误答案
    private int answerState = 3; // 1 为选中且正确 2 为选中且错误 3 为 未选中

    private String sign = ""; // 标记

    protected String text;


    public PlayerElementTextRadio(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public PlayerElementTextRadio(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerElementTextRadio(Context context) {
        this(context, null);
    }

    private void initView() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View textElementView = layoutInflater.inflate(R.layout.text_radio_view, null); // 布局层
        addView(textElementView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        textView = (QuestionTextView) findViewById(R.id.txt_view_radio_show_text);
        textView.setEnabled(false);
        // The listener is set on this element itself, not on the disabled inner text view.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // showResult runs first, so the posted number reflects this click: 1 for a right
                // option, 2 for a wrong one, or the previous state (3 by default) when sty was
                // absent or had another value.
                showResult(true);


                ValueInfo valueInfo = new ValueInfo();
                valueInfo.setNumber(answerState);
                valueInfo.setText(PlayerElementTextRadio.this.sign);
                EventBus.getDefault().post(valueInfo);
            }
        });
    }

    public void showResult(boolean show) {
        if (show) {
            // Comparing against Integer.valueOf avoids unboxing, so a null style (no sty
            // attribute) matches neither branch and changes nothing.
            if (Integer.valueOf(1).equals(style)) {
                answerState = 1; // 1 为选中且正确 2 为选中且错误 3 为 未选中
                textView.setStyle(AnswerState.RIGHT);
            } else if (Integer.valueOf(2).equals(style)) {
                answerState = 2; // 1 为选中且正确 2 为选中且错误 3 为 未选中
                textView.setStyle(AnswerState.WRONG);
            }
        } else {
            // Hiding the result resets to the unselected state whatever the style is.
            answerState = 3; // 1 为选中且正确 2 为选中且错误 3 为 未选中
            textView.setStyle(AnswerState.NONE);
        }

    }

    public void setSign(String text) {
        this.sign = text;
    }

    public String getSign() {
        return sign;
    }

    @Override
    public void loadFromXml(Element node) {
        // The base class parses the shared attributes before this element reads its own.
        super.loadFromXml(node);
        if (node.hasAttribute("sty")) {
            style = Integer.parseInt(node.getAttribute("sty"));
        }
        text = XmlUtils.getChildText(node, "content");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Unlike PlayerElementText, nothing is cached here, so the text is parsed and set again on
        // each measure pass once baseInfo and a non-zero scale exist.
        if (baseInfo != null && text != null && ScreenScaleUtils.scale != 0) {
            if (text == "") {
                textView.setText("");
            } else {
                textView.setText(ScreenScaleUtils.scaleSpans(HtmlUtils.parseHtml(text)));
            }
        }

    }


}
