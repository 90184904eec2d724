/*
 * Formats millisecond times as display strings in the device's default time zone.
 */
package drabelio.sino.jane.com.drabelio.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式
 */
public class TimeUtils {

    /**
     * 毫秒时间转为显示用的 "yyyy-MM-dd HH:mm"
     */
    public static String getStringTime(long time) {
        // A new SimpleDateFormat is made on each call because the class is not thread-safe and
        // must not be shared between threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    /**
     * 当前时间 "yyyy-MM-dd HH:mm:ss", 发给后台用
     */
    public static String getNowTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
