package com.qualanex.aifileviewer;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Row model for FileAdapter. Each constructor sets only some fields and the rest keep Java
 * defaults (null or 0), so getBit and getThumbPath may return null.
 */
public class ItemAdd {


    String fileName;
    long fileSize;
    String filePath;
    long fileDate;
    Context c;
    Bitmap bit;
    String thumbPath;

    public ItemAdd(String fileName) {
        this.fileName = fileName;
    }

    /**
     * This takes a thumbnail path instead of a bitmap, so bit stays null. FileAdapter hides the
     * loading bar only once a bitmap is set.
     */
    ItemAdd(String ff, long siz, String bitPath, String p, long datef) {

        thumbPath = bitPath;
        fileName = ff;
        fileSize = siz;
        filePath = p;
        fileDate = datef;

    }

    ItemAdd(String ff, long siz, String p, long datef,Bitmap b) {

        fileName = ff;
        fileSize = siz;
        filePath = p;
        fileDate = datef;
        bit=b;

    }
    ItemAdd(Context cc) {

        c = cc;

    }

    public long getFileDate() {
        return fileDate;
    }

    public void setFileDate(long fileDate) {
        this.fileDate = fileDate;
    }



    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public Bitmap getBit() {
        return bit;
    }

    public void setBit(Bitmap bit) {
        this.bit = bit;
    }
    public String getThumbPath(){
        return thumbPath;
    }
    public void setThumbPath(String path){
        this.thumbPath=path;
    }

}
