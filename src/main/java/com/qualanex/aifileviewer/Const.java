/*
 * Holds string constants read by other classes: an in-app item id, two path segments that begin
 * with a slash, and four more key strings.
 */
package com.qualanex.aifileviewer;

public class Const {
    public static String IN_APP_ITEM = "aifilevieweradfree";
    public static final String TEMP_FILES_PATH = "/temp";
    public static final String PRE_CONVERTED_IMAGES_PATH = "/ConvertAiFile";
    public static final String PRE_IS_PURCHASED = "isPurchased";
    public static final String PRE_SORT_APPNAME = "sortAppName";
    public static final String PRE_SORT_APPSIZE = "sortAppSize";
    public static final String PRE_SORT_APPUPDATE = "sortAppUpdateDate";



}
