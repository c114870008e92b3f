/*
 * Runs the app under Robolectric as a single JUnit test and prints what its screen shows to
 * standard output. waitForScan and scanDone are shared with AiFileFragmentTest, so both decide in
 * the same way when a scan has finished. waitForScan keeps idling the main looper and laying out
 * the list by hand until scanDone holds or its round limit runs out.
 */
package com.qualanex.aifileviewer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The start (see README): Robolectric plays the phone. The .ai files of the folder named by
 * -Dai.folder go into the emulated storage's Download folder, the storage permission is granted as
 * the user would, PagerPdfActivity is launched, and once the scan has finished what the screen
 * shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        // Without -Dai.folder the working directory is searched. listFiles returns null when the
        // path is not a readable directory, and the next line then copies nothing.
        File[] files = new File(System.getProperty("ai.folder", ".")).listFiles((dir, name) -> name.endsWith(".ai"));
        for (File file : files == null ? new File[0] : files) {
            // REPLACE_EXISTING overwrites a file of the same name that is already there, instead
            // of throwing FileAlreadyExistsException.
            Files.copy(file.toPath(), new File(download, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The grant comes before the activity is set up, so it finds the permission already held
        // and scans instead of asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PagerPdfActivity activity = Robolectric.setupActivity(PagerPdfActivity.class);
        RecyclerView list = waitForScan(activity);
        ViewPager pager = activity.findViewById(R.id.main_view_pager);
        System.out.println("Pages: " + pager.getAdapter().getPageTitle(0) + " | " + pager.getAdapter().getPageTitle(1));
        // With no items, only the empty text says anything, and the row loop below prints nothing.
        if (list.getAdapter().getItemCount() == 0) {
            System.out.println(((TextView) activity.findViewById(R.id.emptyText)).getText());
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println(text(row, R.id.app_name) + " | " + text(row, R.id.apk_size) + " | "
                    + text(row, R.id.modify_date) + " | thumbnail: "
                    + (((ImageView) row.findViewById(R.id.app_icon)).getDrawable() != null ? "yes" : "no"));
        }
    }

    /** Waits until the AI files page has shown every file it found, each with its thumbnail. */
    static RecyclerView waitForScan(Activity activity) throws InterruptedException {
        View scanText = activity.findViewById(R.id.scanView);
        RecyclerView list = activity.findViewById(R.id.ai_file_recyclerView);
        // At most 400 rounds of 50 ms, about 20 seconds. After that the list is returned in
        // whatever state it is in, so a stuck scan shows up as failed checks rather than a hang.
        for (int i = 0; i < 400 && !scanDone(scanText, list); i++) {
            Thread.sleep(50);
            // The sleep gives the scan and thumbnail threads time to work. idle then runs what
            // they posted to the main looper, which Robolectric otherwise leaves queued.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    private static boolean scanDone(View scanText, RecyclerView list) {
        // The list is measured and laid out on every check so it binds rows for the adapter's
        // current items. The 100000-pixel height is tall enough for every item to get a child
        // view, which the count comparison below relies on.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row whose loadbar is still showing is waiting for its thumbnail.
            if (list.getChildAt(i).findViewById(R.id.loadbar).getVisibility() != View.GONE) {
                return false;
            }
        }
        // An empty result also counts as done, with zero children and zero items, once the
        // scanning text is gone.
        return scanText.getVisibility() == View.GONE && list.getChildCount() == list.getAdapter().getItemCount();
    }

    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }
}
