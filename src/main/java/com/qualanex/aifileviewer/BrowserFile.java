/*
 * Lists folders and .ai files from external storage in a ListView, one folder at a time, starting
 * at the storage root. onCreateView only prepares the root, the banner and a click handler. The
 * listing is built by fill when the page becomes visible, after a storage read permission check on
 * API 23 and later. Each fill sorts folders (minus dot-named ones) and .ai files apart, puts
 * folders first and adds an up row below the root. Tapping a folder makes it current and refills;
 * tapping a file opens AiInsideActivity with its path.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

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

public class BrowserFile extends Fragment
{

    private AdView mAdView;
    private InterstitialAd mInterstitAd;
    /**
     * The folder being shown. It starts at root and is what fill receives on each visibility and
     * permission callback, so the last opened folder is shown again when the page returns.
     */
    private File currentDir;
    private FileArrayAdapter adapter;
    List<Item> dir = new ArrayList<Item>();
    List<Item> fls = new ArrayList<Item>();
    private String root;
    private ArrayList<String> targetRoot;
    private ListView list;
    SharedPreferences share;
    static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;


    @Override
    public View onCreateView(
            LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate( R.layout.mainone, container, false ) ;
        root= Environment.getExternalStorageDirectory().getAbsolutePath();
        currentDir = new File(root);
        share= PreferenceManager.getDefaultSharedPreferences(getActivity());
        targetRoot=new ArrayList<>();
        list = view.findViewById( R.id.loadlist);

        MobileAds.initialize( getActivity(), "ca-app-pub-0000000000000000/1111111111");
        mAdView=view.findViewById(R.id.admobView);
        AdRequest adRequest= new AdRequest.Builder().build();
        // The banner loads only when the boolean under AiFileFragment.IS_PURCHASED in the default
        // preferences is false; a missing key reads as false.
        if (!share.getBoolean(AiFileFragment.IS_PURCHASED,false))
            mAdView.loadAd(adRequest);

        targetRoot.add(root);
        // Set once, yet it reads the adapter field that every fill replaces, so position indexes
        // the listing on screen. The up row takes the folder branch too, since its path is the
        // parent.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item item=adapter.getItem(position);
                String path=item.getPath();
                File sel=new File(path);
                if (sel.isDirectory()){
                    currentDir = sel;
                    targetRoot.add(path);

                    fill(currentDir);
                }
                else {
                    onFileClick(sel);

                }
            }
        });

        return view ;


    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Nothing is listed until the page is shown; from API 23 on, getPerm decides whether fill
        // runs now or after the permission result.
        if (isVisibleToUser)
        {
            if (Build.VERSION.SDK_INT >= 23)
                getPerm();

            else
                fill(currentDir);
        }


    }


    @Override
    public void onStart()
    {

        super.onStart();


    }




    private void onFileClick(File file)
    {
        Intent intent = new Intent(getActivity(), AiInsideActivity.class);
        intent.putExtra(AiInsideActivity.EXTRA_PATH, file.getAbsolutePath());
        startActivity(intent);

    }


    private void fill(File f)
    {
        // listFiles gives null for a folder that cannot be read; the loop then throws, the catch
        // logs it, and only the up row (none at root) is shown.
        File[] files=f.listFiles();
        List<Item> dir = new ArrayList<Item>();
        List<Item> fls = new ArrayList<Item>();
        try{
            for(File ff: files)
            {
                Date lastModDate = new Date(ff.lastModified());
                DateFormat formater = DateFormat.getDateTimeInstance();
                String date_modify = formater.format(lastModDate);
                if(ff.isDirectory() && !isHiddenFile(ff)){
                    File[] children = ff.listFiles();
                    // A null listing counts as 0; a count of 1 gets the singular string, while 0
                    // or 2 get the plural one.
                    int itemCount = children != null ? children.length : 0;
                    String num_item = String.valueOf(itemCount);
                    if(itemCount == 1) num_item = num_item + getString(R.string.item);
                    else num_item = num_item + getString(R.string.items);
                    dir.add(new Item(ff.getName(),num_item,date_modify,ff.getAbsolutePath(),getResources().getDrawable(R.mipmap.directory_icon)));
                }
                else
                {
                    if (ff.getName().endsWith(".ai")){
                        fls.add(new Item(ff.getName(),getHumanReadableSize(ff.length()),date_modify,ff.getAbsolutePath(),getResources().getDrawable(R.mipmap.ic_launcher)));
                    }

                }
            }
        }catch(Exception e)
        {e.printStackTrace();}

        // Each group is sorted by Item's own ordering before they are joined, so every folder
        // stays above every file whatever that ordering compares.
        Collections.sort(dir);
        Collections.sort(fls);
        dir.addAll(fls);
        // Inserted at index 0 after sorting so it stays on top; its path is the parent, which a
        // tap opens like any folder.
        if(!f.getAbsolutePath().equals(root))
            dir.add(0,new Item("....",getString(R.string.up),"",f.getParent(),getResources().getDrawable(R.mipmap.directory_up)));
        adapter = new FileArrayAdapter(getActivity(),R.layout.file_view,dir);
        list.setAdapter(adapter);


    }


    /**
     * Called only on API 23 and later, where checkSelfPermission exists. With the grant already
     * held it fills at once; otherwise the listing waits for onRequestPermissionsResult.
     */
    public void getPerm(){

        int permissionCheck = getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Requested after an earlier denial too; the system stops asking once the user says so.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);


        }

        else {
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

                    // On denial the list keeps what it showed before, empty the first time; the
                    // next visibility change asks again.
                    Toast.makeText(getActivity(), getString(R.string.toaste_permission_deny),Toast.LENGTH_SHORT).show();
                }
                return;
            }



        }
    }
    /**
     * Only a leading dot counts: ".cache" is hidden, "a.cache" is not.
     */
    public boolean isHiddenFile(File file)
    {
        if (file.getName().startsWith(".")) return true;
        return false;
    }

    /**
     * Picks the largest unit the size reaches in powers of 1024 and passes the scaled value as a
     * double: 500 passes 500.0 to app_size_b, 1536 passes 1.5 to app_size_kib, 5,242,880 passes
     * 5.0 to app_size_mib.
     */
    public String getHumanReadableSize(long size) {
        String sizeText;
        if (size < 1024) {
            sizeText = String.format(getString(R.string.app_size_b), size * 1.0);
        } else if (size < Math.pow(1024, 2)) {
            sizeText = String.format(getString(R.string.app_size_kib), (double) size / 1024);
        } else if (size < Math.pow(1024, 3)) {
            sizeText = String.format(getString(R.string.app_size_mib), size / Math.pow(1024, 2));
        } else {
            sizeText = String.format(getString(R.string.app_size_gib), size / Math.pow(1024, 3));
        }

        return sizeText;
    }
}
