/*
 * Shows the Uri the activity was started with in a PDFView, runs banner and interstitial ads
 * unless the purchase flag is stored, and offers a share action. onStart checks the storage
 * permission before loadAiFile renders the document. The share item first copies the content into
 * the temp-files directory through LoadFileTask and then sends that copy. Shared preferences hold
 * an opening counter that paces the interstitial and the last opened path.
 */
package com.qualanex.aifileviewer;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.FileUriExposedException;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class OutAiActivity extends AppCompatActivity {
    SharedPreferences share ;
    LinearLayout progress;
    private PDFView pdfView;
    private String path;
    private ActionBar actionBar;
    private Uri uri;
    OutAiActivity outAiActivity;
    static final String EXTRA_PATH = "com.qualanex.fileaPath";

    static final String PRE_FILE_SHARE_PATH = "shareFilePath";
    /**
     * Preference key for the number of openings since the last interstitial request.
     */
    static final String PRE_ADS_SHOW = "adShowTimes";
    /**
     * Counter value as read in onCreate, before this opening is added.
     */
    int activityOpen=0;
    boolean readyToPurchase,isPurchased;
    /**
     * Becomes true only when the PDFView reports the document loaded.
     */
    boolean isReadyToConvert = false;
    private String internalPath;
    private AdView mAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ai_out_layout);
        outAiActivity = this;
        // Replaces the VM policy with one that detects nothing, so file: Uris passed to other apps
        // no longer trip the platform's default check.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        share = PreferenceManager.getDefaultSharedPreferences(this);
        MobileAds.initialize(this, "ADMOB_APP_ID_PLACEHOLDER");
        mAdView = findViewById(R.id.admobView);
        // The counter is read and then stored plus one: openings that read 0, 1 and 2 store 1, 2
        // and 3, and the next opening reads 3.
        activityOpen = share.getInt(PRE_ADS_SHOW,0);
       share.edit().putInt(PRE_ADS_SHOW,activityOpen+1).apply();
        progress = findViewById(R.id.progress);
        pdfView = findViewById(R.id.pdfView);
        actionBar = getSupportActionBar();



        isPurchased = share.getBoolean(AiFileFragment.IS_PURCHASED,false);
        final InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("INTERSTITIAL_AD_UNIT_ID_PLACEHOLDER");

            if (!isPurchased) {

                AdRequest adRequest = new AdRequest.Builder().build(); // make an ad request
                mAdView.loadAd(adRequest);
            } else {
                mAdView.setVisibility(View.GONE);

            }



        // When the read value reaches 3, the stored value is then overwritten with 0, so without
        // the purchase an interstitial is requested on every fourth opening.
        if (activityOpen>=3 && !isPurchased){

            interstitialAd.loadAd(new AdRequest.Builder().build());

            share.edit().putInt(PRE_ADS_SHOW,0).apply();

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    if (outAiActivity.hasWindowFocus()) {
                        // An ad that finishes loading while the window lacks focus is never shown.
                        interstitialAd.show();
                    }
                }
            });
        }

    }

    /**
     * Offers the upgrade; cancelling dismisses the dialog and also finishes the activity.
     */
    private void purchasedAppDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.upgrade_title)
                .setMessage(getString(R.string.upgrade_message))

                .setIcon(android.R.drawable.ic_menu_add)
                .setPositiveButton(getString(R.string.upgrade), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .create().show();



    }


    @Override
    protected void onStart() {
        super.onStart();

        // Runtime permissions exist from API 23, and below that the file loads directly. Since
        // this is onStart, the document is reloaded each time the activity returns to the
        // foreground.
        if(Build.VERSION.SDK_INT >=23){
            getPerm();
        }
        else {
            loadAiFile();
        }
        // Tries to remove the temp-files directory at each start; File.delete removes a directory
        // only when it is empty, and an absent directory is left alone.
        File f = this.getExternalFilesDir(Const.TEMP_FILES_PATH);
        try {
            if (f.exists()){
                f.getCanonicalFile().delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }



    }
    public void getPerm(){

        if(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED){
            // Requested after an earlier denial too; the system stops asking once the user says so.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},1);
        }else {
            loadAiFile();
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Request code 1 matches the code passed to requestPermissions in getPerm.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission granted
                    loadAiFile();

                } else {

                    // permission denied
                    Toast.makeText(this,"Permission Deny, Sorry we can not open this files",Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }



    public void loadAiFile(){

        uri = getIntent().getData();


        if (uri != null) {
            // The path is kept under PRE_FILE_SHARE_PATH, and its last segment becomes the title,
            // so "/docs/logo.ai" shows "logo.ai".
            path = uri.getPath();

            File f = new File(path);
            share.edit().putString(PRE_FILE_SHARE_PATH, path).apply();
            actionBar.setTitle(f.getName());

        }


        // Rendering is posted 50 ms later to the main thread's Looper; the PDFView reads the Uri
        // itself, not the stored path.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pdfView.fromUri(uri)
                        .enableSwipe(true) // allows to block changing pages using swipe
                        .swipeHorizontal(false)
                        .enableDoubletap(true)
                        .defaultPage(0)
                        .onLoad(new OnLoadCompleteListener() {
                            @Override
                            public void loadComplete(int nbPages) {

                                // The progress view is hidden only on a completed load.
                                progress.setVisibility(View.GONE);

                                isReadyToConvert = true;
                            }
                        }) // called after document is loaded and starts to be rendered
                        .enableAnnotationRendering(false) // render annotations (such as comments, colors or forms)
                        .password(null)
                        .scrollHandle(null)
                        .enableAntialiasing(true) // improve rendering a little bit on low-res screens
                        .spacing(0) // spacing between pages in dp. To define spacing color, set view background
                        .load();
            }
        }, 50);

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.out_share,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == R.id.out_share) {

            // Share first copies the content into the temp directory, then sends that copy. An
            // error is shown in a toast.
            new LoadFileTask(this, new LoadFileTask.Callback() {
                @Override
                public void onDownloadComplete(String filePath) {

                    // From API 24 the copy is sent as a content Uri from the FileProvider whose
                    // authority is the package name plus ".fileprovider"; getUriForFile throws if
                    // the provider's configured paths do not cover the temp-files directory.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try {


                            Intent i = new Intent(Intent.ACTION_SEND);
                            File f = new File(filePath);
                            Uri contentUri = FileProvider.getUriForFile(OutAiActivity.this, getPackageName() + ".fileprovider", f);
                            i.setType("application/postscript");
                            i.putExtra(Intent.EXTRA_STREAM, contentUri);
                            Intent shareIntent = Intent.createChooser(i, "share a file...");
                            List<ResolveInfo> resInfoList = getPackageManager()
                                    .queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

                            // Grants read and write on the content Uri to every package with an
                            // activity matching the chooser intent, so whichever target is picked
                            // can open it.
                            for (ResolveInfo resolveInfo : resInfoList) {
                                String packageName = resolveInfo.activityInfo.packageName;
                                grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                            startActivity(shareIntent);


                        } catch (FileUriExposedException e) {
                            Toast.makeText(getBaseContext(), "Can not Access this file link" + e
                                    ,Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Intent i = new Intent(Intent.ACTION_SEND);
                        // Before N, a plain file: Uri to the copy is sent.
                        i.setType("application/postscript");
                        i.putExtra(Intent.EXTRA_STREAM,Uri.parse("file:"+filePath));
                        startActivity(i);
                    }

                }

                @Override
                public void onError(Exception e) {
                    // The exception's text is appended to the share_error_message string.
                    Toast.makeText(OutAiActivity.this, getString(R.string.share_error_message) + e, Toast.LENGTH_LONG).show();
                }
            }).execute(uri);

        }
        return super.onOptionsItemSelected(item);
    }
}
