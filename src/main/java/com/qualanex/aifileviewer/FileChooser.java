/*
 * Browses external storage from its root, showing folders first and then .ai and .pdf files, each
 * group sorted, with an up row below the root. onStart rebuilds the listing each time the activity
 * becomes visible, through a storage permission check on API 23 and later. Folder taps push the
 * path on targetRoot and refill; back pops that list to step back, and file taps open
 * AiInsideActivity with the file path. A banner loads on create, and an interstitial is shown as
 * soon as it finishes loading.
 */
package com.qualanex.aifileviewer;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.sql.Date;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileChooser extends AppCompatActivity {

    private AdView mAdView;
    private InterstitialAd mInterstitAd;
    private File currentDir;
    private FileArrayAdapter adapter;

    private String root;
    /**
     * Path history: root first, then each folder opened by a tap, the up row included.
     */
    private ArrayList<String> targetRoot;
    private ListView list;

    SharedPreferences share;
    static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        root = Environment.getExternalStorageDirectory().getAbsolutePath();
        currentDir = new File(root);
        targetRoot = new ArrayList<>();
        list = findViewById(R.id.listfile);

        MobileAds.initialize(this, "ca-app-pub-0000000000000000/2222222222");
        mAdView = findViewById(R.id.admobView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mInterstitAd = new InterstitialAd(this);
        mInterstitAd.setAdUnitId("ca-app-pub-0000000000000000/2222222222");
        mInterstitAd.loadAd(new AdRequest.Builder().build());
        // Shown from the load callback, so it appears as soon as the ad arrives, once per
        // onCreate.
        mInterstitAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mInterstitAd.show();
            }

        });
        // Seeding the list with root: at the root, its only entry, back closes the activity.
        targetRoot.add(root);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_fileexplorer, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.rate_app:
                // Opens the store listing for this package name with ACTION_VIEW.
                Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+ getPackageName()));
                startActivity(intent);
                return true;

            case R.id.share_app:
                String link="https://play.google.com/store/apps/details?id="+ getPackageName();
                // Sends the same store address as plain text to an app that handles text/plain.
                Intent share = new Intent(Intent.ACTION_SEND);

                share.putExtra(Intent.EXTRA_TEXT, link);
                share.setType("text/plain");
                startActivity(share);
                return true;


        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {

        super.onStart();
        // Runs on every start, so coming back from the viewer rebuilds currentDir's listing and
        // picks up file changes.
        if (Build.VERSION.SDK_INT >= 23) getPerm();

        else fill(currentDir);


    }


    private void fill(File f) {
        File[] files = f.listFiles();
        // The title shows only the folder's last name segment, not its full path.
        setTitle("Current Dir: " + f.getName());
        List<Item> dir = new ArrayList<Item>();
        List<Item> fls = new ArrayList<Item>();
        try {
            // If listFiles returned null the loop throws; the empty catch swallows it and only the
            // up row (none at root) is shown.
            for (File ff : files) {
                Date lastModDate = new Date(ff.lastModified());
                DateFormat formater = DateFormat.getDateTimeInstance();
                String date_modify = formater.format(lastModDate);
                // Unlike BrowserFile, folders whose names start with a dot are listed here.
                if (ff.isDirectory()) {
                    File[] children = ff.listFiles();
                    int itemCount = children != null ? children.length : 0;
                    String num_item = String.valueOf(itemCount);
                    if (itemCount == 1) num_item = num_item + getString(R.string.item);
                    else num_item = num_item + getString(R.string.items);
                    dir.add(new Item(ff.getName(), num_item, date_modify, ff.getAbsolutePath(), getResources().getDrawable(R.mipmap.directory_icon)));
                } else {
                    if (ff.getName().endsWith(".ai") || ff.getName().endsWith(".pdf")) {
                        // Size is raw bytes with no unit scaling: 2048 shows as "2048 Byte".
                        fls.add(new Item(ff.getName(), ff.length() + " Byte", date_modify, ff.getAbsolutePath(), getResources().getDrawable(R.mipmap.ic_launcher)));
                    }

                }
            }
        } catch (Exception e) {

        }

        Collections.sort(dir);
        Collections.sort(fls);
        dir.addAll(fls);
        // Inserted at index 0 after sorting so it stays on top; its path is the parent folder.
        if (!f.getAbsolutePath().equals(root))
            dir.add(0, new Item("....", getString(R.string.up), "", f.getParent(), getResources().getDrawable(R.mipmap.directory_up)));
        adapter = new FileArrayAdapter(FileChooser.this, R.layout.file_view, dir);
        list.setAdapter(adapter);
        // Set again on each fill; it reads the adapter field, so position indexes the current
        // listing.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item item = adapter.getItem(position);
                String path = item.getPath();
                File sel = new File(path);
                if (sel.isDirectory()) {
                    currentDir = sel;
                    targetRoot.add(path);

                    fill(currentDir);
                } else {
                    onFileClick(sel);

                }
            }
        });


    }


    private void onFileClick(File file) {
        Intent intent = new Intent(this, AiInsideActivity.class);
        intent.putExtra(AiInsideActivity.EXTRA_PATH, file.getAbsolutePath());
        startActivity(intent);

    }

    /**
     * Back follows targetRoot, not the folder tree, since the up row also pushes a path. Example:
     * at /s, opening /s/a gives [/s, /s/a]; up gives [/s, /s/a, /s]; back then drops /s and shows
     * /s/a again.
     */
    @Override
    public void onBackPressed() {
        if (targetRoot.size() > 1) {
            // The newest entry is the folder on show: it is dropped and the one before it shown,
            // and kept as currentDir for the next start.
            targetRoot.remove(targetRoot.size() - 1);
            String to = targetRoot.get(targetRoot.size() - 1);
            if (to != null) {
                currentDir = new File(to);
                fill(currentDir);
            }
        } else super.onBackPressed();
    }


    /**
     * Called only on API 23 and later; with the grant held it fills at once, otherwise the listing
     * waits for onRequestPermissionsResult.
     */
    public void getPerm() {

        int permissionCheck = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Requested after an earlier denial too; the system stops asking once the user says so.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);


        } else {
            fill(currentDir);

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    fill(currentDir);

                } else {

                    // On denial the list stays as it was, empty the first time; the next onStart
                    // asks again.
                    Toast.makeText(this, getString(R.string.toaste_permission_deny), Toast.LENGTH_SHORT).show();
                }
                return;
            }


        }
    }


}
