/*
 * Shows the option words of a combination question as buttons in random order and builds the
 * answer line as the user taps them. Each tap appends the word to the answer text, records the
 * option's original index in selected and hides the button. getResult then checks that the indices
 * came in 0, 1, 2… order. Callers set the options, the selected list and the lock flag before
 * render, which rebuilds every button from them; highlightWrong, applyTextSize and reset work on
 * the buttons render made.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2CombinQuestion;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.custom.FlowLayout;
import com.fenvilin.player.strongclasslib.custom.QuestionTextView;
import com.fenvilin.player.strongclasslib.player.answer.AnswerState;

import java.util.ArrayList;

/**
 * 组合题题目板块
 */
public class CK2CombinStem extends LinearLayout {
    /**
     * Shows the picked words in pick order, separated by single spaces.
     */
    private TextView answerText = null;
    /**
     * Placeholder shown while nothing is picked.
     */
    private TextView promptText = null;
    private RelativeLayout textContainer = null;
    private FlowLayout itemContainer = null;
    private Context context;
    private ArrayList<String> options = new ArrayList<String>();
    /**
     * Original option indices in pick order; setSelected replaces it with the caller's list, so
     * taps and reset change that list directly.
     */
    private ArrayList<Integer> selected = new ArrayList<Integer>();
    /**
     * Buttons from the last render in creation order, which is option order, not screen order.
     */
    private ArrayList<View> buttons = new ArrayList<View>();
    /**
     * When true, taps and reset do nothing.
     */
    private boolean locked = false;
    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!locked) {
                Object tagObj = v.getTag();
                if (tagObj != null) {
                    if (tagObj instanceof OptionTag) {
                        int idx = ((OptionTag) tagObj).index;
                        String str = ((OptionTag) tagObj).text;
                        // No leading space before the first word, so the text matches the spaced
                        // form that render builds.
                        if (selected.size() == 0) {
                            answerText.append(str);
                        } else {
                            answerText.append(" " + str);
                        }
                        selected.add(idx);
                        // INVISIBLE rather than GONE keeps the slot, so the other buttons don't
                        // move; visibility is also how highlightWrong and reset tell picked
                        // buttons from unpicked ones.
                        v.setVisibility(View.INVISIBLE);
                        promptText.setVisibility(View.GONE);
                    }
                }
                itemContainer.clearAnimation();
            }
        }
    };

    public CK2CombinStem(Context context) {
        this(context, null);
    }

    public CK2CombinStem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CK2CombinStem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.ck2_combin_stem_view, this, true);
        answerText = (TextView) view.findViewById(R.id.combin_stem_view_answer_text);
        promptText = (TextView) view.findViewById(R.id.combin_stem_view_answer_prompt);
        textContainer = (RelativeLayout) view.findViewById(R.id.text_con_ck2_combin_stem_view);
        itemContainer = (FlowLayout) view.findViewById(R.id.combin_stem_view_select_item_con);
        itemContainer.setHorizontalSpacing(getContext().getResources().getDimension(R.dimen.dp5));
        itemContainer.setVerticalSpacing(getContext().getResources().getDimension(R.dimen.dp5));
    }

    public void reset() {
        // A locked stem keeps its answer. When unlocked, the text and picks are cleared, every
        // button is shown again and the prompt returns.
        if (!locked) {
            answerText.setText("");
            selected.clear();
            for (View v : buttons) {
                v.setVisibility(View.VISIBLE);
            }

            promptText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns 1 when every option is picked in original order, 2 when all are picked out of order,
     * and 3 when some are missing. With three options, [0,1,2] gives 1, [1,0,2] gives 2 at the
     * first entry, and [0,2] gives 3; no options and no picks gives 1.
     */
    public int getResult() {
        int n = options.size();
        int result;
        if (selected.size() == n) {
            int index = -1;
            for (int opt : selected) {
                // Each pick must be exactly one more than the one before, starting from 0.
                if (index + 1 != opt) {
                    result = 2;
                    return result;
                }

                index = opt;
            }
            result = 1;
            return result;
        } else {
            // 选项未选完,未完成
            return 3;
        }
    }

    /**
     * Returns the live list, not a copy, so later taps still change it.
     */
    public ArrayList<Integer> getAnswer() {
        return selected;
    }

    public CK2CombinStem setLocked(boolean locked) {
        this.locked = locked;
        return this;
    }

    public CK2CombinStem setSelected(ArrayList<Integer> sel) {
        selected = sel;
        return this;
    }

    public CK2CombinStem setOptions(ArrayList<String> opts) {
        options = opts;
        return this;
    }

    /**
     * Leaves selected alone, so render can rebuild the answer text from it.
     */
    public void clearViews() {
        answerText.setText("");
        buttons.clear();
        itemContainer.removeAllViews();
        promptText.setVisibility(View.VISIBLE);
    }

    /**
     * Only buttons still visible, i.e. unpicked, get the wrong style; picked ones keep the style
     * render gave them.
     */
    protected void highlightWrong() {
        for (View btn : buttons) {
            if (btn.getVisibility() == View.VISIBLE) {
                Object tagObj = btn.getTag();
                if (tagObj != null) {
                    if (tagObj instanceof OptionTag) {
                        QuestionTextView view = ((OptionTag) tagObj).view;
                        if (view != null) {
                            // 未选的选项标为错误
                            view.setStyle(AnswerState.WRONG);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The button loop reads selected without a null check, so it must be set to a list before
     * options are non-empty.
     */
    public void render() {
        clearViews();
        // With no options nothing is built and the view stays empty after clearViews.
        if (options != null && options.size() != 0) {
            if (selected != null && selected.size() != 0) {
                promptText.setVisibility(View.GONE);
                for (int idx = 0; idx < selected.size(); ++idx) {
                    int i = selected.get(idx);
                    // Indices past the end of the option list are left out of the text.
                    if (i < options.size()) {
                        // 在文本区依顺序显示已选择选项
                        if (idx == 0) {
                            answerText.append(options.get(i));
                        } else {
                            answerText.append(" " + options.get(i));
                        }
                    }
                }
            } else {
                promptText.setVisibility(View.VISIBLE);
            }

            for (int i = 0; i < options.size(); ++i) {
                View btn = LayoutInflater.from(getContext()).inflate(R.layout.ck2_combin_button, null);
                ViewGroup.LayoutParams lytParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Math.random() is below 1, so the index falls in 0..count and a new button
                // may take any slot, the last included. The shuffle changes on every render.
                int max = itemContainer.getChildCount();
                // 按钮随机插入,打乱选项顺序
                int index = (int) (Math.random() * (max + 1));
                itemContainer.addView(btn, index, lytParam);
                QuestionTextView text = (QuestionTextView) btn.findViewById(R.id.combin_button_txt);
                String content = options.get(i);
                text.setText(content);
                // Every button starts in the right style; highlightWrong later restyles the
                // unpicked ones.
                text.setStyle(AnswerState.RIGHT);
                OptionTag tag = new OptionTag();
                // The tag keeps the original index, so the order check does not depend on where
                // the shuffle put the button.
                tag.index = i;
                tag.text = content;
                tag.view = text;
                btn.setTag(tag);
                btn.setOnClickListener(itemClickListener);
                buttons.add(btn);
                // Picked options come back hidden, matching the restored answer text.
                if (selected.indexOf(i) == -1) {
                    btn.setVisibility(View.VISIBLE);
                } else {
                    btn.setVisibility(View.INVISIBLE);
                }
            }

            // A locked stem shows the result right away.
            if (locked) {
                highlightWrong();
            }
        }
    }

    /**
     * Expects each of the first options.size() children of the item container to be a LinearLayout
     * whose first child is the option text, as the buttons inflated by render are.
     */
    public void applyTextSize() {
        answerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.player_test_page_size_sp14));
        promptText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.player_test_page_size_sp14));
        int h = (int) getResources().getDimension(R.dimen.test_page_combin_txt_min_height);
        textContainer.setMinimumHeight(h);
        for (int i = 0; i < options.size(); ++i) {
            LinearLayout ll = (LinearLayout) itemContainer.getChildAt(i);
            QuestionTextView txt = (QuestionTextView) ll.getChildAt(0);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.player_test_page_size_sp14));
            txt.setPadding(
                    getResources().getDimensionPixelSize(R.dimen.ck2_item_padding_left_right),
                    getResources().getDimensionPixelSize(R.dimen.ck2_item_padding_top_bottom),
                    getResources().getDimensionPixelSize(R.dimen.ck2_item_padding_left_right),
                    getResources().getDimensionPixelSize(R.dimen.ck2_item_padding_top_bottom));
        }
    }

    /**
     * Attached to each button to carry its option index, word and text view to the click handler
     * and highlightWrong.
     */
    private class OptionTag {
        public int index = 0;
        public String text = "";
        public QuestionTextView view;
    }
}
