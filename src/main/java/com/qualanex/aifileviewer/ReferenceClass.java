/*
 * Provides storage and formatting helpers: checks whether external storage is mounted, turns byte
 * counts into size strings, and turns epoch milliseconds into a yyyy/MM/dd date. getInstance keeps
 * one lazily created instance on the application context, and getHumanReadableSize loads its
 * format strings through the held context.
 */
package com.qualanex.aifileviewer;

import android.content.Context;
import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ReferenceClass{
    Context context;
    public ReferenceClass(Context context){
        this.context = context;
    }
    String ERROR = "error";
    static ReferenceClass sInstance = null;
    /**
     * The first call's context decides the instance; later calls ignore their argument.
     */
    public static ReferenceClass getInstance(Context context){
        if(sInstance == null)
        {
            sInstance = new ReferenceClass(context.getApplicationContext());
        }
        return sInstance;
    }
    public boolean externalMemoryAvailable() {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return false;
        } else {
            return true;
        }
    }
    /**
     * Divides by 1024 at most twice with truncation, so 2^40 bytes gives 1048576 MB, printed
     * "1,048,576MB".
     */
    public String formatSize(long size) {
        String suffix = null;
        if (size >= 1024) {
            suffix = "KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = "MB";
                size /= 1024;
            }
        }
        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));
        // Commas go every three digits from the right; the loop stops before offset 0, so no
        // leading comma appears.
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }
        if (suffix != null) resultBuffer.append(suffix);
        return resultBuffer.toString();
    }
    public String getHumanReadableSize(long size) {
        String result;
        // 1536 bytes falls in the KiB branch and passes 1.5 as a double to the format string.
        if (size < 1024) {
            result = String.format(context.getString(R.string.app_size_b), (double) size);
        } else if (size < Math.pow(1024, 2)) {
            result = String.format(context.getString(R.string.app_size_kib), (double) size / 1024); //kib
        } else if (size < Math.pow(1024, 3)) {
            result = String.format(context.getString(R.string.app_size_mib), (double) size / Math.pow(1024, 2)); //mib
        } else {
            result = String.format(context.getString(R.string.app_size_gib), (double) size / Math.pow(1024, 3)); //gib
        }

        return result;
    }
    public String convertDateString(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        // Calendar and formatter both use the device's default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
        return formatter.format(calendar.getTime());
    }

}
