/*
 * A Find item of type 6 holding one FindFlower, with static helpers that prefix counts with a
 * sign.
 */
package com.fenvilin.letalk.ui.entity.find;

import com.fenvilin.letalk.http.entity.find.FindFlower;

public class FindFlowerEntity extends FindEntity {

    private FindFlower flower;

    public FindFlower getFlower() {
        return flower;
    }

    public void setFlower(FindFlower flower) {
        this.flower = flower;
    }

    @Override
    public int getItemType() {
        return 6;
    }

    public static String formatWithPlus(int flower) {
        // 5 gives +5; 0 and -3 stay as they are.
        return flower > 0 ? "+".concat(String.valueOf(flower)) : String.valueOf(flower);
    }

    public static String formatWithMinus(int dismiss) {
        // 5 gives -5; 0 and -3 stay as they are, so a negative value gets no second minus.
        return dismiss > 0 ? "-".concat(String.valueOf(dismiss)) : String.valueOf(dismiss);
    }
}
