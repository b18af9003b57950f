/*
 * Stateless formatting and parsing helpers. They turn strings into ints or longs with fallbacks,
 * durations, counts, file and byte sizes, hours and prices into display text, check emails and
 * dates, list localized short month names, and read a text asset that is decrypted through
 * DesStreamCipher. readAssetText depends on the private loadAssetStream, which returns the whole
 * asset decrypted into an in-memory stream. Several helpers follow the default locale, so their
 * output varies by device language.
 */
package com.cydelor.challenge.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.SparseArray;

import com.cydelor.common.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.security.GeneralSecurityException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings({"TryFinallyCanBeTryWithResources"})
public class FormatUtils {

    /**
     * 转换int型，如果结果不合法，返回默认值
     *
     * @param intValue     int的字符串
     * @param defaultValue 默认值
     * @return 结果
     */
    public static int parseIntOrDefault(String intValue, int defaultValue) {
        // Null, empty or unparseable input yields defaultValue; only the parse failure is printed.
        int result = defaultValue;
        if (!TextUtils.isEmpty(intValue)) {
            try {
                result = Integer.parseInt(intValue);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Unicode 转 String
     *
     * @param codePoint Unicode
     * @return String
     */
    public static String codePointToString(int codePoint) {
        // Supplementary code points above U+FFFF become a two-char surrogate pair; an invalid
        // value throws IllegalArgumentException.
        char[] chars = Character.toChars(codePoint);
        return new String(chars);
    }

    public static int parseInt(String intValue) {
        return parseIntOrDefault(intValue, 0);
    }

    public static long parseLong(String intValue) {
        return parseLongOrDefault(intValue, 0);
    }

    /**
     * 将m数值格式化为 倒计时 时:分:秒
     *
     * @param s 秒数
     * @return 倒计时
     */
    public static String formatDuration(long s) {
        // Zero or negative input gives an empty string rather than "00:00:00".
        if (s <= 0) {
            return "";
        }
        long mm = s / 60;
        // Hours wrap at 24. Example: 3725 s gives mm 62, hour 1, minute 2, second 5, so
        // "01:02:05", while 90000 s gives hour 25 % 24 = 1, so "01:00:00".
        int hour = (int) ((mm / 60) % 24);
        String hh = hour < 10 ? "0" + hour : "" + hour;
        int minute = (int) (mm % 60);
        String mmm = minute < 10 ? "0" + minute : "" + minute;
        int second = (int) (s % 60);
        String ss = second < 10 ? "0" + second : "" + second;
        return String.format("%s:%s:%s", hh, mmm, ss);
    }

    /**
     * 比较时间戳是否已经过了自然天（指当天的结束时间）
     *
     * @param timeMills timeMills
     * @return true：当前时间属于timeMills代表的日期之后
     */
    public static boolean isPastDay(long timeMills) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Both dates are formatted in the default locale as year-month-day and compared as
        // strings, so true only when today's date is later than the timestamp's date; a later time
        // on the same day gives false.
        return fmt.format(new Date()).compareTo(fmt.format(new Date(timeMills))) > 0;
    }

    /**
     * 转换long型，如果结果不合法，返回默认值
     *
     * @param longValue    long的字符串
     * @param defaultValue 默认值
     * @return 结果
     */
    public static long parseLongOrDefault(String longValue, int defaultValue) {
        // The int default is widened to long; null, empty or invalid input returns it.
        long result = defaultValue;
        if (!TextUtils.isEmpty(longValue)) {
            try {
                result = Long.parseLong(longValue);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static String formatNumber(long number) {
        // Uses the default locale's grouping, e.g. 1234567 becomes "1,234,567" in an English
        // locale.
        NumberFormat nf = NumberFormat.getInstance();
        return nf.format(number);
    }

    public static String formatCappedCount(long count) {
        // Example: 150 gives "99+", 0 gives "0" and 5 gives "+5"; a negative count also takes the
        // last branch, e.g. "+-3".
        if (count > 99) {
            return String.format("%s+", 99);
        }
        else if (count == 0) {
            return "0";
        }
        else {
            return "+" + count;
        }
    }

    public static String formatSecondsAsHours(int seconds) {
        int validSeconds = Math.max(seconds, 0);
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        // Negative input is clamped to 0; the result keeps at most two decimals, e.g. 5400 s gives
        // "1.5".
        return decimalFormat.format(validSeconds * 1.0 / 60 / 60);
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * @param count 数量
     * @return 经过限制的数量
     */
    public static String formatCappedCountWithPlus(long count) {
        boolean isOverflow = false;
        // Counts above 999 are capped and marked, e.g. 1500 gives "999+"; smaller counts use
        // formatNumber's locale grouping.
        if (count > 999L) {
            count = 999;
            isOverflow = true;
        }
        String countStr = formatNumber(count);
        if (isOverflow) {
            countStr += "+";
        }
        return countStr;
    }

    /**
     * 格式化文件尺寸
     *
     * @param filePath 文件的路径
     * @return 文件尺寸
     */
    public static String formatFileSize(String filePath) {
        String fileSizeString;
        File file = new File(filePath);
        if (!file.exists()) {
            return "";
        }
        // Files under 1,048,576 bytes are shown in whole KB, truncated, e.g. 500,000 bytes gives
        // "488KB" and anything under 1024 bytes gives "0KB"; larger ones are shown in MB to one
        // decimal, rounded half up, e.g. 2,621,440 bytes gives "2.5MB". A missing file gives an
        // empty string.
        if (file.length() / 1024 < 1024) {
            fileSizeString = file.length() / 1024 + "KB";
        }
        else {
            fileSizeString =
                new BigDecimal((double) file.length() / (1024 * 1024)).setScale(1,
                    BigDecimal.ROUND_HALF_UP) + "MB";
        }
        return fileSizeString;
    }

    /**
     * 返回字节数的单位
     *
     * @param bytes 字节数
     * @return xxxB/xxKB/xxxMB/xxxGB
     */
    public static String formatByteSize(long bytes) {
        String size = "size: error";
        // The pattern always prints two decimals, e.g. 1536 bytes gives "1.50KB", while values
        // under 1024 print the raw count, such as "500bytes".
        DecimalFormat format = new DecimalFormat("####.00");
        if (bytes < 1024l) {
            size = bytes + "bytes";
        }
        else if (bytes < 1024l * 1024) {
            size = format.format(bytes / 1024f) + "KB";
        }
        else if (bytes < 1024l * 1024 * 1024) {
            size = format.format(bytes / 1024f / 1024f) + "MB";
        }
        else if (bytes / 1024f < 1024l * 1024 * 1024) {
            size = format.format(bytes / 1024f / 1024f / 1024f) + "GB";
        }
        return size;
    }


    /**
     * 获取当前地区中短月份的名成
     *
     * @return 月份名称，以月份序号（0-11）为键
     */
    public static SparseArray<String> getShortMonthNames() {
        Calendar rightNow = Calendar.getInstance();
        rightNow.setTime(new Date());

        // Only the listed languages keep the device locale; every other language falls back to
        // English names.
        Locale locale = Locale.getDefault();
        String languageCode = locale.getLanguage();
        switch (languageCode) {
            case "en":
            case "es":
            case "pt":
            case "ar":
            case "hi":
                break;
            default:
                // All have been handled above, set default to en.
                locale = Locale.ENGLISH;
        }

        Map<String, Integer> monthInfo =
            rightNow.getDisplayNames(Calendar.MONTH, Calendar.SHORT, locale);
        // The display-name map is inverted so the 0-based month index becomes the key and the
        // short name the value.
        SparseArray<String> monthNames = new SparseArray<>(monthInfo.size());
        for (Map.Entry<String, Integer> entry : monthInfo.entrySet()) {
            monthNames.put(entry.getValue(), entry.getKey());
        }
        return monthNames;
    }

    /**
     * 读取并解密 assets 中的文件 a，返回其文本内容
     *
     * @param atcivity Context
     * @return 文本内容，读取失败时为 null
     */
    public static String readAssetText(Context atcivity) {
        InputStream in = null;
        InputStreamReader dr = null;
        try {
            in = loadAssetStream(atcivity, "a");
            // The decrypted bytes are decoded with the platform default charset and read in
            // 512-char chunks.
            dr = new InputStreamReader(in);
            StringBuilder sb = new StringBuilder();
            int len;
            char[] buf = new char[512];
            while ((len = dr.read(buf)) > 0) {
                sb.append(buf, 0, len);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (dr != null) {
                    dr.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    private static InputStream loadAssetStream(Context context, String fileName) {
        // A path starting with "/" is opened directly without decryption; if that file is missing,
        // the same name is then tried as an asset.
        DesStreamCipher cipher = new DesStreamCipher();
        // 绝对路径直接返回文件流，不做解密
        if (fileName.startsWith("/")) {
            try {
                return new FileInputStream(fileName);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        InputStream in = null;
        try {
            in = context.getApplicationContext().getAssets().open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The whole decrypted content is buffered in memory, so the returned stream is fully
        // independent of the asset stream closed below.
        ByteArrayOutputStream bais = new ByteArrayOutputStream();
        try {
            // Decryption errors are only printed; the returned stream then holds whatever bytes
            // were written before the failure, possibly none.
            cipher.decrypt(in, bais, "YOUR_ASSET_KEY");
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            bais.close();
            if (in != null) {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new ByteArrayInputStream(bais.toByteArray());
    }

    public static String formatDividedPrice(String price, int divide, String currencyCode) {
        // Empty price or currency code gives an empty string.
        if (StringUtils.isEmpty(price) || StringUtils.isEmpty(currencyCode)) {
            return "";
        }

        try {
            NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
            Currency currency = Currency.getInstance(currencyCode);
            currencyFormat.setCurrency(currency);
            // The price is parsed in the default locale's currency format with the given currency,
            // divided and formatted back. Example: in a US locale "$12.00" with divide 4 gives
            // "$3.00".
            double priceValue = currencyFormat.parse(price).doubleValue() / (double) divide;
            return currencyFormat.format(priceValue);
        } catch (ParseException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        // If the text cannot be parsed or the currency code is unknown, the original price string
        // is returned unchanged.
        return price;
    }
}
