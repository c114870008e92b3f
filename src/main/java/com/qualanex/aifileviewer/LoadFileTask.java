/*
 * Copies the content behind a Uri into the app's external temp-files directory on a background
 * thread, then reports the result to a Callback on the main thread. doInBackground finds the
 * display name, keeps only its last path part, checks the target stays inside the directory and
 * streams the bytes with saveFileFromUri. Errors from any step are stored in mException instead of
 * thrown, and onPostExecute reads that field to choose onError or onDownloadComplete.
 */
package com.qualanex.aifileviewer;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.OpenableColumns;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LoadFileTask extends AsyncTask<Uri, Void, String>
{


    /**
     * Written on the worker thread and read once in onPostExecute; when set, it wins over any
     * returned path.
     */
    private Exception mException;
    private final Callback mCallback;
    private final Context mContext;

    public LoadFileTask(Context context, Callback callback) {
        this.mContext = context;
        this.mCallback = callback;
    }

    @Override
    protected void onPostExecute(String filePath) {
        super.onPostExecute(filePath);
        if (this.mException != null) {
            mCallback.onError(this.mException);
        } else {
            mCallback.onDownloadComplete(filePath);
        }
    }

    @Override
    protected String doInBackground(Uri... params) {
        String filePath;
        String path;

        Uri uri = params[0];

        try {
            String fileName = getFileName(mContext,uri);
            File f =  mContext.getExternalFilesDir(Const.TEMP_FILES_PATH);
            // baseName drops directory parts, so a display name such as "a/b/x.ai" becomes "x.ai"
            // directly under the temp directory.
            filePath = f + "/" + baseName(fileName);
            File target = new File(filePath);
            // Canonical paths resolve any remaining "." or ".." parts; the added separator
            // requires the target to be inside the directory, not a sibling whose name merely
            // starts the same way.
            if (!target.getCanonicalPath().startsWith(f.getCanonicalPath() + File.separator)) {
                throw new IOException("Invalid file name: " + fileName);
            }

            if (!f.exists()) {
                if (!f.mkdirs()) {
                    this.mException = new RuntimeException("Unable to create directory: " + f);
                }
            } else if (!f.isDirectory()) {
                this.mException = new IllegalStateException("Download path is not a directory: " + f);
                return null;
            }
            if (!isCancelled()) {

                path = saveFileFromUri( uri,mContext,  filePath);

            }
            else {
                path = null;
            }
        }
        catch (Exception e) {
            this.mException = e;
            path = null;
        }
        return path;
    }


    private String saveFileFromUri( Uri uri,Context context, String filePath) {
        InputStream in=null;
        BufferedOutputStream bout = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            bout = new BufferedOutputStream(new FileOutputStream(filePath, false));
            // Copies in 1 KB chunks; append false truncates an earlier copy of the same name.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bout.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // reported instead of the path, so no missing or truncated copy is shared
            this.mException = e;
        } finally {
            // Both streams are closed even after a failed read, and a failing close is also kept
            // in mException.
            try {
                if (in != null) {
                    in.close();
                }
                if(bout != null){
                    bout.close();
                }
            } catch (IOException e) {
                this.mException = e;
            }
        }

        // The path comes back even after a failed copy; the caller still gets onError because
        // mException is set.
        return filePath;
    }
    private static String baseName(String name) {
        if (name == null) {
            return null;
        }
        return new File(name).getName();
    }

    /**
     * Takes OpenableColumns.DISPLAY_NAME from the first row the provider returns for the Uri.
     */
    public String getFileName(Context context,Uri uri) {

        Cursor returnCursor = context.getContentResolver().query(uri, null, null, null, null);
        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        returnCursor.moveToFirst();
        String fileName =returnCursor.getString(nameIndex);
        returnCursor.close();
        return fileName;

    }


    /**
     * onPostExecute calls exactly one of these per finished run, on the main thread.
     */
    public interface Callback {
        void onDownloadComplete(String filePath);
        void onError(Exception e);
    }

}
