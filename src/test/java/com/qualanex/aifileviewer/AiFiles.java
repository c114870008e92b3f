/*
 * Test fixtures and Robolectric shortcuts shared by the test classes. aiFile writes real PDFs with
 * PDFBox, so the app's renderer has a known picture to draw. storage resets FileProvider's cache
 * before handing out this test's storage root. The other helpers answer permission requests, idle
 * the main looper, set the rationale flag and pop started intents.
 */
package com.qualanex.aifileviewer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Test data: PDF-compatible .ai files, and what the app started. */
final class AiFiles {

    /**
     * Page size in PDF points. Tests derive expected pixels from it: at one pixel per point a page
     * converts to a 200 x 300 image.
     */
    static final float WIDTH = 200;
    static final float HEIGHT = 300;

    private AiFiles() {
    }

    /**
     * A PDF of the given pages, each WIDTH x HEIGHT points with its lower left quarter red, padded
     * with blanks after its end to size bytes.
     */
    static File aiFile(File dir, String name, int pages, int size) throws IOException {
        // Creates missing folders, so callers can name a subfolder such as Sub directly.
        dir.mkdirs();
        File file = new File(dir, name);
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                PDPage page = new PDPage(new PDRectangle(WIDTH, HEIGHT));
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.setNonStrokingColor(Color.RED);
                    // PDF's origin is the lower left, so this rectangle fills the lower-left
                    // quarter of the page.
                    content.addRect(0, 0, WIDTH / 2, HEIGHT / 2);
                    content.fill();
                }
            }
            // The file is saved first so its length is known before padding.
            document.save(file);
        }
        try (OutputStream out = new FileOutputStream(file, true)) {
            // The padding is size minus the saved length. If size is smaller than the PDF, the
            // array length is negative and NegativeArraySizeException is thrown. Trailing spaces
            // after the end of the PDF leave it readable and make the file exactly size bytes
            // long.
            out.write(new String(new char[size - (int) file.length()]).replace('\0', ' ').getBytes());
        }
        return file;
    }

    /**
     * This test's emulated external storage. FileProvider keeps the roots it has read for the whole
     * process, while each test has a storage of its own, so they are forgotten first.
     */
    static File storage() {
        try {
            // sCache is FileProvider's private static map of path strategies. Clearing it makes
            // FileProvider build its roots again from the current storage.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // If the field cannot be read, setup fails at once instead of running with stale
            // roots.
            throw new IllegalStateException(e);
        }
        return Environment.getExternalStorageDirectory();
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms bound the wait at about ten seconds. It returns without failing when
        // time runs out, so callers check afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Answers the activity's newest permission request as the system does, through its result. */
    static void answerPermission(Activity activity, int grantResult) {
        // Robolectric records requestPermissions as an activity started for result. Answering that
        // intent with the names and results extras delivers them to onRequestPermissionsResult.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // One name and one result mirror a single-permission request. grantResult is
        // PERMISSION_GRANTED or PERMISSION_DENIED.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{grantResult}));
    }

    /** The system asks for a rationale once the user has denied the permission. */
    static void askAgainAfterDenial() {
        // Makes shouldShowRequestPermissionRationale return true for the storage permission.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
    }

    static Intent nextStarted() {
        // Pops the oldest recorded started-activity intent, or returns null when none is left.
        // Each call consumes one intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
