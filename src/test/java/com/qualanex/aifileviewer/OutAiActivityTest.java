/*
 * Robolectric tests for OutAiActivity, which opens an .ai document another app hands over as an
 * ACTION_VIEW content Uri, and for LoadFileTask, which copies such a Uri into the app's temp
 * folder. Each test instance writes logo.ai to storage and serves it through the app's
 * FileProvider. openFromAnotherApp first resolves the view intent against the manifest, so the
 * intent filter is tested as well as the screen. The tests cover the storage permission flow,
 * drawing through the PDFView stub, sharing a copy, the ad counter and the purchase flag, and
 * three ways the copy task must fail.
 */
package com.qualanex.aifileviewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.view.View;

import androidx.core.content.FileProvider;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OutAiActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Tests in this class share the app's default preferences, which the ad test writes to
     * directly.
     */
    private final SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(app);
    private final File logo;
    private final Uri uri;

    /**
     * JUnit builds a new instance for every test, so each test gets its own logo.ai. getUriForFile
     * throws if the authority or the file's folder is not one the app's FileProvider declares.
     */
    public OutAiActivityTest() throws Exception {
        logo = AiFiles.aiFile(AiFiles.storage(), "logo.ai", 1, 1100);
        uri = FileProvider.getUriForFile(app, "com.qualanex.aifileviewer.fileprovider", logo);
    }

    private OutAiActivity openFromAnotherApp(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        // "application/postscript" is the type the manifest's filter must accept; resolveActivity
        // returns null when nothing accepts it, and the next line then throws.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/postscript");
        view.setClassName(app, app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        OutAiActivity activity = Robolectric.buildActivity(OutAiActivity.class, view).setup().get();
        // Lets main-looper work delayed by up to 50 ms run, such as loading the document after
        // setup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return activity;
    }

    @Test
    public void showsTheDocumentOnceStoragePermissionIsGranted() {
        OutAiActivity activity = openFromAnotherApp(true);
        assertEquals("logo.ai", activity.getSupportActionBar().getTitle());
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        // The PDFView stub sets a bitmap only after the file has opened and a page has been drawn,
        // so a drawable proves the load went through.
        assertNotNull(((PDFView) activity.findViewById(R.id.pdfView)).getDrawable());
        // The stored value is the content Uri's path, not a file path.
        assertEquals(uri.getPath(), share.getString(OutAiActivity.PRE_FILE_SHARE_PATH, null));
    }

    @Test
    public void withoutPermissionItIsRequestedAgainAfterADenialThatToasts() {
        OutAiActivity activity = openFromAnotherApp(false);
        // Opening without the grant must request the permission at once.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        AiFiles.answerPermission(activity, PackageManager.PERMISSION_DENIED);
        assertEquals("Permission Deny, Sorry we can not open this files", ShadowToast.getTextOfLatestToast());
        // After a denial nothing loads, so the progress spinner stays visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());

        AiFiles.askAgainAfterDenial();
        // A fresh opening after askAgainAfterDenial must request again; granting it must then load
        // the document.
        activity = openFromAnotherApp(false);
        AiFiles.answerPermission(activity, PackageManager.PERMISSION_GRANTED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void menuShareSendsACopyThroughAChooser() throws Exception {
        OutAiActivity activity = openFromAnotherApp(true);
        shadowOf(activity).clickMenuItem(R.id.out_share);
        // The share intent is started only after the copy is made, so the test polls for it.
        AiFiles.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = AiFiles.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/postscript", send.getType());
        Uri copy = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The copy is named after the original and placed under a "temp" folder; comparing every
        // byte shows it is complete.
        assertTrue(copy.getPath().endsWith("/temp/logo.ai"));
        try (InputStream in = app.getContentResolver().openInputStream(copy)) {
            assertArrayEquals(Files.readAllBytes(logo.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void bannerUnlessPurchasedAndAnInterstitialEveryFourthOpening() {
        // With the counter at 3, this opening is the fourth; the counter then resets to 0.
        share.edit().putInt(OutAiActivity.PRE_ADS_SHOW, 3).apply();
        OutAiActivity activity = openFromAnotherApp(true);
        // The AdView stub reports loading once loadAd has been called, so this proves a banner was
        // requested.
        assertTrue(((AdView) activity.findViewById(R.id.admobView)).isLoading());
        assertEquals(0, share.getInt(OutAiActivity.PRE_ADS_SHOW, -1));

        // With the purchase flag set, no banner is requested and the view is hidden, yet the
        // counter still counts the opening (0 to 1).
        share.edit().putBoolean(AiFileFragment.IS_PURCHASED, true).apply();
        activity = openFromAnotherApp(true);
        assertFalse(((AdView) activity.findViewById(R.id.admobView)).isLoading());
        assertEquals(View.GONE, activity.findViewById(R.id.admobView).getVisibility());
        assertEquals(1, share.getInt(OutAiActivity.PRE_ADS_SHOW, -1));
    }

    @Test
    public void loadFileTaskReportsANameThatLeavesTheTempFolderAReadErrorAndNoCursor() throws Exception {
        // A provider under authority "evil" whose query echoes the Uri's last path segment as
        // DISPLAY_NAME, so a test Uri decides the name the task will use.
        ShadowContentResolver.registerProviderInternal("evil", new ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
                cursor.addRow(new Object[]{uri.getLastPathSegment()});
                return cursor;
            }

            public String getType(Uri uri) {
                return null;
            }

            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        // logo.ai under "evil" has a name the task accepts but a stream that fails on the first
        // read.
        shadowOf(app.getContentResolver()).registerInputStream(Uri.parse("content://evil/logo.ai"), new InputStream() {
            public int read() throws IOException {
                throw new IOException("unreadable");
            }
        });
        // Cases: a name of "..", a read error, and an authority with no provider, where the query
        // yields no cursor.
        for (String uri : new String[]{"content://evil/..", "content://evil/logo.ai", "content://none/logo.ai"}) {
            // One-slot arrays let the anonymous callback hand results back to the test.
            Exception[] error = new Exception[1];
            String[] copied = new String[1];
            new LoadFileTask(app, new LoadFileTask.Callback() {
                public void onDownloadComplete(String filePath) {
                    copied[0] = filePath;
                }

                public void onError(Exception e) {
                    error[0] = e;
                }
            }).execute(Uri.parse(uri));
            // The task reports through its callback later, so the test polls until one side is
            // called.
            AiFiles.idleUntil(() -> error[0] != null || copied[0] != null);
            assertNull(copied[0]);
            assertNotNull(error[0]);
            if (uri.endsWith("..")) {
                assertEquals("Invalid file name: ..", error[0].getMessage());
                // An empty temp folder shows the task rejects ".." before writing anything.
                assertEquals(0, app.getExternalFilesDir("/temp").list().length);
            }
        }
    }
}
