/*
 * Formats and parses dates against a fixed whitelist of patterns, and builds short time labels for
 * messages. The whitelist methods build their formatters with TimeFormatUtils.createGmt8Format, so
 * they print and parse in GMT+8. A pattern outside validPatterns makes the format methods return
 * an empty string and parseDate return null. Before a formatter is built, toFormatPattern swaps a
 * few registered spellings for the letters they are meant to display. parseCtimeDate and
 * parseTimeMillis skip the whitelist and use device-zone formatters with fixed English and Chinese
 * locales.
 */
package com.fenvilin.letalk.utils;

import android.text.TextUtils;

import com.fenvilin.letalk.datebase.cache.SystemConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class DateHelper {
    
    //有效的模式集合
    private static final Set<String> validPatterns = new HashSet<String>();

    static {
        //2016-04-01 09:30
        validPatterns.add("yyyy-MM-dd HH:mm");
        //2016-04-01
        validPatterns.add("yyyy-MM-dd");
        //2016年04月01日
        validPatterns.add("yyyy年MM月dd日");
        //2016-04-01 09:30:20
        validPatterns.add("yyyy-MM-dd HH:mm:ss");
        //20160401093020
        validPatterns.add("yyyyMMddhhmmss");
        //09:30
        validPatterns.add("HH:mm");
        //2016年04月01日 09:30
        validPatterns.add("yyyy年MM月dd日 HH:mm");
        //04-01 09:30
        validPatterns.add("MM-dd HH:mm");
        //04月01日
        validPatterns.add("MM月dd日");
        //04月01日09:30
        validPatterns.add("MM月dd日HH:mm");
        //2016/04/01 09:30
        validPatterns.add("yyyy/MM/dd HH:mm");
        validPatterns.add("yyyy-MM");
        validPatterns.add("HH:mm:ss");
        validPatterns.add("yyyy.MM.dd HH:mm");
        validPatterns.add("YYYY-MM-DD");
        validPatterns.add("YYYY-MM-DD HH:MM");
    }

    //部分已登记的模式写法与其应显示的字段不符，在此换成对应的写法
    private static String toFormatPattern(String pattern) {
        // The registered key uses hh, the 1-12 hour field; HH keeps a 14:00 timestamp as 14 rather
        // than 02.
        if ("yyyyMMddhhmmss".equals(pattern)) return "yyyyMMddHHmmss";
        // In SimpleDateFormat, YYYY is the week year and DD the day of year, so 2016-04-01 would
        // print its day as 92; the lowercase form prints 01.
        if ("YYYY-MM-DD".equals(pattern)) return "yyyy-MM-dd";
        // Uppercase MM in the time part is the month, so 09:30 on April 1 would render as 09:04;
        // mm gives the minutes.
        if ("YYYY-MM-DD HH:MM".equals(pattern)) return "yyyy-MM-dd HH:mm";
        return pattern;
    }


    /**
     * 日期格式
     * @param timestamp
     * @param pattern
     * @return
     */
    public static String formatTimestamp(Long timestamp, String pattern) {
        String formatDate = "";
        // A null timestamp, an empty pattern or a pattern outside the whitelist gives an empty
        // string instead of an exception.
        if (timestamp != null && !TextUtils.isEmpty(pattern) && validPatterns.contains(pattern)) {
            Calendar calendar = Calendar.getInstance();
            // The Calendar only carries the instant; the GMT+8 zone comes from the formatter, so
            // the device zone does not change the text.
            calendar.setTimeInMillis(timestamp);
            SimpleDateFormat format = TimeFormatUtils.createGmt8Format(toFormatPattern(pattern));
            formatDate = format.format(calendar.getTime());
        }
        return formatDate;
    }

    /**
     * 日期格式
     * @param date
     * @param pattern
     * @return
     */
    public static String formatDate(Date date, String pattern) {
        String formatDate = "";
        if (date != null && !TextUtils.isEmpty(pattern) && validPatterns.contains(pattern)) {
            SimpleDateFormat format = TimeFormatUtils.createGmt8Format(toFormatPattern(pattern));
            formatDate = format.format(date);
        }
        return formatDate;
    }
    

    /**
     * 将String转换为Date
     * @param strDate 字符串时间
     * @param pattern 模式
     * @return Date or null
     */
    public static Date parseDate(String strDate, String pattern) {
        Date date = null;
        // A null pattern is not checked with isEmpty here; it reaches HashSet.contains, which
        // finds no null entry, so null is returned.
        if (!TextUtils.isEmpty(strDate) && validPatterns.contains(pattern)) {
            SimpleDateFormat format = TimeFormatUtils.createGmt8Format(toFormatPattern(pattern));
            try {
                // On a ParseException the stack trace is printed and date stays null.
                date = format.parse(strDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    /**
     * 描述：格式化消息时间
     * 
     * @param timeStamp 秒
     * @return
     */
    public static String formatMessageTime(int timeStamp) {
        Calendar messageCal = Calendar.getInstance();
        // The 1000L literal makes the multiplication long; an int product would overflow for any
        // value above 2,147,483 seconds.
        messageCal.setTimeInMillis(timeStamp * 1000L);
        Calendar currentCal = SystemConfig.getInstance().getCalendar();
        // 判断是否是今天
        if (messageCal.get(Calendar.YEAR) == currentCal.get(Calendar.YEAR)
                && messageCal.get(Calendar.DAY_OF_YEAR) == currentCal.get(Calendar.DAY_OF_YEAR)) {
            return formatDate(messageCal.getTime(), "HH:mm");
        } else {
            // Positive means the message is in the past; a future message fails the range check
            // and falls through to yyyy-MM-dd.
            long timeInterval = currentCal.getTimeInMillis() - messageCal.getTimeInMillis();
            //判断是否在七天之内
            if (timeInterval > 0 && timeInterval <= 7 * 24 * 3600 * 1000) {
                String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes
                // the Sunday-first array.
                return weekDays[messageCal.get(Calendar.DAY_OF_WEEK) - 1];
            } else {
                return formatDate(messageCal.getTime(), "yyyy-MM-dd");
            }
        }
    }

    /**
     * 解析Ctime日期，可取得时间的毫秒表示
     * 
     * @param ctime Sun Dec 17 04:52:02 UTC+0800 2017
     *
     * @return
     */
    public static long parseCtimeDate(String ctime) {
        long result;
        // Uses English month and weekday names so strings shaped like the doc example parse on any
        // device locale.
        SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM dd hh:mm:ss z yyyy", Locale.ENGLISH);
        try {
            Date date = formatter.parse(ctime);
            result = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            // On a parse failure the current time is returned instead of 0.
            result = System.currentTimeMillis();
        }
        return result;
    }

    /**
     * 解析日期，可取得时间的毫秒表示
     *
     * @param date
     * @param pattern
     *
     * @return
     */
    public static long parseTimeMillis(String date, String pattern) {
        long result = 0;
        // No whitelist check and no zone setting: the pattern is used as given in the device zone,
        // and a failed parse leaves 0.
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.CHINA);
        try {
            Date d = formatter.parse(date);
            result = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }
}
