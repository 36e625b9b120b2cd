/*
 * Supplies one label per day of a given year, as the month and a zero-padded day, for a
 * WrongChooseSource consumer.
 */
package com.fenvilin.letalk.ui.adapter;

import java.util.Calendar;

public class YearDaySource implements WrongChooseSource {

    private int year;
    public YearDaySource(int year){
        this.year = year;
    }

    @Override
    public int getCount() {

        // Starts from the current date with only the year changed, giving 366 for a leap year and
        // 365 otherwise.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.getActualMaximum(Calendar.DAY_OF_YEAR);  //当前年，天的最大值
        return calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
    }


    @Override
    public String getItem(int position) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        // Position counts from 0, so 31 becomes day 32, February first, shown as "2月01日".
        calendar.set(Calendar.DAY_OF_YEAR, position + 1);

        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        if (day < 10){
            return month + "月" + "0" + day + "日";
        }

        return month + "月" + day + "日";
    }

    public void setYear(int year) {
        this.year = year;
    }


    @Override
    public int getLimit() {
        return 10;
    }

    public int getYear() {
        return year;
    }
}
