/*
 * Collects date helpers for chat and list screens: relative labels that show a time for today, a
 * weekday within the last week and a date otherwise, plus month and day section labels, durations
 * and month arithmetic. Most formatters come from createGmt8Format and print in GMT+8. The
 * boundaries they are compared against, such as the start of today, this week or this month, come
 * from SystemConfig's calendar or from device-zone Calendar instances. Several methods take Unix
 * seconds and multiply by 1000; formatDayLabel and formatDotDate use their argument as
 * milliseconds directly.
 */
package com.fenvilin.letalk.utils;

import android.text.TextUtils;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.datebase.cache.SystemConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TimeFormatUtils {
    /**
     * 创建GMT+8时区的日期格式
     */
    public static SimpleDateFormat createGmt8Format(String pattern) {
        // Each call returns a new formatter with the device default locale; only the zone is
        // fixed, to a +8 offset with no daylight saving.
        SimpleDateFormat df = new SimpleDateFormat(pattern);
        TimeZone time = TimeZone.getTimeZone("GMT+08:00");
        df.setTimeZone(time);
        return df;
    }

    public static String formatListTime(long timeSeconds) {
        // Zero or negative seconds give null, not an empty string.
        if (timeSeconds <= 0) {
            return null;
        }

        List<String> weeks=Arrays.asList("星期日","星期一","星期二","星期三","星期四","星期五","星期六");
        SimpleDateFormat yearDateFormat = createGmt8Format("yy/MM/dd");
        SimpleDateFormat timeDateFormat = createGmt8Format("HH:mm");

        // From here timeSeconds holds milliseconds.
        timeSeconds=timeSeconds*1000;
        long curTime = SystemConfig.getInstance().getCalendar().getTimeInMillis();
        long dayStart = getTodayStartMillis();
        // Midnight six days before today, so together with today the window covers seven calendar
        // days; 6*24*3600*1000 is 518,400,000 and fits in int.
        long weekStart=dayStart-(6*24*3600*1000);

        // curTime - t < curTime - dayStart reduces to t > dayStart, so anything after today's
        // midnight, including future times, shows HH:mm.
        if(curTime-timeSeconds<curTime-dayStart){
            //当天
            return timeDateFormat.format(timeSeconds);

        }else if(curTime - timeSeconds < curTime - weekStart){
            //本周
            Calendar cal=Calendar.getInstance();
            cal.setTimeInMillis(timeSeconds);
            // DAY_OF_WEEK is 1 for Sunday through 7 for Saturday, giving indexes 0-6 into the
            // Sunday-first list.
            int index=cal.get(Calendar.DAY_OF_WEEK)-1;
            if(index<0){
                index=0;
            }
            return weeks.get(index);

        }else {
            return yearDateFormat.format(timeSeconds);

        }

    }

    public static String formatDayDate(long timeSeconds)
    {
        // Zero or negative gives null; otherwise seconds become milliseconds and print as
        // yyyy-MM-dd in GMT+8.
        if (timeSeconds <= 0) {
            return null;
        }

        SimpleDateFormat dayDateFormat = createGmt8Format("yyyy-MM-dd");
        timeSeconds=timeSeconds*1000;
        return dayDateFormat.format(timeSeconds);
    }

    public static String formatMonthLabel(long timeSeconds){
        if (timeSeconds <= 0) {
            return null;
        }

        String label;
        SimpleDateFormat yearMonthFormat = createGmt8Format("yyyy年M月");

        timeSeconds=timeSeconds*1000;
        long weekStart=getWeekStartMillis();
        long monthStart=getMonthStartMillis();

        // Checks run newest first. On Thursday the 20th, with Monday the 17th, the 18th reads 本周,
        // the 5th reads 本月, and a day last month reads e.g. 2017年11月, with an unpadded month.
        if(timeSeconds>=weekStart){
            label="本周";

        }else if(timeSeconds>=monthStart&&timeSeconds<weekStart){
            label="本月";

        }else{
            label=yearMonthFormat.format(timeSeconds);

        }

        return label;
    }

    private static long getTodayStartMillis(){
        // Zeroes the hour, minute, second and millisecond of SystemConfig's calendar, giving
        // 00:00:00.000 of its current day.
        Calendar todayStart = SystemConfig.getInstance().getCalendar();
        todayStart.set(Calendar.HOUR_OF_DAY, 0);
        todayStart.set(Calendar.SECOND, 0);
        todayStart.set(Calendar.MINUTE, 0);
        todayStart.set(Calendar.MILLISECOND, 0);
        return todayStart.getTimeInMillis();
    }

    public static boolean isGapAtLeastFiveMinutes(int messageTime, int currentDataTime) {
        // Both values are seconds. 1000 and 1300 give true and 1000 and 1299 false; a negative
        // gap, where the message is later, also gives false.
        return currentDataTime - messageTime >= 5 * 60;
    }

    /**
     * 消息选择页显示的时间格式，带小时分钟和具体时间
     * @param date
     * @return
     */
    public static String formatChatTime(Date date){
        // A null date gives null.
        if(date == null){
            return null;
        }
        Calendar now = SystemConfig.getInstance().getCalendar();
        Date nowDate = now.getTime();
        now.setTime(nowDate);
        Calendar cal=SystemConfig.getInstance().getCalendar();
        cal.setTime(date);

        /*********************计算星期格式**********************/
        String[] weeks = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        int index = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (index < 0) {
            index = 0;
        }

        /*********************计算月份日期格式**********************/
        Calendar nowCal = SystemConfig.getInstance().getCalendar();
        // Midnight of the current day; MILLISECOND is not cleared, so the current millisecond
        // stays in the value.
        Calendar today=SystemConfig.getInstance().getCalendar();
        today.set(Calendar.YEAR, nowCal.get(Calendar.YEAR));
        today.set(Calendar.MONTH, nowCal.get(Calendar.MONTH));
        today.set(Calendar.DAY_OF_MONTH, nowCal.get(Calendar.DAY_OF_MONTH));
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        // Midnight one day back from nowDate; add handles month and year rollover.
        Calendar yestory = SystemConfig.getInstance().getCalendar();
        yestory.setTime(nowDate);
        yestory.add(Calendar.DAY_OF_MONTH, -1);
        yestory.set(Calendar.HOUR_OF_DAY, 0);
        yestory.set(Calendar.MINUTE, 0);
        yestory.set(Calendar.SECOND, 0);
        // Midnight seven days back, the lower bound of the weekday branch.
        Calendar weekday = SystemConfig.getInstance().getCalendar();
        weekday.setTime(nowDate);
        weekday.add(Calendar.DAY_OF_MONTH, -7);
        weekday.set(Calendar.HOUR_OF_DAY, 0);
        weekday.set(Calendar.MINUTE, 0);
        weekday.set(Calendar.SECOND, 0);

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        String hour_prefix = "";
        String minute_prefix = "";
        // All hour sub-branches below give the same shape: the prefix pads hours 0-9, and hours
        // 12-23 already have two digits, so 9:05 prints as 09:05 and 14:30 as 14:30.
        if (hour < 10) {
            hour_prefix = "0";
        }
        if (minute < 10) {
            minute_prefix = "0";
        }

        //今天
        if (cal.after(today)) {
            //凌晨
            if (hour < 6) {
                return hour_prefix + hour + ":" + minute_prefix + minute;
            } else if (hour < 12) {//上午(6-12)
                return hour_prefix + hour + ":" + minute_prefix + minute;
            } else if (hour < 13) {//中午(12-13)
                return hour + ":" + minute_prefix + minute;
            } else if (hour < 19) {//下午(13-19)
                return hour + ":" + minute_prefix + minute;
            } else {//晚上(19-24)
                return hour + ":" + minute_prefix + minute;
            }
        }
        //昨天
        else if (cal.before(today) && cal.after(yestory)) {

            //凌晨
            if (hour < 6) {
                return "昨天 " + hour_prefix + hour + ":" + minute_prefix + minute;
            } else if (hour < 12) {//上午(6-12)
                return "昨天 " + hour_prefix + hour + ":" + minute_prefix + minute;
            } else if (hour < 13) {//中午(12-13)
                return "昨天 " + hour + ":" + minute_prefix + minute;
            } else if (hour < 19) {//下午(13-19)
                return "昨天 " + hour + ":" + minute_prefix + minute;
            } else {//晚上(19-24)
                return "昨天 " + hour + ":" + minute_prefix + minute;
            }
        }
        //本周
        else if (cal.before(yestory) && cal.after(weekday)) {
            //凌晨
            if (hour < 6) {
                return weeks[index] + hour_prefix + hour + ":" + minute_prefix + minute;
            } else if (hour < 12) {//上午(6-12)
                return weeks[index] + hour_prefix + hour + ":" + minute_prefix + minute;
            } else if (hour < 13) {//中午(12-13)
                return weeks[index] + hour + ":" + minute_prefix + minute;
            } else if (hour < 19) {//下午(13-19)
                return weeks[index] + hour + ":" + minute_prefix + minute;
            } else {//晚上(19-24)
                return weeks[index] + hour + ":" + minute_prefix + minute;
            }
        }
        //其他
        else {
            //凌晨
            if (hour < 6) {
                return year + "年" + (month + 1) + "月" + day + "日" + hour_prefix + hour + ":" + minute_prefix + minute;
            } else if (hour < 12) {//上午(6-12)
                return year + "年" + (month + 1) + "月" + day + "日" + hour_prefix + hour + ":" + minute_prefix + minute;
            } else if (hour < 13) {//中午(12-13)
                return year + "年" + (month + 1) + "月" + day + "日" + hour + ":" + minute_prefix + minute;
            } else if (hour < 19) {//下午(13-19)
                return year + "年" + (month + 1) + "月" +  day + "日" + hour + ":" + minute_prefix + minute;
            } else {//晚上(19-24)
                return year + "年" + (month + 1) + "月" +  day + "日" + hour + ":" + minute_prefix + minute;
            }
        }
    }

    public static String formatDayLabel(long timeSeconds){
        String label;

        // The argument is compared with this millisecond value and then formatted unscaled, so it
        // is handled as milliseconds.
        long todayMillis=getTodayStartMillis();

        // At or after today's midnight gives 今天; anything earlier gives yy/MM/dd in GMT+8.
        if(timeSeconds>=todayMillis){
            label="今天";

        }else{
            SimpleDateFormat timeDateFormat = createGmt8Format("yy/MM/dd");
            label=timeDateFormat.format(timeSeconds);

        }

        return label;
    }

    public static String formatDuration(int timeSeconds){
        String durationStr;

        // Zero or negative gives 0:00.
        if(timeSeconds<=0){
            durationStr="0:00";

        }else {
            // Minutes are not capped at 59: 125 gives 2:05 and 3725 gives 62:05.
            int minuter=timeSeconds/60;
            int second=timeSeconds % 60;
            String minuterStr=String.valueOf(minuter);
            String secondStr=second>=10?String.valueOf(second):"0"+String.valueOf(second);

            durationStr=minuterStr+":"+secondStr;
        }

        return durationStr;
    }

    /**
     * Today at 00:00:00 in the device zone, then moved to the Monday of the current week, with
     * weeks taken to start on Monday.
     */
    public static long getWeekStartMillis(){
        Calendar cal=Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        // This set leaves MILLISECOND untouched, so the result can be up to 999 ms past midnight.
        cal.set(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH),0,0,0);

        // 2 is Calendar.MONDAY; with Monday as the first day, this moves within the current
        // Monday-to-Sunday week, so on a Sunday it goes back six days rather than forward one.
        cal.set(Calendar.DAY_OF_WEEK,2);
        return cal.getTimeInMillis();
    }

    public static long getMonthStartMillis(){
        Calendar cal=Calendar.getInstance();
        cal.set(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH),0,0,0);
        // For Gregorian months the actual minimum is 1, so the day moves to the 1st and keeps the
        // zeroed time.
        cal.set(Calendar.DAY_OF_MONTH,cal.getActualMinimum(Calendar.DAY_OF_MONTH));
        return cal.getTimeInMillis();
    }

    public static java.util.Date toDate(Long timeSeconds){
        // A null argument throws on unboxing. The value is printed in GMT+8 at second precision
        // and parsed back with the same formatter, so the instant survives because whole seconds
        // carry no milliseconds.
        Long timeMill=timeSeconds*1000;

        SimpleDateFormat df = createGmt8Format("yyyy-MM-dd HH:mm:ss");//设置日期格式
        String str=df.format(timeMill);
        Date date=null;
        try {
            date=df.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 获取月末
     * @param date
     * @return
     */
    public static Date getMonthEnd(Date date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The actual maximum is 28-31 for the given month, e.g. 29 for February 2016; the time of
        // day is kept from the input.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        System.out.println(calendar.getTime());
        return calendar.getTime();
    }

    /**
     * 获取月始
     * @param date
     * @return
     */
    public static Date getMonthStart(Date date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Only the day moves to the 1st; the time of day is kept from the input.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        System.out.println(calendar.getTime());
        return calendar.getTime();
    }

    /**
     * 获取日期在一周中的位置，星期日从0开始
     * @param date
     * @return 0-6
     */
    public static int getDayOfWeek(Date date) {
        Calendar calendar = Calendar.getInstance();
        // A null date falls back to the current time instead of failing.
        if (date != null) {
            calendar.setTime(date);
        }
        // Sunday gives 0 and Saturday 6.
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }


    /**
     * 获取日期所在月份的天数
     * @param date
     * @return
     */
    public static int getDaysInMonth(Date date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 计算2个日期之间相差的  相差多少月?
     * @param d1
     * @param d2
     * @return
     */
    public static int monthsBetween(Date d1, Date d2) {
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c1.setTime(d1);
        c2.setTime(d2);
        // d1 is expected to be the later date; an earlier d1 gives 0.
        if(c1.getTimeInMillis() < c2.getTimeInMillis()) return 0;
        int year1 = c1.get(Calendar.YEAR);
        int year2 = c2.get(Calendar.YEAR);
        int month1 = c1.get(Calendar.MONTH);
        int month2 = c2.get(Calendar.MONTH);
        int day1 = c1.get(Calendar.DAY_OF_MONTH);
        int day2 = c2.get(Calendar.DAY_OF_MONTH);
        // 获取年的差值 假设 d1 = 2015-8-16、d2 = 2011-9-30
        int yearInterval = year1 - year2;
        // 如果 d1的 月-日 小于 d2的 月-日 那么 yearInterval-- 这样就得到了相差的年数
        if(month1 < month2 || month1 == month2 && day1 < day2) yearInterval --;
        // 获取月数差值
        int monthInterval = (month1 + 12) - month2 ;
        // MONTH is 0-based. In the example, August is 7 and September 8: yearInterval drops from 4
        // to 3, and monthInterval goes from 7+12-8 = 11 to 10.
        if(day1 < day2) monthInterval --;
        monthInterval %= 12;
        // The +1 counts the partial end month: the example gives 3*12+10+1 = 47, and two equal
        // dates give 1.
        int monthsDiff = yearInterval * 12 + monthInterval+1;
        return monthsDiff;
    }

    /**
     * 判断两个时间是否相同（年、月）
     * @param date1
     * @param date2
     * @return
     */
    public static boolean isSameMonth(Date date1, Date date2) {
        boolean isSameDate = false;
        try {
            Calendar calendar1 = Calendar.getInstance();
            // A null date makes setTime throw; the catch logs it and the result stays false.
            calendar1.setTime(date1);
            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(date2);
            isSameDate = calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                    && calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH);
        } catch (Exception e) {
            Debugger.e("DateUtils", "isSameDate, Exception = " + e.getMessage());
        }
        return isSameDate;
    }
    
    /**
     * 解析时间字符串为毫秒时间戳
     * @param strDate 2017-06-17 17:30
     * @return 时间戳
     */
    public static long parseShortDateToMillis(String strDate) {
        
        String hhmmss = "";
        // The time part is the text after the first space, e.g. 17:30 from 2017-06-17 17:30; a
        // string ending in a space leaves it empty.
        if (strDate.contains(" ") && !strDate.endsWith(" ")) {
            hhmmss = strDate.split(" ")[1];
        }
        String[] dates = strDate.split("-");
        // Keeps only the last two year digits; without a dash, or with a year shorter than four
        // characters, indexing throws.
        String year = dates[0].substring(2, 4);
        String month = dates[1];
        // The month number becomes an English abbreviation; text that matches no case passes
        // through unchanged.
        if("1".equalsIgnoreCase(month) || "01".equalsIgnoreCase(month))
        {
            month = "JAN";
        }else if("2".equalsIgnoreCase(month) || "02".equalsIgnoreCase(month))
        {
            month = "FEB";
        }else if("3".equalsIgnoreCase(month) || "03".equalsIgnoreCase(month))
        {
            month = "MAR";
        }else if("4".equalsIgnoreCase(month) || "04".equalsIgnoreCase(month))
        {
            month = "APR";
        }else if("5".equalsIgnoreCase(month) || "05".equalsIgnoreCase(month))
        {
            month = "MAY";
        }else if("6".equalsIgnoreCase(month) || "06".equalsIgnoreCase(month))
        {
            month = "JUN";
        }else if("7".equalsIgnoreCase(month) || "07".equalsIgnoreCase(month))
        {
            month = "JUL";
        }else if("8".equalsIgnoreCase(month) || "08".equalsIgnoreCase(month))
        {
            month = "AUG";
        }else if("9".equalsIgnoreCase(month) || "09".equalsIgnoreCase(month))
        {
            month = "SEPT";
        }else if("10".equalsIgnoreCase(month))
        {
            month = "OCT";
        }else if("11".equalsIgnoreCase(month))
        {
            month = "NOV";
        }else if("12".equalsIgnoreCase(month))
        {
            month = "DEC";
        }
        String day = "";
        if (dates.length > 2) {
            if (dates[2].contains(" ")) {
                day = dates[2].split(" ")[0];
            } else {
                day = dates[2];
            }
        }
        // A missing day defaults to 01, so 2017-06 becomes 01-JUN-17 with an empty time part.
        day = TextUtils.isEmpty(day) ? "01" : day;
        String dateTime = day + "-" + month + "-" + year + " " + hhmmss;
        // The Date(String) constructor parses day-month-year text such as 17-JUN-17 17:30 in the
        // device zone.
        Date date = new Date(dateTime);
        return date.getTime();
    }

    public static String formatDotDate(long timeSeconds){
        // The argument is used as milliseconds, and the formatter uses the device zone and locale,
        // not GMT+8.
        Date date = new Date(timeSeconds);
        //2017.12.04 13:58
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault());
        return format.format(date);
    }
}
