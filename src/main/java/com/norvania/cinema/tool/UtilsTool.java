/*
 * Static helpers with no shared state: hashing, input checks, date arithmetic, decimal
 * subtraction, storage paths, turning a picked-image Uri into a file path, dp-to-pixel conversion
 * and a network check. getPath picks a branch by the Uri's document authority or scheme. It hands
 * content lookups to getDataColumn, which reads the _data column of the first matching row.
 */
package com.norvania.cinema.tool;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.TextView;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UtilsTool {

    /**
     * 32位小写md5
     */
    public static String md5(String str) {
        try {
            // The UTF-8 bytes are hashed, so the same text gives the same hash on any device; any
            // checked exception is rethrown unchecked.
            byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff turns the signed byte into 0..255 and %02x pads it, so the 16 bytes
                // become exactly 32 hex characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean isPhoneNum(String phone) {
        // Only exactly 11 digits pass: a 1, a second digit from 3 to 9, then nine more. A second
        // digit of 0, 1 or 2, spaces or a leading + fail.
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }

    public static boolean isImageUrl(String url) {
        // Only a lowercase scheme prefix is checked.
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * 周岁
     */
    public static int getAge(Date birthDay) {
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthDay);
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // One is subtracted when this year's birthday has not yet come: born on month 6 day 15 and
        // checked on month 6 day 14 twenty years later gives 20 - 1 = 19.
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    /**
     * date之后day天的日期，按format格式化
     */
    public static String getStringFromDate(Date date, int day, String format) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // day may be negative. Calendar carries across month and year ends, so adding 1 to a
        // month's last day gives the first day of the next month.
        c.add(Calendar.DAY_OF_MONTH, day);
        // Formatted in the default time zone and locale.
        return new SimpleDateFormat(format).format(c.getTime());
    }

    public static Double sub(double v1, double v2) {
        // Going through Double.toString uses the shortest decimal form of each value, so 0.3 minus
        // 0.1 gives 0.2 instead of the 0.19999999999999998 of plain double subtraction.
        return new BigDecimal(Double.toString(v1)).subtract(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 把相册返回的Uri转成文件路径
     */
    public static String getPath(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // The document id has the form volume:relative/path. Only the part after the colon
                // is kept, and it is appended to the primary external storage directory.
                return Environment.getExternalStorageDirectory() + "/" + docId.split(":")[1];
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // A media document id has the form type:number, and the number is looked up as _id
                // in the external images table.
                String[] split = docId.split(":");
                return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?",
                        new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Any other content Uri is queried directly for its _data column.
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Reached for unrecognised document authorities and for other schemes.
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // Returns null when there is no cursor or no row; getColumnIndexOrThrow throws if the
        // provider has no _data column.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                selection, selectionArgs, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } finally {
            // Closing in finally releases the cursor on both the return path and an exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest for positive values: 3dp at density 1.5
        // is 4.5, which becomes 5.0, giving 5 instead of 4.
        return (int) (dpValue * scale + 0.5f);
    }

    public static void setBold(TextView tv) {
        tv.getPaint().setFakeBoldText(true);
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and that counts as
        // disconnected.
        return info != null && info.isConnected();
    }
}
