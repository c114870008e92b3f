/*
 * Displays a PDF file whose path comes from the launching intent, lets the user share it or render
 * its current page to a PNG, and shows banner and interstitial ads unless a purchase flag is set
 * in the default shared preferences. onCreate reads the path, counts openings in preferences and
 * starts loading the document; the load callback sets isReadyToConvert, which gates conversion.
 * From the menu, convertImageDialog starts ConvertTask, whose background step calls
 * convertCurrentPage. That method stores the output path in preferences, and onPostExecute reads
 * it back to report and preview the image, whose dialog can pass it on to shareImage.
 */
package com.qualanex.aifileviewer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

public class AiInsideActivity extends AppCompatActivity {

     /**
      * Intent extra key for the absolute path of the PDF to show; onCreate reads it into
      * internalPath, which sharing and conversion use, and reads it again for the title and the
      * load URI.
      */
     static final String EXTRA_PATH = "com.qualanex.fileaPath";
     LinearLayout progress;
     ProgressDialog progressDialog;
     private PDFView pdfView;
    private String internalPath;
    AiInsideActivity mActivity;
    /**
     * Stays false until the PDF view reports that loading finished; convertImageDialog starts no
     * conversion while it is false.
     */
    boolean isReadyToConvert = false;
     /**
      * Preference keys: the last converted image path, written by convertCurrentPage and read by
      * ConvertTask.onPostExecute, and a running count of finished conversions.
      */
     static final  String PRE_CONVERTED_IMAGE_PATH = "convertedImagePath";
     static final String PRE_CONVERTED_TIMES = "convertedTimes";
     static final String PRE_IS_APP_INSTALLED = "isAppInstalled";
    InterstitialAd mInterstitAd;
    /**
     * Opening count read from preferences before this opening is added; onStart compares it
     * against 3.
     */
    int activityOpen = 0;
    SharedPreferences share;
    /**
     * Read from preferences under AiFileFragment.IS_PURCHASED; when true, neither the banner nor
     * any interstitial is shown.
     */
    boolean isPurchased = false;
    boolean isShowed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inside_pdf_layout);

        mActivity = this;
        Log.d("AiinsideActivity","onCreate");

        MobileAds.initialize(this,"YOUR_ADMOB_APP_ID");



        internalPath = getIntent().getStringExtra(EXTRA_PATH);

        pdfView = findViewById(R.id.pdfView);
        AdView adView = findViewById(R.id.admobView);

        share = PreferenceManager.getDefaultSharedPreferences(AiInsideActivity.this);
        SharedPreferences.Editor editor = share.edit();
        // The stored count is read before it is incremented, so activityOpen is 0 on the first
        // opening after a reset and reaches 3 on the fourth, when onStart loads an interstitial.
        activityOpen = share.getInt(OutAiActivity.PRE_ADS_SHOW,0);
        progress = findViewById(R.id.progress);
        editor.putInt(OutAiActivity.PRE_ADS_SHOW, activityOpen + 1).apply();

         isPurchased = share.getBoolean(AiFileFragment.IS_PURCHASED,false);


        // The banner is requested only for users without a purchase.
        if(!isPurchased) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

         progressDialog = new ProgressDialog(AiInsideActivity.this);

        ActionBar actionBar = getSupportActionBar();
        // requireNonNull throws if the extra is missing, before the title is set or any loading
        // starts.
        String filePath = Objects.requireNonNull(getIntent().getStringExtra(EXTRA_PATH));
         File file = new File(filePath);
        // The title is the file name without its last three characters, so "report.pdf" becomes
        // "report.".
        actionBar.setTitle(getFileName(file.getName()));
        final Uri u = Uri.fromFile(file);

        // onCreate already runs on the UI thread, so runOnUiThread runs this loader at once
        // instead of posting it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {


                pdfView.fromUri(u)
                        .enableSwipe(true) // allows to block changing pages using swipe
                        .swipeHorizontal(false)
                        .enableDoubletap(true)
                        .defaultPage(0)
                        .onLoad(new OnLoadCompleteListener() {
                            @Override
                            public void loadComplete(int nbPages) {
                                // Once the page count is known, the spinner is hidden and
                                // conversion is allowed.
                                progress.setVisibility(View.GONE);
                                isReadyToConvert = true;



                            }
                        }) // called after document is loaded and starts to be rendered
                        .enableAnnotationRendering(false) // render annotations (such as comments, colors or forms)
                        .password(null)
                        .scrollHandle(null)
                        .enableAntialiasing(true) // improve rendering a little bit on low-res screens
                        // spacing between pages in dp. To define spacing color, set view background
                        .spacing(0)
                        .load();


            }
        });

        // The interstitial is created here, requested in onStart, and shown by the listener set
        // there or after a conversion if it has loaded by then.
        mInterstitAd = new InterstitialAd(AiInsideActivity.this);
        mInterstitAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Resetting the stored counter and this opening's count to 0 starts a new cycle of opens
        // before the next interstitial, so a later onStart of this opening loads none.
        if(activityOpen >=3) {

            AdRequest adRequest = new AdRequest.Builder().build();
            // Loading does not depend on isPurchased; showing does, through the listener below and
            // the check in ConvertTask.
            mInterstitAd.loadAd(adRequest);

            share.edit().putInt(OutAiActivity.PRE_ADS_SHOW,0).apply();
            activityOpen = 0;


        }
        if(!isPurchased){
            // The listener shows the interstitial as soon as a load completes; it is registered on
            // each start, but only for users without a purchase.
            mInterstitAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if(mInterstitAd.isLoaded()){
                        mInterstitAd.show();

                    }
                }
            });
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.share_menu,menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // share_file shares the open PDF, and generImage asks to convert the current page; other
        // items go to the default handling.
        switch (item.getItemId()){
            case R.id.share_file:
                shareImage(internalPath);
                return true;
            case R.id.generImage:
                convertImageDialog();
                return true;
                default:
                    return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sends the file through ACTION_SEND with a wildcard MIME type so any receiving app can match;
     * it is called with the PDF path from the menu and with a PNG path from the preview dialog.
     */
    public void shareImage(String path){
        // From Android 7.0, apps targeting it may not hand file: URIs to other apps, so this
        // branch wraps the file in a content URI from the FileProvider whose authority is the
        // package name plus ".fileprovider" and grants the receiver read access.
        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.N) {

            Intent share = new Intent(Intent.ACTION_SEND);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            File file = new File(path);
            Uri contentUri = FileProvider.getUriForFile(AiInsideActivity.this,  getPackageName() + ".fileprovider", file);
            share.setType("*/*");
            file.setReadable(true);
            share.putExtra(Intent.EXTRA_STREAM,contentUri);
            startActivity(share);

        }else{
            Intent share = new Intent(Intent.ACTION_SEND);
            // Older releases accept a plain file: URI built by prefixing the path.
            Uri uri = Uri.parse("file:"+ path);
            share.setType("*/*");
            share.putExtra(Intent.EXTRA_STREAM,uri);
            startActivity(share);
        }

    }
    /**
     * Shown instead of converting when the user confirms a conversion while offline.
     */
    public void onLineRequestDialog(){
        new AlertDialog.Builder(this)
                .setTitle(R.string.title_convert_toImage)
                .setMessage("you have to be online to convert this  page, Thanks.")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                })
                .create().show();
    }
    /**
     * Asks for confirmation and names the current page. On OK a conversion needs both a connection
     * and a finished load; when offline this dialog is closed and onLineRequestDialog opens.
     */
    public void convertImageDialog(){
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.title_convert_toImage))
                .setMessage(getString(R.string.message_convert1) + " " + pdfView.getCurrentPage() + getString(R.string.message_convert2))
                .setPositiveButton(getString(R.string.okay_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(isNetworkAvailable()) {
                            // Online but still loading: no task starts.
                            if (isReadyToConvert) {

                                new ConvertTask().execute();

                                dialog.dismiss();
                            }
                        }
                        else{
                            dialog.dismiss();
                            onLineRequestDialog();
                        }
                    }
                })
                .create().show();
    }


    /**
     * Runs the conversion off the UI thread while a non-cancelable progress dialog blocks input.
     * The page number is read again in doInBackground, so the page rendered is the one current
     * when the task runs.
     */
    private class ConvertTask extends AsyncTask<Void,Void,Void>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.message_convert1) + pdfView.getCurrentPage() + getString(R.string.message_convert2));
            progressDialog.show();


        }

        @Override
        protected Void doInBackground(Void... voids) {
            if(!isCancelled()){
                convertCurrentPage(internalPath,pdfView.getCurrentPage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if(!isPurchased) {
                if (mInterstitAd.isLoaded()) {
                    mInterstitAd.show();

                }
            }
            // The counter grows by one for each finished task, whether or not convertCurrentPage
            // wrote an image.
            int i = share.getInt(PRE_CONVERTED_TIMES, 0);
            share.edit().putInt(PRE_CONVERTED_TIMES, i + 1).apply();
            progressDialog.setMessage(getString(R.string.message_converted_image_stored)+ share.getString(PRE_CONVERTED_IMAGE_PATH,""));

            // The stored path stays visible for 2000 ms before the progress dialog closes; the
            // preview below opens at once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                }
            },2000);

            Log.d("image path",share.getString(PRE_CONVERTED_IMAGE_PATH,""));
            // Reads back the path that convertCurrentPage saved on the background thread.
            previewConvertedImage(share.getString(PRE_CONVERTED_IMAGE_PATH,""));



        }
    }


    /**
     * Renders one page into a PNG in the app's external files directory and records its path under
     * PRE_CONVERTED_IMAGE_PATH. It runs on the AsyncTask thread and does no view work. An
     * IOException from opening the document is printed, and the method returns without writing an
     * image.
     */
    public void convertCurrentPage(String path, int pageNumber){

        File file = new File(path);
        Log.d("image path",path);

        PdfiumCore pdfiumCore = new PdfiumCore(this);
        try {

            // Opens the file read-only through a descriptor; openPage must run before the page is
            // measured or rendered.
            PdfDocument pdfDocument = pdfiumCore.newDocument(ParcelFileDescriptor.open(file,ParcelFileDescriptor.MODE_READ_ONLY));

            pdfiumCore.openPage(pdfDocument, pageNumber);
            // Page sizes are in PDF points and are used directly as bitmap pixels unless the
            // screen is smaller.
            int width = pdfiumCore.getPageWidthPoint(pdfDocument, pageNumber);
            int height = pdfiumCore.getPageHeightPoint(pdfDocument, pageNumber);

            DisplayMetrics metrics = getResources().getDisplayMetrics();

            int w = metrics.widthPixels;
            int h = metrics.heightPixels;

            // The page is scaled down to fit each side, keeping its aspect ratio. A 612x792 page on
            // a 480x800 screen becomes 480x621.
            if(width > w){
                height = height * w / width;
                width = w;
            }
            // The second clamp works on the possibly scaled height, so a page larger on both sides
            // still ends inside the screen. For example, 1000x2000 on 480x800 becomes 480x960 and
            // then 400x800, with integer division truncating.
            if(height > h){
                width = width * h / height;
                height = h;
            }

            // RGB_565 uses two bytes per pixel and has no alpha channel.
            Bitmap bitmap = Bitmap.createBitmap(width,height, Bitmap.Config.RGB_565);
            pdfiumCore.renderPageBitmap(pdfDocument,bitmap,pageNumber,0,0,width,height);

            // The file name is the PDF name minus three characters plus the page number, so page 2
            // of "report.pdf" becomes "report.2.png".
            String name = getFileName(new File(path).getName()) + pageNumber+".png";
            File directory = this.getExternalFilesDir(Const.PRE_CONVERTED_IMAGES_PATH);
            String imagePath = directory.getAbsolutePath() + "/" +name;
            // The path is saved before writing so that onPostExecute can read it back.
            share.edit().putString(PRE_CONVERTED_IMAGE_PATH,imagePath).apply();
            if(!directory.exists()){
                Log.d("convert","not exsit");
                directory.mkdir();
            }

            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // The quality comes from the "quality" string preference, defaulting to "50"; PNG
                // is lossless, and Android ignores the quality value for it.
                bitmap.compress(Bitmap.CompressFormat.PNG,Integer.parseInt(share.getString("quality","50")),bytes);
                // The whole PNG is built in memory first; try-with-resources closes the stream
                // even when the write fails.
                try (FileOutputStream fo = new FileOutputStream(imagePath)) {
                    fo.write(bytes.toByteArray());
                    fo.flush();
                }

            }catch (IOException e){

            }
            // Closes the document opened above.
            pdfiumCore.closeDocument(pdfDocument);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * True only when an active network exists and reports itself connected; getActiveNetworkInfo
     * returns null when there is no network.
     */
    public boolean isNetworkAvailable(){
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if(networkInfo != null && networkInfo.isConnected()){
            return true;
        }
        return false;
    }



    /**
     * Shows the converted image with its file name. The share button passes the same path to
     * shareImage and then closes the dialog.
     */
    public void previewConvertedImage(final String path){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.convert_image,null,false);
        ImageView convertImage = view.findViewById(R.id.convert_image);
        ImageButton shareImage = view.findViewById(R.id.share_image);
        Button cancelImage = view.findViewById(R.id.cancel_but);
        TextView name = view.findViewById(R.id.image_name);
        name.setText(new File(path).getName());
        // Glide decodes and loads the file asynchronously, so the dialog may appear before the
        // image does.
        Glide.with(view.getContext())
                .asBitmap()
                .load(path)
                .into(convertImage);
        Log.d("path",path);
        builder.setView(view);
        final AlertDialog previewConverted = builder.create();
        previewConverted.show();

        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage(path);
                previewConverted.dismiss();
            }
        });
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewConverted.dismiss();
            }
        });



    }
    /**
     * Scans every installed package for an exact package-name match.
     */
    public boolean isAppInstalled(String app){
        PackageManager manager = getPackageManager();
        List<PackageInfo> installedPackages = manager.getInstalledPackages(0);
        for(PackageInfo info : installedPackages){
            if(info.packageName.equals(app)){
                return true;
            }
        }
        return false;
    }
    /**
     * Offers to open the Play Store page for packageNameApp; both buttons close the dialog and
     * then finish this activity.
     */
    public void installAppDialog(final String nameApp, final String packageNameApp){
        //install application dialog
        final AlertDialog.Builder builder=new AlertDialog.Builder(AiInsideActivity.this);
        View view = LayoutInflater.from(AiInsideActivity.this).inflate(R.layout.install_app,null,false);
        ImageView icon = view.findViewById(R.id.app_icon_image);

        final Button installButton = view.findViewById(R.id.install_app);
        Button cancelButton = view.findViewById(R.id.cancel_but);

        TextView txt = view.findViewById(R.id.appinstall_name);
        Glide.with(view.getContext())
                .asBitmap()
                .load(R.mipmap.psd_eps_ic_launcher)

                .into(icon);
        builder.setView(view);
        final AlertDialog installDialog=builder.create();
        installDialog.show();
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageNameApp));
                startActivity(intent);
                installDialog.dismiss();
                finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installDialog.dismiss();
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * A name shorter than three characters makes substring throw StringIndexOutOfBoundsException.
     */
    public String getFileName(String name){

        // drops the three-character extension at the end of the name
        return name.substring(0, name.length() - 3);
    }
}
