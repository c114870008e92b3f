/*
 * Drives the AI files page of PagerPdfActivity end to end under Robolectric. Real PDF-compatible
 * files from AiFiles are written into the emulated storage. The activity is built with or without
 * the read permission, and the checks read RecyclerView rows, dialogs, toasts, started intents and
 * shared preferences. Every test builds its activity through start, which keeps the controller so
 * close can end it afterwards. AppStart.waitForScan is the common wait for the scan and its
 * thumbnails to settle.
 */
package com.qualanex.aifileviewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AiFileFragmentTest {

    /**
     * Resolving the path through AiFiles.storage also clears FileProvider's cached roots, so share
     * URIs map to this test's storage.
     */
    private final File download = new File(AiFiles.storage(), "Download");
    /**
     * The app's default preferences: tests seed counters, choices and paths here, and read them
     * back.
     */
    private final SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    /**
     * Set by start. close runs after every test and throws NullPointerException if the test never
     * called start.
     */
    private ActivityController<PagerPdfActivity> controller;

    @After
    public void close() {
        // Takes the activity through the rest of its lifecycle, so no running activity is carried
        // into the next test.
        controller.pause().stop().destroy();
    }

    private PagerPdfActivity start(boolean granted) {
        // The grant has to come before setup because the activity checks the permission while it
        // is being created. With false it asks for the permission instead.
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        controller = Robolectric.buildActivity(PagerPdfActivity.class).setup();
        return controller.get();
    }

    private AiFileFragment fragment() {
        // Relies on the AI files page being the first fragment held by the support fragment
        // manager.
        return (AiFileFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Reads only the bound child rows, in screen order, so it reflects the current filter and sort
     * after a layout pass.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.app_name));
        }
        return names;
    }

    private static Bitmap thumbnail(View row) {
        // The cast fails if a row's icon is unset or is not a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.app_icon)).getDrawable()).getBitmap();
    }

    @Test
    public void listsEveryAiFileBySizeWithDetailsAndFirstPageThumbnail() throws Exception {
        // With sizes of 3000, 1536 and 1100 bytes, plus the six bytes of broken.ai, the expected
        // order is Big, middle, logo, broken. That order is by size, largest first, and it
        // includes a file from a subfolder.
        AiFiles.aiFile(download, "Big.ai", 1, 3000);
        AiFiles.aiFile(new File(download, "Sub"), "middle.ai", 1, 1536);
        File logo = AiFiles.aiFile(download, "logo.ai", 1, 1100);
        // GregorianCalendar counts months from zero, so month 2 is shown as 03 in the formatted
        // date below.
        logo.setLastModified(new GregorianCalendar(2024, 2, 5, 12, 0).getTimeInMillis());
        // broken.ai is not a PDF, so it has no page to render and gets the fallback image checked
        // at row 3. notes.txt has the wrong extension and must not be listed at all.
        Files.write(new File(download, "broken.ai").toPath(), "no pdf".getBytes());
        Files.write(new File(download, "notes.txt").toPath(), "text".getBytes());

        RecyclerView list = AppStart.waitForScan(start(true));

        assertEquals(Arrays.asList("Big", "middle", "logo", "broken"), names(list));
        // 3000 / 1024 = 2.93, shown with one decimal as 2.9 KiB. 1536 / 1024 is exactly 1.5, and
        // six bytes are shown as 6 B.
        assertEquals("2.9 KiB", text(list.getChildAt(0), R.id.apk_size));
        assertEquals("1.5 KiB", text(list.getChildAt(1), R.id.apk_size));
        assertEquals("6 B", text(list.getChildAt(3), R.id.apk_size));
        assertEquals("2024/03/05", text(list.getChildAt(2), R.id.modify_date));
        // The 200 x 300 point page is drawn 300 pixels wide, a factor of 1.5, and the height
        // scales by the same factor. The red lower-left quarter then covers x 0-150 and y 225-450,
        // with y growing downward. So (75, 260) is red and (225, 90) is white.
        Bitmap page = thumbnail(list.getChildAt(2));
        assertEquals(300, page.getWidth());
        // ORing in 0xff000000 forces full alpha, so the comparison ignores the pixel's
        // transparency.
        assertEquals(Color.RED, page.getPixel(75, 260) | 0xff000000);
        assertEquals(Color.WHITE, page.getPixel(225, 90) | 0xff000000);
        Bitmap launcher = thumbnail(list.getChildAt(3));
        assertEquals(48, launcher.getWidth());
        // broken.ai falls back to a 48-pixel image whose centre pixel has this colour.
        assertEquals(Color.rgb(230, 120, 20), launcher.getPixel(24, 24));
        assertEquals(View.GONE, controller.get().findViewById(R.id.scanView).getVisibility());
    }

    @Test
    public void permissionAnswerDeliveredToTheFragmentToastsAndScans() throws Exception {
        AiFiles.aiFile(download, "logo.ai", 1, 1100);
        // Two rounds: the denial round checks its toast and closes its activity. The grant round
        // leaves its activity open for the checks after the loop.
        for (int answer : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            PagerPdfActivity activity = start(false);
            assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    shadowOf(activity).getLastRequestedPermission().requestedPermissions);
            // The answer arrives as the result of the recorded permission request, the way the
            // framework reports a requestPermissions answer.
            AiFiles.answerPermission(activity, answer);
            if (answer == PackageManager.PERMISSION_DENIED) {
                assertEquals("Permission denied, AI files can not be read", ShadowToast.getTextOfLatestToast());
                close();
            }
        }
        // The latest toast comes from the grant round, because the denial's toast was shown
        // earlier.
        assertEquals("Permission granted", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("logo"), names(AppStart.waitForScan(controller.get())));
    }

    @Test
    public void aRecreatedViewScansAgainWithThumbnails() throws Exception {
        AiFiles.aiFile(download, "logo.ai", 1, 1100);
        AppStart.waitForScan(start(true));
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        AiFileFragment page = fragment();
        // Detaching and re-attaching destroys and recreates the fragment's view while the same
        // fragment instance stays. The scan and the thumbnail loading must therefore run again for
        // the new views.
        fragments.beginTransaction().detach(page).commitNow();
        fragments.beginTransaction().attach(page).commitNow();
        RecyclerView list = AppStart.waitForScan(controller.get());
        assertEquals(Arrays.asList("logo"), names(list));
        // A width of 300 means the rendered page reached the new view, not the fallback image.
        assertEquals(300, thumbnail(list.getChildAt(0)).getWidth());
    }

    @Test
    public void emptyFolderShowsEmptyAndNoResultTextsAndStopsTheSpinner() throws Exception {
        // The Download folder exists but is empty, so the scan ends with zero items. waitForScan
        // returns as soon as the scanning text is gone.
        download.mkdirs();
        PagerPdfActivity activity = start(true);
        AppStart.waitForScan(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyText).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_result_view).getVisibility());
        // The refresh spinner must stop even when nothing was found.
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipe)).isRefreshing());
    }

    @Test
    public void searchFiltersByNameIgnoringCaseAndKeepsLateThumbnailsWithTheirFiles() throws Exception {
        AiFiles.aiFile(download, "Logo.ai", 1, 1100);
        AiFiles.aiFile(download, "poster.ai", 1, 1200);
        PagerPdfActivity activity = start(true);
        RecyclerView list = AppStart.waitForScan(activity);

        // "lOG" matches "Logo" only because the match ignores case.
        fragment().searchView.setQuery("lOG", false);
        AppStart.waitForScan(activity);
        assertEquals(Arrays.asList("Logo"), names(list));
        // the scan's thumbnail of its first file, poster, arrives while the search hides it
        Result<Bitmap> late = new Result<>();
        // A 1 x 1 bitmap is easy to tell apart from a real 300-pixel render in the checks below.
        late.result = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        // Position 0 is poster's index in the scan's full list, because poster is larger and sorts
        // first. The visible Logo row, index 0 of the filtered list, must keep its own thumbnail.
        EventBus.getDefault().post(new ItemData(0, late));
        AppStart.waitForScan(activity);
        assertEquals(300, thumbnail(list.getChildAt(0)).getWidth());
        fragment().searchView.setQuery("zzz", false);
        AppStart.waitForScan(activity);
        assertEquals(0, list.getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_result_view).getVisibility());
        // Posted again while no rows are shown. After the search is cleared, poster must come back
        // with this 1-pixel bitmap, which shows the thumbnail was kept with its file even though
        // no row showed it.
        EventBus.getDefault().post(new ItemData(0, late));
        fragment().searchView.setQuery("", false);
        AppStart.waitForScan(activity);
        assertEquals(Arrays.asList("poster", "Logo"), names(list));
        assertEquals(1, thumbnail(list.getChildAt(0)).getWidth());
    }

    @Test
    public void tapOpensTheViewerAndShareSendsAContentUriOfTheFile() throws Exception {
        File logo = AiFiles.aiFile(download, "logo.ai", 1, 1100);
        View row = AppStart.waitForScan(start(true)).getChildAt(0);

        row.findViewById(R.id.app_icon).performClick();
        Intent viewer = AiFiles.nextStarted();
        assertEquals(AiInsideActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(logo.getAbsolutePath(), viewer.getStringExtra(AiInsideActivity.EXTRA_PATH));

        row.findViewById(R.id.share_button).performClick();
        Intent send = AiFiles.nextStarted();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority belongs to the app's FileProvider, so the receiver reads the file through
        // a content URI rather than a file path.
        assertEquals("com.qualanex.aifileviewer.fileprovider", uri.getAuthority());
        // Reading through the app's own ContentResolver proves the URI maps back to exactly this
        // file's bytes.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(logo.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void menuOpensItsPagesAndSettings() throws Exception {
        PagerPdfActivity activity = start(true);
        AppStart.waitForScan(activity);
        // The store page of this app. Both the rate item and the share item use it.
        String store = "https://play.google.com/store/apps/details?id=com.qualanex.aifileviewer";
        // Each menu click must start exactly one activity, because nextStarted pops intents in
        // order and an extra start would shift every later check.
        shadowOf(activity).clickMenuItem(R.id.menu_otherapp);
        assertEquals("http://vendor-portal.example/?m=1", AiFiles.nextStarted().getDataString());
        shadowOf(activity).clickMenuItem(R.id.policy);
        assertEquals("http://vendor-portal.example/2018/09/ai-file-viewer-privacy-policy.html", AiFiles.nextStarted().getDataString());
        shadowOf(activity).clickMenuItem(R.id.rate_app);
        assertEquals(store, AiFiles.nextStarted().getDataString());
        shadowOf(activity).clickMenuItem(R.id.share_app);
        Intent share = AiFiles.nextStarted();
        assertEquals("text/plain", share.getType());
        assertEquals(store, share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity).clickMenuItem(R.id.setting_app);
        assertEquals(AiFilePreferences.class.getName(), AiFiles.nextStarted().getComponent().getClassName());
    }

    @Test
    public void unpaidAnswerLoadsTheBannerAndPurchaseStartsNoFlow() throws Exception {
        PagerPdfActivity activity = start(true);
        AppStart.waitForScan(activity);
        // isLoading shows that a banner request was issued, which is expected when the purchase
        // answer says the app is unpaid.
        assertTrue(((AdView) activity.findViewById(R.id.admobView)).isLoading());
        shadowOf(activity).clickMenuItem(R.id.purchase_app);
        // Idling runs the work the purchase item posted. Afterwards no activity has started and
        // the purchased flag is still false.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AiFiles.nextStarted());
        assertFalse(share.getBoolean(AiFileFragment.IS_PURCHASED, false));
    }

    @Test
    public void rateDialogFromTheFifthOpening() throws Exception {
        // Starting from 3, the first start is the fourth opening and shows no dialog. The second
        // start is the fifth opening and shows the dialog.
        share.edit().putInt("countOpenTime", 3).apply();
        start(true);
        assertNull(ShadowDialog.getLatestDialog());
        close();

        start(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.cancel_action_but).performClick();
        assertFalse(dialog.isShowing());
        // Cancel resets the counter to zero, so counting starts over from there.
        assertEquals(0, share.getInt("countOpenTime", -1));
        close();

        // Seeded at 4 again so this start is a fifth opening. Its rate button opens the store
        // page.
        share.edit().putInt("countOpenTime", 4).apply();
        start(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.rateus).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.qualanex.aifileviewer", AiFiles.nextStarted().getDataString());
    }

    @Test
    public void pullToRefreshStopsAndANewFolderIsScanned() throws Exception {
        AiFiles.aiFile(download, "logo.ai", 1, 1100);
        // Designs is a sibling of Download. Its poster appears only once the stored search path
        // points at it.
        AiFiles.aiFile(new File(download.getParentFile(), "Designs"), "poster.ai", 1, 1200);
        PagerPdfActivity activity = start(true);
        RecyclerView list = AppStart.waitForScan(activity);

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe);
        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection to simulate a pull without touch events.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // 500 ms of looper time lets a delayed stop of the spinner run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertFalse(swipe.isRefreshing());

        fragment().searchView.setQuery("logo", false);
        // Changing the stored path empties the list at once, which the check before any idling
        // sees. A scan of the new folder follows, and its one file shows despite the earlier
        // "logo" query.
        share.edit().putString(AiFileFragment.PRE_SEARCH_PATH, "Designs").apply();
        assertEquals(0, list.getAdapter().getItemCount());
        AiFiles.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        AppStart.waitForScan(activity);
        assertEquals(Arrays.asList("poster"), names(list));
        assertEquals(300, thumbnail(list.getChildAt(0)).getWidth());
    }

    @Test
    public void sortsByNameAndByModifyDate() throws Exception {
        // The variable names do not match the file names: a is b.ai, b is C.ai and c is a.ai, with
        // modify times of 1000, 3000 and 2000.
        File a = AiFiles.aiFile(download, "b.ai", 1, 1100);
        File b = AiFiles.aiFile(download, "C.ai", 1, 1100);
        File c = AiFiles.aiFile(download, "a.ai", 1, 1100);
        a.setLastModified(1000);
        b.setLastModified(3000);
        c.setLastModified(2000);
        start(true);
        List<File> files = new ArrayList<>(Arrays.asList(a, b, c));

        share.edit().putString("sortChoice", "Name").apply();
        fragment().sortByPreference(files);
        // The name order is case-sensitive, with uppercase first: C.ai, a.ai, b.ai.
        assertEquals(Arrays.asList(b, c, a), files);
        share.edit().putString("sortChoice", "modifyDate").apply();
        fragment().sortByPreference(files);
        // The date order is oldest first: 1000, 2000, 3000.
        assertEquals(Arrays.asList(a, c, b), files);
    }
}
