/*
 * An immutable pair of a row position and a thumbnail Result, set once in the constructor and read
 * through its two getters.
 */
package com.qualanex.aifileviewer;

import android.graphics.Bitmap;

/**
 * A thumbnail made by AiFileFragment's LoadThread for the row at position, posted on the EventBus.
 */
public class ItemData {

    /**
     * In the fragment test, 0 still reaches the first file of the full list while a search filter
     * hides it.
     */
    private final int position;
    private final Result<Bitmap> result;

    public ItemData(int position, Result<Bitmap> result) {
        this.position = position;
        this.result = result;
    }

    public int getPosition() {
        return position;
    }

    public Result<Bitmap> getResult() {
        return result;
    }
}
