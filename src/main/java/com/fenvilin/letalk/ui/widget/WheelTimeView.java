/*
 * Shows an adapter's strings in a NumberPicker whose value is the item index, and passes each
 * value change to the listeners added with addChangingListener. A change made by scrolling arrives
 * through the picker's own listener. setCurrentItem reports its change itself, since NumberPicker
 * does not call that listener on setValue. setAdapter has to run first: until then count is 0 and
 * setCurrentItem returns at once.
 */
package com.fenvilin.letalk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.fenvilin.letalk.ui.adapter.NumericWheelAdapter;
import com.fenvilin.letalk.ui.widget.wheel.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel over an adapter's items; the current item is an index into the adapter. When
 * cyclic, setCurrentItem wraps an index past either end round to the other.
 */
public class WheelTimeView extends NumberPicker {

    /**
     * Listeners are called from a copy of this list, so one of them may add another listener while
     * it is being told.
     */
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    /**
     * Item count of the last adapter, 0 until setAdapter runs.
     */
    private int count;

    public WheelTimeView(Context context) {
        super(context);
        init();
    }

    public WheelTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Keeps focus from the picker's inner text field, so the value cannot be typed in.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
                    listener.onChanged(WheelTimeView.this, oldVal, newVal);
                }
            }
        });
    }

    public void setAdapter(NumericWheelAdapter adapter) {
        count = adapter.getItemsCount();
        String[] items = new String[count];
        for (int i = 0; i < count; i++) {
            items[i] = adapter.getItem(i);
        }
        // The old displayed values are dropped before min and max change to the new count, and are
        // set again once the range fits.
        setDisplayedValues(null);
        setMinValue(0);
        // An empty adapter still gives a range of 0 to 0, with numbers shown instead of strings.
        setMaxValue(Math.max(0, count - 1));
        setDisplayedValues(count > 0 ? items : null);
    }

    public void setCyclic(boolean cyclic) {
        setWrapSelectorWheel(cyclic);
    }

    public int getCurrentItem() {
        return getValue();
    }

    /**
     * Moves to the item and tells the listeners, as a scroll by the user would.
     */
    public void setCurrentItem(int index) {
        if (count == 0) {
            return;
        }
        if (getWrapSelectorWheel()) {
            // Wraps in both directions: with count 12, index -1 becomes ((-1 % 12) + 12) % 12 =
            // 11, and index 13 becomes 1.
            index = ((index % count) + count) % count;
        } else {
            // Without wrapping the index is clamped: with count 12, -1 becomes 0 and 20 becomes
            // 11.
            index = Math.max(0, Math.min(count - 1, index));
        }
        int old = getValue();
        setValue(index);
        // Listeners are told only when the value really changes, with the old and new index.
        if (old != index) {
            for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, old, index);
            }
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }
}
