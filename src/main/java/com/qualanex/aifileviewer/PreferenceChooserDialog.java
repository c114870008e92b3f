/*
 * Lets the user pick a folder, starting at the external storage root, by tapping through a list of
 * non-hidden directories and ".ai" files. fill rebuilds the list for currentDir once the read
 * permission is present and re-binds the click handler, which descends into tapped directories.
 * The select button returns currentDir's name as EXTRA_PATH_AI, also writes it to the
 * AiFileFragment.PRE_SEARCH_PATH preference, and finishes.
 */
package com.qualanex.aifileviewer;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.sql.Date;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PreferenceChooserDialog extends AppCompatActivity {

    private AdView mAdView;

    private InterstitialAd mInterstitAd;
    /**
     * Directory being listed; changed only by taps on directory entries.
     */
    private File currentDir;
    private FileArrayAdapter adapter;
    private ListView list;
    /**
     * Absolute path of external storage; no up entry is shown while it is listed.
     */
    private String root;
    SharedPreferences share ;
    static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    /**
     * Starts with root and gains the path of every directory opened by a tap, including through
     * the up entry.
     */
    private ArrayList<String> targetRoot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_dialog);

        root= Environment.getExternalStorageDirectory().getAbsolutePath();
        currentDir = new File(root);
        share = PreferenceManager.getDefaultSharedPreferences(this);
        targetRoot = new ArrayList<>();
        list = findViewById(R.id.listfile);

        Button selectButton = findViewById(R.id.select_but);
            selectButton.setOnClickListener(view -> {

                Intent intent = new Intent(this, AiFilePreferences.class);

                // Only the last name is sent, not the full path; for "/storage/emulated/0" that is
                // "0".
                intent.putExtra(PreferenceFrag.EXTRA_PATH_AI,currentDir.getName());
                share.edit().putString(AiFileFragment.PRE_SEARCH_PATH, currentDir.getName()).apply();
                setResult(RESULT_OK,intent);
                finish();
            });




        targetRoot.add(root);


    }
    @Override
    protected void onStart() {
        super.onStart();

        // Runs in onStart, so the listing is rebuilt each time the activity returns to the
        // foreground.
        if(Build.VERSION.SDK_INT >=23){
            getPerm();
        }
        else {
            fill(currentDir);
        }


    }
    private void fill(File f){
        // listFiles gives null for a directory that cannot be read; the loop then throws, the
        // empty catch swallows it, and the list shows at most the up entry.
        File[]files = f.listFiles();
        setTitle("Current Dir: "+f.getName());
        List<Item>dir = new ArrayList<Item>();
        List<Item>fls = new ArrayList<Item>();
        try{
            for(File ff: files)
            {
                Date lastModDate = new Date(ff.lastModified());
                DateFormat formater = DateFormat.getDateTimeInstance();
                String date_modify = formater.format(lastModDate);
                // Hidden directories fall to the else branch and appear only if their name ends in
                // ".ai".
                if(ff.isDirectory() && !isHiddenFile(ff)){
                        File[] children = ff.listFiles();
                        // A child listing of null counts as 0 items.
                        int itemCount = 0;
                        if (children != null) {
                            itemCount = children.length;
                        }
                        String num_item = String.valueOf(itemCount);
                        // A count of 1 takes R.string.item; any other count takes R.string.items.
                        if (itemCount == 1) {
                            num_item = num_item + getString(R.string.item);
                        } else {
                            num_item = num_item + getString(R.string.items);
                        }

                        dir.add(new Item(ff.getName(), num_item, date_modify, ff.getAbsolutePath(),
                                getResources().getDrawable(R.mipmap.directory_icon)));
                }
                else{




                    // endsWith is case-sensitive, so "LOGO.AI" is not listed.
                    if (ff.getName().endsWith(".ai")) {
                        fls.add(new Item(ff.getName(), getHumanReadableSize(ff.length()), date_modify, ff.getAbsolutePath(),
                                getResources().getDrawable(R.mipmap.ic_launcher)));
                    }

                }
            }
        }catch(Exception e){

        }

        // Directories and files are sorted separately by Item's ordering, then files are appended,
        // so directories always come first.
        Collections.sort(dir);
        Collections.sort(fls);

        dir.addAll(fls);

        if(!f.getAbsolutePath().equals(root))
        {

            // The up entry carries the parent path, so tapping it takes the same directory branch
            // as any folder.
            dir.add(0,new Item("....",getString(R.string.up),"",f.getParent(),
                    getResources().getDrawable(R.mipmap.directory_up)));
        }

        adapter = new FileArrayAdapter(PreferenceChooserDialog.this, R.layout.file_view, dir);

        list.setAdapter(adapter);
        // Replaced on every fill; taps on file entries do nothing because they fail isDirectory.
        list.setOnItemClickListener((parent, view, position, id) -> {
            String path = adapter.getItem(position).getPath();
            File directory = new File(path);
            if (directory.isDirectory()){

                currentDir = directory;
                targetRoot.add(path);
                fill(currentDir);

            }

        });
    }


    public void getPerm(){

        if(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED){
            // Requested after an earlier denial too; the system stops asking once the user says so.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        }else {
            fill(currentDir);

        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission granted
                    fill(currentDir);

                } else {

                    // permission denied
                    Toast.makeText(this,getString(R.string.toaste_permission_deny),Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    /**
     * Any name starting with a dot counts as hidden.
     */
    public boolean isHiddenFile(File file) {
        return file.getName().startsWith(".");
    }

    /**
     * Uses the largest unit the size reaches: below 1024 bytes, below 1024², below 1024³, else
     * GiB. For example 1536 passes 1.5 to app_size_kib and 5242880 passes 5.0 to app_size_mib;
     * each format string gets the size as a double.
     */
    public String getHumanReadableSize(long size) {
        String sizeText;

        if( size < 1024L) {
            sizeText = String.format(getString(R.string.app_size_b), (double)size);
        } else {
            if( size < Math.pow(1024, 2)) {
                sizeText = String.format(getString(R.string.app_size_kib), (double)size / 1024L);
            } else {
                if( size < Math.pow(1024, 3)) {
                    sizeText =  String.format(getString(R.string.app_size_mib), (double)size / Math.pow(1024, 2));
                } else {
                    sizeText =  String.format(getString(R.string.app_size_gib), (double)size / Math.pow(1024, 3));
                }
            }
        }

        return sizeText;


    }








}
