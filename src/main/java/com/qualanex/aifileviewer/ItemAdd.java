/*
 * Holds one file row for FileAdapter: name, size in bytes, path, modification date as a long, an
 * optional thumbnail bitmap and a thumbnail path. Each constructor sets a different subset and
 * leaves the rest null or 0. It does not override equals, so list lookups match by identity.
 */
package com.qualanex.aifileviewer;

import android.content.Context;
import android.graphics.Bitmap;

public class ItemAdd {


    String fileName;
    long fileSize;
    String filePath;
    long fileDate;
    Context context;
    /**
     * A null bitmap makes FileAdapter show the loading bar in place of the thumbnail; setting it
     * later and rebinding the row replaces the bar.
     */
    Bitmap bit;
    String thumbPath;

    /**
     * Only the name is set, so size and date read as 0 when bound.
     */
    public ItemAdd(String fileName) {
        this.fileName = fileName;
    }

    ItemAdd(String fileName, long fileSize, String thumbPath, String filePath, long fileDate) {

        this.thumbPath = thumbPath;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.filePath = filePath;
        this.fileDate = fileDate;

    }

    ItemAdd(String fileName, long fileSize, String filePath, long fileDate,Bitmap bit) {

        this.fileName = fileName;
        this.fileSize = fileSize;
        this.filePath = filePath;
        this.fileDate = fileDate;
        this.bit=bit;

    }
    ItemAdd(Context context) {

        this.context = context;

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
