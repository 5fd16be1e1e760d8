/*
 * Checks the pure conversions in Constant, App, SocketComm and DownLoadUtil against fixed inputs.
 * These cover number and size formatting, density conversion, distance, date text relative to
 * today, splitting, escaping and timestamp conversion.
 */
package helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pub.App;
import socket.SocketComm;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Test
    @Config(qualifiers = "hdpi")
    public void convertsTextAndNumbers() {
        assertEquals("3.50", Constant.FloatToStr(3.5f));
        // The hdpi qualifier sets a density of 1.5, so 10 dp becomes 15 px and 15 px converts back
        // to 10 dp.
        assertEquals(15, Constant.dip2px(RuntimeEnvironment.getApplication(), 10));
        assertEquals(10, Constant.px2dip(RuntimeEnvironment.getApplication(), 15));
        // Moving one coordinate by 0.01 degrees from the origin yields 1109.4 m under this
        // formula.
        assertEquals(1109.4, Constant.GetDistaneMeter(0, 0, 0.01, 0), 0.001);
        assertTrue(Constant.GetNowString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        Calendar now = Calendar.getInstance();
        assertTrue(Constant.getNowWeek().startsWith((now.get(Calendar.MONTH) + 1) + "月" + now.get(Calendar.DATE) + "日   星期"));
        assertEquals("20240305", App.Date2Show(new GregorianCalendar(2024, 2, 5).getTime()));
        assertEquals("", App.Date2Show(null));
        assertEquals("2024-03-05", App.Datestr2Show("20240305"));
        assertEquals("3.46", App.FlostToStrKeep2(3.456));
        assertEquals("课堂", SocketComm.Bytes2UTF8("课堂".getBytes(StandardCharsets.UTF_8)));
        // GetMeterDot1 gives kilometres to one decimal, so 1234 becomes 1.2. fileSize turns 1536
        // bytes into 1.50K.
        assertEquals("1.2", Constant.GetMeterDot1(1234));
        assertEquals("1.50K", DownLoadUtil.fileSize(1536));
    }

    @Test
    public void splitsAndEscapes() {
        assertNull(Constant.SplitString(""));
        // Empty input gives null, and the empty pieces left by repeated or trailing & are dropped.
        assertArrayEquals(new String[] {"a=1", "b=2"}, Constant.SplitString("a=1&b=2&&"));
        // Each single quote and each backslash gains a leading backslash, and text without them is
        // unchanged.
        assertEquals("a\\'b\\\\c", Constant.transferString("a'b\\c"));
        assertEquals("abc", Constant.transferString("abc"));
    }

    @Test
    public void describesDatesRelativeToToday() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date();
        String today = format.format(now);
        // The expected day-part word is chosen from the hour: one for under 12, one for 18 and
        // over, and a third for the hours between.
        int hour = Integer.parseInt(today.substring(11, 13));
        String mark = hour < 12 ? "上午" : hour >= 18 ? "晚上" : "下午";
        assertEquals("今天" + mark + today.substring(11, 16), Constant.DatetimeToString(today));

        // Thirty seconds past next midnight reads as tomorrow at 00:00. Stepping back a day and 31
        // s lands one second before today's midnight, which reads as yesterday at 23:59.
        Calendar midnight = new GregorianCalendar();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 30);
        midnight.add(Calendar.DATE, 1);
        assertEquals("明天上午00:00", Constant.DatetimeToString(format.format(midnight.getTime())));
        midnight.add(Calendar.SECOND, -24 * 3600 - 31);
        assertEquals("昨天晚上23:59", Constant.DatetimeToString(format.format(midnight.getTime())));
        // Dates outside yesterday to tomorrow drop the year and keep their separator, whether - or
        // /.
        assertEquals("02-03 14:05", Constant.DatetimeToString("2001-02-03 14:05:06"));
        assertEquals("02/03 14:05", Constant.DatetimeToString("2001/02/03 14:05:06"));
        assertEquals("", Constant.DatetimeToString(null));
    }

    @Test
    public void comparesAndFormatsTimes() {
        assertTrue(Constant.LaterThanNow("2999-01-01", "yyyy-MM-dd"));
        assertFalse(Constant.LaterThanNow("2000-01-01", "yyyy-MM-dd"));
        // Text that cannot be parsed counts as not later than now instead of throwing.
        assertFalse(Constant.LaterThanNow("soon", "yyyy-MM-dd"));

        // timeChange accepts seconds or milliseconds, shown here as the 10-digit and 13-digit
        // forms of one instant. It gives empty text for empty or null input.
        String expected = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(1700000000000L));
        assertEquals(expected, Constant.timeChange("1700000000"));
        assertEquals(expected, Constant.timeChange("1700000000000"));
        assertEquals("", Constant.timeChange(""));
        assertEquals("", Constant.timeChange(null));
    }

    @Test
    public void roundsSizesAndDistances() {
        // Zero bytes prints as .00B, without a leading zero, and 1572864 bytes is exactly 1.5 ×
        // 1048576, so it prints as 1.50M.
        assertEquals(".00B", DownLoadUtil.fileSize(0));
        assertEquals("1.50M", DownLoadUtil.fileSize(1572864));
        assertEquals("1.50G", DownLoadUtil.fileSize(1610612736));
        assertEquals("-0.1", Constant.GetMeterDot1(-150));
        assertEquals(".5", App.FlostToStrKeep2(0.5));
        // A ten-character date string gets its dashes after the fourth and sixth characters, and
        // the rest is kept whole.
        assertEquals("2024-03-0512", App.Datestr2Show("2024030512"));
    }
}
