package com.fenvilin.letalk.ui.entity.find;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.fenvilin.letalk.LeTalkApplication;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.find.FindHomework;
import com.fenvilin.libs.magicindicator.buildins.UIUtil;

public class FindHomeworkEntity extends FindEntity {

    private FindHomework homework;

    // 复用
    private static String todoFinishText;
    private static String todayFinishText;
    private static String todoCorrectText;
    private static String todayCorrectText;

    public FindHomework getHomework() {
        return homework;
    }

    public void setHomework(FindHomework homework) {
        this.homework = homework;
    }

    @Override
    public int getItemType() {
        return 5;
    }

    public static SpannableStringBuilder buildTodoFinishSpan(int index) {
        // The null check loads the string once per process and later calls reuse it, while the
        // color is looked up on every call.
        if (todoFinishText == null) {
            todoFinishText = LeTalkApplication.getInstance().getString(R.string.find_homework_todo_finish);
        }
        int color = LeTalkApplication.getInstance().getResources().getColor(R.color.color_ff6666);
        return buildHighlightedText(todoFinishText, color, index);
    }

    public static SpannableStringBuilder buildTodayFinishSpan(int index) {
        if (todayFinishText == null) {
            todayFinishText = LeTalkApplication.getInstance().getString(R.string.find_homework_today_finish);
        }
        int color = LeTalkApplication.getInstance().getResources().getColor(R.color.color_39b881);
        return buildHighlightedText(todayFinishText, color, index);
    }

    public static SpannableStringBuilder buildTodoCorrectSpan(int index) {
        if (todoCorrectText == null) {
            todoCorrectText = LeTalkApplication.getInstance().getString(R.string.find_homework_todo_correct);
        }
        int color = LeTalkApplication.getInstance().getResources().getColor(R.color.color_ff6666);
        return buildHighlightedText(todoCorrectText, color, index);
    }

    public static SpannableStringBuilder buildTodayCorrectSpan(int index) {
        if (todayCorrectText == null) {
            todayCorrectText = LeTalkApplication.getInstance().getString(R.string.find_homework_today_correct);
        }
        int color = LeTalkApplication.getInstance().getResources().getColor(R.color.color_39b881);
        return buildHighlightedText(todayCorrectText, color, index);
    }

    private static SpannableStringBuilder buildHighlightedText(String format, int colorId, int value) {
        // The format must hold a %s placeholder; the number is formatted as a string and then
        // found again by its first occurrence.
        String key = String.valueOf(value);
        String content = String.format(format, String.valueOf(value));
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        ForegroundColorSpan span = new ForegroundColorSpan(colorId);
        // For value 12 in a formatted text such as "Due 12 today", begin is 4 and end is 6; a
        // matching digit run earlier in the text would take the styling instead.
        int begin = content.indexOf(key);
        int end = begin + key.length();
        builder.setSpan(span, begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The number is also sized to 18 dp, converted to pixels, because AbsoluteSizeSpan with
        // one int argument takes pixels.
        builder.setSpan(new AbsoluteSizeSpan(UIUtil.dip2px(LeTalkApplication.getInstance(), 18.0)),
                begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
