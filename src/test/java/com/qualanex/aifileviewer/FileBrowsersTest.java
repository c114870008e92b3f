/*
 * Robolectric tests for the app's three folder pickers: the second page of PagerPdfActivity,
 * FileChooser and PreferenceChooserDialog. Each test first lays out the same small tree under
 * AiFiles.storage() through tree(), with or without READ_EXTERNAL_STORAGE granted. It then reads
 * each list's adapter as "name data" strings and taps rows by position to move into folders, back
 * up and into files. The expected rows show that the browser page and the preference chooser drop
 * the hidden folder and every file that is not .ai. FileChooser keeps both and gives sizes in
 * bytes rather than KiB. Storage permission gates every listing.
 */
package com.qualanex.aifileviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileBrowsersTest {

    /**
     * Every listing starts here; FileChooser's title names this folder when it opens.
     */
    private final File root = AiFiles.storage();

    /** Folders (one hidden, one empty, one nested) and .ai, .pdf and other files at the root. */
    private void tree(boolean granted) throws Exception {
        // mkdirs on "nested/inner" also creates "nested" with exactly one child, which yields the
        // row "nested 1 item"; ".hidden" exists only to be filtered out.
        for (String folder : new String[]{".hidden", "Download", "empty", "nested/inner"}) {
            new File(root, folder).mkdirs();
        }
        // The sizes are picked so the KiB form rounds visibly: 1536 / 1024 = 1.5 and 1100 / 1024 ≈
        // 1.07, shown as "1.1 KiB", while FileChooser prints them raw.
        AiFiles.aiFile(root, "b.ai", 1, 1100);
        AiFiles.aiFile(root, "A.ai", 1, 1536);
        // "%PDF" is 4 bytes, giving "x.pdf 4 Byte" in FileChooser; y.txt is expected in no list.
        Files.write(new File(root, "x.pdf").toPath(), "%PDF".getBytes());
        Files.write(new File(root, "y.txt").toPath(), "text".getBytes());
        // Without the grant the permission stays denied, so a test can drive the request and its
        // answer itself.
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    /**
     * Reads the adapter, not the drawn rows, so it needs no layout pass; an adapter that is not
     * set throws here.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Item item = (Item) list.getAdapter().getItem(i);
            rows.add(item.getName() + " " + item.getData());
        }
        return rows;
    }

    private static PagerPdfActivity browserPage() {
        // Page index 1 is the file browser; idling the main looper lets work posted by the page
        // switch run before the list is read.
        PagerPdfActivity activity = Robolectric.setupActivity(PagerPdfActivity.class);
        ((ViewPager) activity.findViewById(R.id.main_view_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void browserPageListsVisibleFoldersThenAiFilesAndNavigates() throws Exception {
        tree(true);
        ListView list = browserPage().findViewById(R.id.loadlist);
        // Folders come before files, and the hidden folder, x.pdf and y.txt are absent.
        List<String> top = Arrays.asList("Download 0 items", "empty 0 items", "nested 1 item", "A.ai 1.5 KiB", "b.ai 1.1 KiB");
        assertEquals(top, rows(list));

        // Position 2 is "nested"; inside a subfolder an ".... Up" row is inserted at position 0.
        list.performItemClick(null, 2, 0);
        assertEquals(Arrays.asList(".... Up", "inner 0 items"), rows(list));
        list.performItemClick(null, 0, 0);
        assertEquals(top, rows(list));
        // Position 3 is A.ai; tapping a file starts an activity with its absolute path in
        // AiInsideActivity.EXTRA_PATH.
        list.performItemClick(null, 3, 0);
        assertEquals(new File(root, "A.ai").getAbsolutePath(), AiFiles.nextStarted().getStringExtra(AiInsideActivity.EXTRA_PATH));
    }

    @Test
    public void browserPageAsksForStorageAndListsOnceGranted() throws Exception {
        tree(false);
        PagerPdfActivity activity = Robolectric.setupActivity(PagerPdfActivity.class);
        AiFiles.answerPermission(activity, PackageManager.PERMISSION_DENIED);
        // After the denial, the page must ask again when it is shown rather than list anything.
        AiFiles.askAgainAfterDenial();
        ((ViewPager) activity.findViewById(R.id.main_view_pager)).setCurrentItem(1);
        ListView list = activity.findViewById(R.id.loadlist);
        // No adapter means nothing was listed while permission was missing.
        assertEquals(null, list.getAdapter());
        AiFiles.answerPermission(activity, PackageManager.PERMISSION_GRANTED);
        // The grant alone must trigger the listing; 5 matches the browser page's root rows.
        assertEquals(5, list.getAdapter().getCount());
    }

    @Test
    public void fileChooserListsEveryFolderAndAiAndPdfFilesAndBackStepsBack() throws Exception {
        tree(true);
        // Built through a controller so the lifecycle can be cycled further down.
        ActivityController<FileChooser> controller = Robolectric.buildActivity(FileChooser.class,
                new Intent(RuntimeEnvironment.getApplication(), FileChooser.class)).setup();
        FileChooser activity = controller.get();
        ListView list = activity.findViewById(R.id.listfile);
        assertEquals("Current Dir: " + root.getName(), activity.getTitle());
        assertEquals(Arrays.asList(".hidden 0 items", "Download 0 items", "empty 0 items", "nested 1 item",
                "A.ai 1536 Byte", "b.ai 1100 Byte", "x.pdf 4 Byte"), rows(list));

        // Position 3 is "nested", then position 1 is "inner", because the Up row takes position 0.
        list.performItemClick(null, 3, 0);
        list.performItemClick(null, 1, 0);
        assertEquals("Current Dir: inner", activity.getTitle());
        // Back moves up one folder instead of closing; the pause-to-resume cycle then checks that
        // the current folder survives a restart.
        activity.onBackPressed();
        controller.pause().stop().restart().start().resume();
        assertEquals("Current Dir: nested", activity.getTitle());
        assertEquals(Arrays.asList(".... Up", "inner 0 items"), rows(list));
        activity.onBackPressed();
        assertEquals(7, list.getAdapter().getCount());
        // Back at the root with 7 rows, position 6 is x.pdf, so FileChooser opens PDFs too.
        list.performItemClick(null, 6, 0);
        assertEquals(new File(root, "x.pdf").getAbsolutePath(), AiFiles.nextStarted().getStringExtra(AiInsideActivity.EXTRA_PATH));
        // Back at the root finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // Rating puts the store link in the intent data, sharing puts the same link in EXTRA_TEXT.
        String store = "https://play.google.com/store/apps/details?id=com.qualanex.aifileviewer";
        shadowOf(activity).clickMenuItem(R.id.rate_app);
        assertEquals(store, AiFiles.nextStarted().getDataString());
        shadowOf(activity).clickMenuItem(R.id.share_app);
        assertEquals(store, AiFiles.nextStarted().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void choosersAskForStorageAgainAfterADenialAndListOnceGranted() throws Exception {
        tree(false);
        AiFiles.askAgainAfterDenial();
        Activity[] choosers = {Robolectric.setupActivity(FileChooser.class), Robolectric.setupActivity(PreferenceChooserDialog.class)};
        // FileChooser shows 7 root rows, the hidden folder and x.pdf included;
        // PreferenceChooserDialog shows the 5 the browser page shows.
        int[] rows = {7, 5};
        for (int i = 0; i < choosers.length; i++) {
            AiFiles.answerPermission(choosers[i], PackageManager.PERMISSION_GRANTED);
            assertEquals(rows[i], ((ListView) choosers[i].findViewById(R.id.listfile)).getAdapter().getCount());
        }
    }

    @Test
    public void folderChooserSelectStoresTheFolderAndTheAiFilesPageScansIt() throws Exception {
        tree(true);
        // deep.ai is the only .ai file under "nested", so that folder's later scan must find
        // exactly one file.
        AiFiles.aiFile(new File(root, "nested/inner"), "deep.ai", 1, 1100);
        PagerPdfActivity pages = Robolectric.setupActivity(PagerPdfActivity.class);
        // The AI files page has scanned once before the folder is changed.
        AppStart.waitForScan(pages);
        PreferenceChooserDialog chooser = Robolectric.setupActivity(PreferenceChooserDialog.class);
        ListView list = chooser.findViewById(R.id.listfile);
        assertEquals(Arrays.asList("Download 0 items", "empty 0 items", "nested 1 item", "A.ai 1.5 KiB", "b.ai 1.1 KiB"), rows(list));
        // Position 3 is A.ai; tapping a file leaves the chooser on the same folder with the same 5
        // rows.
        list.performItemClick(null, 3, 0);
        assertEquals(5, list.getAdapter().getCount());
        list.performItemClick(null, 2, 0);
        assertEquals(Arrays.asList(".... Up", "inner 1 item"), rows(list));

        // Select takes the folder being shown, "nested", not the last one listed as a row.
        chooser.findViewById(R.id.select_but).performClick();
        // The stored value is the folder's name, not its absolute path.
        assertEquals("nested", PreferenceManager.getDefaultSharedPreferences(chooser).getString("aiPath", null));
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals("nested", shadowOf(chooser).getResultIntent().getStringExtra(PreferenceFrag.EXTRA_PATH_AI));
        assertTrue(chooser.isFinishing());
        RecyclerView files = pages.findViewById(R.id.ai_file_recyclerView);
        // The AI files page rescans once the preference changes; a count of 1 means it left out
        // A.ai and b.ai at the root.
        AiFiles.idleUntil(() -> files.getAdapter().getItemCount() == 1);
        // The row shows the file name without its ".ai" extension.
        assertEquals("deep", ((TextView) AppStart.waitForScan(pages).getChildAt(0).findViewById(R.id.app_name)).getText());
    }
}
