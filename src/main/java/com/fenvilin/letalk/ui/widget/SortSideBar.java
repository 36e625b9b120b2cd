/*
 * Draws a vertical index of contact section letters with a search icon above it, and reports which
 * letter the finger is over. setContacts collects the distinct section names, sorted, with '#'
 * last. onDraw lays the letters out centered and records the lower edge of each letter row.
 * dispatchTouchEvent maps the touch Y against those edges to pick a letter, highlights it, shows
 * it in an optional overlay TextView and notifies the listener. Row positions exist only after a
 * draw, so touches before the first draw, or right after setContacts, select nothing.
 */
package com.fenvilin.letalk.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.libs.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * @info 好友列表右侧边栏
 */

public class SortSideBar extends View {

    private OnTouchingLetterChangedListener listener;

    private String[] letters;

    private Paint paint = new Paint();

    /**
     * Index of the highlighted letter, or -1 for none. It also prevents repeated callbacks while
     * the finger stays on one letter.
     */
    private int currentIndex = -1;

    private int invalidIndex = -1;

    /**
     * Y where the first letter row starts, written by onDraw; touches at or above it select
     * nothing.
     */
    private int lettersTop;

    /**
     * Maps each letter index to the Y of that row's lower boundary (baseline plus half the font
     * height); onDraw fills it.
     */
    private SparseIntArray letterPositions = new SparseIntArray();

    /**
     * Optional overlay that shows the chosen letter while the finger is down; it is hidden on
     * release.
     */
    private TextView textView;

    public SortSideBar(Context context) {
        super(context);
    }


    public SortSideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SortSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (letters == null || letters.length == 0) {
            return;
        }

        int height = getHeight();
        int width = getWidth();
        // Row height is always one twenty-eighth of the view, whatever the letter count. For
        // example, a height of 560 gives 20 px rows.
        int itemHeight = height / 28;
        Drawable drawable = getResources().getDrawable(R.drawable.tt_contact_side_search);
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int bitmapHeight = bitmap.getHeight();
        // The icon and letters are centered as one block. With a height of 560, a 20 px icon and 5
        // letters, biTop = 280 - (20 + 100) / 2 = 220.
        int biTop = height / 2 - (bitmapHeight + letters.length * itemHeight) / 2;
        int textSize = getResources().getDimensionPixelSize(R.dimen.smaller_font_size);
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float fontHeight = fontMetrics.descent - fontMetrics.ascent;

        // The icon's x position uses the first letter's width, so the icon lines up with the
        // letter column.
        canvas.drawBitmap(
                bitmap,
                width / 2 - paint.measureText(letters[0]) / 2,
                biTop, paint);

        // Continuing the example, lettersTop = 220 + (20 + 20) / 2 = 240.
        lettersTop = biTop + (itemHeight + bitmapHeight) / 2;


        for (int i = 0; i < letters.length; i++) {
            // Each baseline is row i's top (lettersTop + i * itemHeight) plus half the row height
            // and half the font height. With a 20 px font, row 0's baseline is 260.
            float textY = lettersTop + (itemHeight + fontHeight) / 2 + i * itemHeight;
            if (i == currentIndex) {
                paint.setColor(Color.parseColor("#4eab79"));
                // The selected letter gets a 7 dp circle behind it, and its text is then drawn in
                // white on top.
                canvas.drawCircle(width / 2.0F,
                        textY - ((itemHeight - fontHeight) / 2 - fontMetrics.ascent) / 3,
                        DensityUtils.dip2px(getContext(), 7.0F),
                        paint);
                paint.setColor(Color.WHITE);
            } else {
                paint.setColor(Color.parseColor("#666666"));
            }
            canvas.drawText(
                    letters[i],
                    width / 2.0F - paint.measureText(letters[i]) / 2,
                    textY, paint);
            // Recorded on every draw, so touch lookup always matches the current layout. In the
            // example, boundary 0 is 270 and boundary 1 is 290.
            letterPositions.put(i, (int) (textY + fontHeight / 2));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event == null) {
            return true;
        }
        int action = event.getAction();
        float y = event.getY();
        int oldIndex = currentIndex;
        OnTouchingLetterChangedListener listener = this.listener;
        // The index is computed before the action is checked, so every event is mapped from its
        // current Y.
        int letterIndex = getLetterIndex(y);
        switch (action) {
            case MotionEvent.ACTION_UP:

                // Release leaves currentIndex set, so the last chosen letter stays highlighted
                // after the redraw.
                invalidate();
                if (textView != null) {
                    textView.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                // Nothing happens when Y falls outside every row or the finger is still on the
                // already chosen letter, so the listener fires once per letter change.
                if (letterIndex == invalidIndex || oldIndex == letterIndex ||
                        letterIndex < 0 ||
                        letterIndex >= (letters.length + 1) ||
                        letters.length == 0) {
                    break;
                }
                if (listener != null) {
                    listener.onTouchingLetterChanged(letters[letterIndex]);
                }
                if (textView != null) {
                    textView.setText(letters[letterIndex]);
                    textView.setVisibility(View.VISIBLE);
                }
                currentIndex = letterIndex;
                invalidate();
                break;
        }
        // Every event is consumed, including those outside the letters, so touches never reach the
        // views below.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }


    public void setContacts(List<ContactEntity> contacts) {
        // Null or empty input leaves the previous letters unchanged.
        if (contacts == null || contacts.size() == 0) {
            return;
        }
        // Selection and row positions are reset here and rebuilt on the next draw.
        currentIndex = invalidIndex;
        letterPositions.clear();
        // A TreeSet removes duplicates and sorts the names in string order.
        Set<String> letterSet = new TreeSet<>();
        for (ContactEntity contact : contacts) {
            String sectionName = contact.getSectionName();
            if (sectionName == null || sectionName.equals("")) {
                // Contacts with a null or empty section name are grouped under '#'.
                sectionName = "#";
            }
            letterSet.add(sectionName);
        }

        if (letterSet.size() > 0) {
            List<String> dataList = new ArrayList<>(letterSet);
            // '#' sorts before letters in string order, so it is moved from the front to the end;
            // for example, [#, A, B] becomes [A, B, #].
            if (dataList.get(0).equals("#")) {
                dataList.add("#");
                dataList.remove(0);
            }
            String[] array = new String[dataList.size()];
            dataList.toArray(array);
            letters = array.clone();
        }
        if (null != letters && letters.length > 0) {
            invalidate();
        }
    }


    private int getLetterIndex(float y) {
        if (letterPositions.size() == 0) {
            return invalidIndex;
        }
        // Row 0 spans from lettersTop down to boundary 0, and each later row i spans from boundary
        // i-1 up to, but not including, boundary i. In the example, y 255 gives row 0 and y 280
        // gives row 1.
        if (y > lettersTop && y <= letterPositions.get(0)) {
            return 0;
        }
        for (int i = 1; i < letterPositions.size(); i++) {
            if (y >= letterPositions.get(i - 1) && y < letterPositions.get(i)) {
                return i;
            }
        }
        // A Y below the last boundary returns -1.
        return invalidIndex;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
