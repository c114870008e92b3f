/*
 * Tests the single-file viewer AiInsideActivity under Robolectric. Each test writes a
 * PDF-compatible .ai file into emulated storage and opens the viewer with its path in EXTRA_PATH.
 * The checks cover the title, the banner and interstitial counting, sharing, page-to-PNG
 * conversion and the install-app dialog. Results are read from shadows: started intents, the
 * latest dialog, shared preferences and log tags.
 */
package com.qualanex.aifileviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AiInsideActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Created with each test instance, which also clears FileProvider's cached roots before any
     * share URI is made.
     */
    private final File storage = AiFiles.storage();

    private static AiInsideActivity open(File file) {
        // setup creates, starts and resumes the activity. No controller is kept, so these
        // activities are never torn down explicitly.
        return Robolectric.buildActivity(AiInsideActivity.class,
                new Intent().putExtra(AiInsideActivity.EXTRA_PATH, file.getAbsolutePath())).setup().get();
    }

    /** Taps the menu's convert item and the dialog's OK. */
    private static void convert(AiInsideActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.generImage);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void showsTheDocumentTitledByItsNameWithABannerUnlessPurchased() throws Exception {
        File logo = AiFiles.aiFile(storage, "logo.ai", 2, 1500);
        AiInsideActivity activity = open(logo);
        // The title drops the .ai extension.
        assertEquals("logo", activity.getSupportActionBar().getTitle());
        // A GONE progress view shows the document finished loading during setup.
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        assertNotNull(((PDFView) activity.findViewById(R.id.pdfView)).getDrawable());
        assertTrue(((AdView) activity.findViewById(R.id.admobView)).isLoading());

        // With the purchased flag set before the next opening, the new activity must not request a
        // banner.
        share.edit().putBoolean(AiFileFragment.IS_PURCHASED, true).apply();
        activity = open(logo);
        assertFalse(((AdView) activity.findViewById(R.id.admobView)).isLoading());
    }

    @Test
    public void everyFourthOpeningShowsOneInterstitial() throws Exception {
        File logo = AiFiles.aiFile(storage, "logo.ai", 1, 1100);
        // Four openings in a row. Only the fourth has a loaded interstitial, which is shown once
        // and logged under the InterstitialAd tag.
        for (int opening = 1; opening <= 4; opening++) {
            ActivityController<AiInsideActivity> controller = Robolectric.buildActivity(AiInsideActivity.class,
                    new Intent().putExtra(AiInsideActivity.EXTRA_PATH, logo.getAbsolutePath())).setup();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(opening == 4, controller.get().mInterstitAd.isLoaded());
            // back from the ad or from sharing
            controller.pause().stop().restart().start().resume();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        // After the fourth opening's ad, adShowTimes is back at zero.
        assertEquals(0, share.getInt("adShowTimes", -1));
    }

    @Test
    public void menuShareSendsAContentUriOfTheFile() throws Exception {
        File logo = AiFiles.aiFile(storage, "logo.ai", 1, 1100);
        shadowOf(open(logo)).clickMenuItem(R.id.share_file);
        Intent send = AiFiles.nextStarted();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.qualanex.aifileviewer.fileprovider", uri.getAuthority());
        // Only the end of the path is checked, because the start of a FileProvider path depends on
        // its configured roots.
        assertTrue(uri.getPath().endsWith("/logo.ai"));
    }

    @Test
    public void convertWritesThePageAsPngCountsItAndPreviewsIt() throws Exception {
        // A two-page file, yet the output is logo0.png: the base name plus the index of the first
        // page.
        AiInsideActivity activity = open(AiFiles.aiFile(storage, "logo.ai", 2, 1500));
        convert(activity);
        File png = new File(activity.getExternalFilesDir(null), "ConvertAiFile/logo0.png");
        // The conversion finishes asynchronously, so the test waits until the latest dialog is the
        // preview with an image_name view.
        AiFiles.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.image_name) != null);

        Bitmap page = BitmapFactory.decodeFile(png.getAbsolutePath());
        // At one pixel per point, 200 x 300 points give 200 x 300 pixels. The red lower-left
        // quarter is then x 0-100, y 150-300, so (50, 225) is red and (150, 75) is white.
        assertEquals(200, page.getWidth());
        assertEquals(300, page.getHeight());
        assertEquals(Color.RED, page.getPixel(50, 225) | 0xff000000);
        assertEquals(Color.WHITE, page.getPixel(150, 75) | 0xff000000);
        // One conversion raises PRE_CONVERTED_TIMES from 0 to 1.
        assertEquals(1, share.getInt(AiInsideActivity.PRE_CONVERTED_TIMES, 0));
        assertTrue(shadowOf(activity.progressDialog).getMessage().toString().endsWith(png.getAbsolutePath()));

        Dialog preview = ShadowDialog.getLatestDialog();
        assertEquals("logo0.png", ((TextView) preview.findViewById(R.id.image_name)).getText().toString());
        ImageView image = preview.findViewById(R.id.convert_image);
        AiFiles.idleUntil(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());
        preview.findViewById(R.id.share_image).performClick();
        Uri uri = AiFiles.nextStarted().getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(uri.getPath().endsWith("/ConvertAiFile/logo0.png"));
        // Sharing the image also dismisses the preview.
        assertFalse(preview.isShowing());
    }

    @Test
    @Config(qualifiers = "w120dp-h240dp")
    public void convertScalesThePageDownToTheScreen() throws Exception {
        AiInsideActivity activity = open(AiFiles.aiFile(storage, "logo.ai", 1, 1100));
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        convert(activity);
        File png = new File(activity.getExternalFilesDir(null), "ConvertAiFile/logo0.png");
        AiFiles.idleUntil(png::exists);
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap page = BitmapFactory.decodeFile(png.getAbsolutePath());
        assertEquals(width, page.getWidth());
        // The height keeps the page's aspect ratio: 300 * width / 200. For a width of 120 pixels
        // that gives 180, still below the screen height.
        assertEquals(300 * width / 200, page.getHeight());
        assertTrue(width < 200 && page.getHeight() < activity.getResources().getDisplayMetrics().heightPixels);
    }

    @Test
    public void convertDoesNothingBeforeLoadingAndOfflineAsksToBeOnline() throws Exception {
        // A file that is not a PDF never loads, so convert must do nothing and create no output
        // folder.
        File broken = new File(storage, "broken.ai");
        Files.write(broken.toPath(), "no pdf".getBytes());
        AiInsideActivity activity = open(broken);
        convert(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(activity.getExternalFilesDir(null), "ConvertAiFile").exists());

        activity = open(AiFiles.aiFile(storage, "logo.ai", 1, 1100));
        // With no active network the app sees itself offline. Convert then only shows a dialog
        // asking to be online and writes nothing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        convert(activity);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog online = ShadowDialog.getLatestDialog();
        assertTrue(online.isShowing());
        assertEquals("you have to be online to convert this  page, Thanks.",
                ((TextView) online.findViewById(android.R.id.message)).getText().toString());
        assertFalse(new File(activity.getExternalFilesDir(null), "ConvertAiFile").exists());
    }

    @Test
    public void installAppDialogOpensTheStorePageAndBothButtonsClose() throws Exception {
        File logo = AiFiles.aiFile(storage, "logo.ai", 1, 1100);
        AiInsideActivity activity = open(logo);
        // Called directly with a label and a package name. The dialog's icon appears
        // asynchronously, hence the wait.
        activity.installAppDialog("PSD viewer", "com.example.psd");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView icon = dialog.findViewById(R.id.app_icon_image);
        AiFiles.idleUntil(() -> icon.getDrawable() != null);
        assertNotNull(icon.getDrawable());
        dialog.findViewById(R.id.install_app).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.psd", AiFiles.nextStarted().getDataString());
        assertTrue(activity.isFinishing());

        activity = open(logo);
        activity.installAppDialog("PSD viewer", "com.example.psd");
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_but).performClick();
        // Cancel starts nothing, but it still finishes the activity.
        assertNull(AiFiles.nextStarted());
        assertTrue(activity.isFinishing());

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.psd";
        // Registering a package with the shadow PackageManager makes isAppInstalled true for that
        // name, while an unregistered name stays false.
        shadowOf(app.getPackageManager()).installPackage(installed);
        assertTrue(activity.isAppInstalled("com.example.psd"));
        assertFalse(activity.isAppInstalled("com.example.eps"));
    }
}
