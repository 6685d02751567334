/*
 * Gives the current local time as hours and minutes on a 24-hour clock, using the device's default
 * locale.
 */
package lib.core.common.time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class TimeUtil {

    /**
     * 默认时间：当前时刻，格式 HH:mm
     */
    public static String defaultTime() {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    }
}
