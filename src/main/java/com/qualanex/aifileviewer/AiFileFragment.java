/*
 * Lists every .ai file under a configurable folder of external storage in a two-column grid, with
 * thumbnails, search, sharing and an in-app purchase that removes the banner ad. After the storage
 * permission is granted, a background LoadThread walks the folder, sorts the files by the chosen
 * preference and posts each file, then each rendered thumbnail, over EventBus. The main-thread
 * subscribers add these to fulllist and refresh the adapter. fulllist holds the scan in order,
 * while mFilteredList is either that same list or a search result built from it, so thumbnail
 * positions always index fulllist. A preference listener restarts the scan when the search folder
 * changes, and billing queries decide whether the ad is loaded or hidden.
 */
package com.qualanex.aifileviewer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUriExposedException;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AiFileFragment extends Fragment {
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; a
     * result with any other code is ignored there.
     */
    static final int STORAGE_PERMISSION = 3;

    File root;
    String searchPath;
    SearchView searchView;
    TextView emptyText;
    TextView noresultview;
    TextView scantext;
    File tempPath = null;
    private FileAdapter aiAdapter;
    Activity mActivity;
    /**
     * fulllist holds every scanned item in scan order; mFilteredList is the list the adapter
     * shows, the same object as fulllist until a search replaces it with a filtered copy.
     */
    private List<ItemAdd> fulllist, mFilteredList;
    public static final String PRE_SEARCH_PATH = "aiPath";
    private RecyclerView mRecyclerView;
    /**
     * Scroll state captured in onDetach; -1 means nothing has been captured yet, which makes
     * onActivityCreated start a fresh scan instead of restoring a position.
     */
    int lastFirstVisiblePosition = -1;
    int top = -1;
    Bundle savedFragment;
    GridLayoutManager recyclerLayout;
    LoadThread load;
    MenuItem searchMenu;
    private SharedPreferences share;
    AdView mAdView;
    private BillingClient billingClient;
    /**
     * Filled by querySkuDetails once billing connects, keyed by product id; startPurchase does
     * nothing while it is empty.
     */
    private Map<String, SkuDetails> mSkuDetailsMap;
    boolean isPurchased = false;

    int openTimes = 0;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Preference key under which a completed purchase is remembered across launches.
     */
    public static String IS_PURCHASED = "isPurchased";

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        share = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mActivity = getActivity();
        // The app-specific temp folder is created here when absent; the result of mkdirs is not
        // checked.
        tempPath = getActivity().getExternalFilesDir(Const.TEMP_FILES_PATH);
        if (!tempPath.exists()) {
            tempPath.mkdirs();
        }
        // root is resolved once here, but LoadThread resolves the folder again on every scan, so a
        // changed preference reaches the scan rather than this field.
        root = getSearchPath();

        setHasOptionsMenu(true);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ai_fragment_layout, container, false);
        mRecyclerView = view.findViewById(R.id.ai_file_recyclerView);
        MobileAds.initialize(getActivity(), "YOUR_ADMOB_APP_ID");
        swipeRefreshLayout = view.findViewById(R.id.swipe);
        recyclerLayout = new GridLayoutManager(getActivity(), 2);
        mRecyclerView.setLayoutManager(recyclerLayout);
        noresultview = view.findViewById(R.id.no_result_view);
        fulllist = new ArrayList<>();
        // The spinner shows until the first item or an empty-scan result arrives.
        swipeRefreshLayout.setRefreshing(true);
        // A pull only re-binds the current rows and does not rescan the folder; the spinner is
        // cleared after 500 ms regardless.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            aiAdapter.notifyDataSetChanged();
            new Handler().postDelayed(() -> swipeRefreshLayout.setRefreshing(false), 500);
        });
        // Each creation of the view counts as one launch; example: on the fifth creation the
        // stored count goes from 4 to 5 and the rating dialog appears, unless isClicked has been
        // stored as true.
        int countOpenTime = share.getInt("countOpenTime", 0);
        share.edit().putInt("countOpenTime", ++countOpenTime).apply();
        boolean isClicked = share.getBoolean("isClicked", false);
        // ask for a rating after several launches until the user has rated
        if (!isClicked && share.getInt("countOpenTime", 0) >= 5) {
            rateAlert();
        }
        scantext = view.findViewById(R.id.scanView);
        emptyText = view.findViewById(R.id.emptyText);
        mAdView = view.findViewById(R.id.admobView);
        // the scan fills the full list, which is also the one shown until a search filters it
        mFilteredList = fulllist;

        //Create adapter based on the array list
        aiAdapter = new FileAdapter(getActivity(), mFilteredList);

        //set the recycler view with the adapter
        mRecyclerView.setAdapter(aiAdapter);

        //set the listener to start the child activity
        aiAdapter.setListener(position -> {
            //get the path of the item from the position
            String filePath = mFilteredList.get(position).getFilePath();
            // The tapped position was looked up in mFilteredList, the list the adapter currently
            // shows, so during a search the matching filtered file is opened.
            Intent child = new Intent(getActivity(), AiInsideActivity.class);
            child.putExtra(AiInsideActivity.EXTRA_PATH, filePath);
            startActivity(child);
        });
        aiAdapter.setShareListener(position -> {
            shareFile(position);
        });

        //register eventbus to listener to changes
        EventBus.getDefault().register(this);
        mSkuDetailsMap = new HashMap<>();
        isPurchased = share.getBoolean(IS_PURCHASED, false);
        // A purchase counts only when hasPurchasedItem finds a PURCHASED entry, so a pending
        // purchase leaves the ad showing.
        billingClient = BillingClient.newBuilder(Objects.requireNonNull(getActivity()))
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && hasPurchasedItem(list)) {
                            // The flag is also stored so restoringPurchases and later launches see
                            // it, and the banner is hidden at once.
                            isPurchased = true;
                            share.edit().putBoolean(IS_PURCHASED, true).apply();
                            mAdView.setVisibility(View.GONE);
                        }
                    }
                })
                .enablePendingPurchases()
                .build();
        // Product details are fetched only after a successful connection; a disconnect is ignored,
        // so the map then stays empty and the purchase menu item does nothing.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    querySkuDetails();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
        // Owned purchases decide whether the banner is hidden or an ad is requested.
        restoringPurchases();


        return view;
    }

    /**
     * Asks billing for the single in-app product and stores each returned detail by its id, which
     * is the key startPurchase later looks up.
     */
    private void querySkuDetails() {
        SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
        List<String> skuList = new ArrayList<>();
        skuList.add(Const.IN_APP_ITEM);
        skuDetailsParams.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(skuDetailsParams.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult responseCode, List<SkuDetails> list) {
                if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d("countOpenTime", "onSkuDetailsResponse/size " + list.size());
                    for (SkuDetails skuDetails : list) {
                        mSkuDetailsMap.put(skuDetails.getSku(), skuDetails);
                        Log.d("countOpenTime", "onSkuDetailsResponse/getSku " + skuDetails);

                    }
                }
            }
        });
    }

    /**
     * Launches the purchase flow only once product details have arrived; before that a menu tap is
     * silently ignored.
     */
    private void startPurchase() {
        if (mSkuDetailsMap.size() > 0) {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(mSkuDetailsMap.get(Const.IN_APP_ITEM))
                    .build();
            billingClient.launchBillingFlow(Objects.requireNonNull(getActivity()), billingFlowParams);

        }
    }

    /**
     * Queries purchases the account already owns, so an owned purchase is found even when the
     * stored flag is false.
     */
    protected void restoringPurchases() {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult responseCode, List<Purchase> list) {
                Log.d("countOpenTime", "onQueryPurchasesResponse/size " + list.size());
                if (hasPurchasedItem(list)) {
                    share.edit().putBoolean(IS_PURCHASED, true).apply();
                    mAdView.setVisibility(View.GONE);
                    Log.d("countOpenTime", "onQueryPurchasesResponse/ok " + list.get(0).getAccountIdentifiers());
                } else {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                    Log.d("countOpenTime", "onQueryPurchasesResponse/no ");
                }
            }
        });
    }

    /**
     * True as soon as any entry is fully PURCHASED; a null or empty list, or one with only pending
     * entries, gives false.
     */
    private static boolean hasPurchasedItem(List<Purchase> list) {
        if (list == null) {
            return false;
        }
        for (Purchase purchase : list) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the folder preference, defaulting to "Download", and also keeps it in searchPath; "0"
     * selects the storage root itself, any other value a subfolder, e.g. "Download" gives
     * <external storage>/Download.
     */
    private File getSearchPath() {
        searchPath = share.getString(PRE_SEARCH_PATH, "Download");
        if (searchPath.equals("0")) {
            return Environment.getExternalStorageDirectory();
        } else {
            return new File(Environment.getExternalStorageDirectory() + "/" + searchPath);
        }
    }

    //search for .ai files inside this root recursively
    public List<File> getFile(File root) throws IOException {
        // Results from subfolders are appended depth-first in whatever order listFiles returns,
        // which is unspecified, so sortByPreference decides the final order.
        List<File> aiFiles = new ArrayList<>();
        File[] files = root.listFiles();
        // listFiles gives null for an unreadable folder or a non-directory, which yields an empty
        // result rather than an error.
        if (files != null && files.length > 0) {
            for (File f : files) {
                // check if there is no symbolic link and there is directories not file
                if (isPlainDir(f)) {
                    // try recursively to get the .ai files
                    aiFiles.addAll(getFile(f));
                } else {
                    // endsWith is case-sensitive, so a file named "logo.AI" is not collected.
                    if (f.getName().endsWith(".ai")) {
                        aiFiles.add(f);
                    }

                }
            }
        }
        return aiFiles;
    }


    /**
     * Skipping symbolic links keeps the recursion from following a link back into a parent folder
     * and looping without end.
     */
    private static boolean isPlainDir(File f) throws IOException {
        return f.isDirectory() && !isSymbolicLink(f);
    }

    /**
     * Is the given file a symbolic link.
     * <p>
     * <p>Unix device and inode mimics are <b>NOT</b> considered.</p>
     *
     * @param file The file to check.
     * @return True if the path represents a symbolic link, false otherwise.
     */
    private static boolean isSymbolicLink(File file) throws IOException {
        Objects.requireNonNull(file, "File must not be null");
        File canon;
        // The parent is canonicalised first so only the last path element can differ; example: for
        // /a/b where b links to /c, canon is /a/b, its canonical form is /c, and the mismatch
        // reports a link, while a link in /a alone would not.
        if (file.getParent() == null) {
            canon = file;
        } else {
            File parentFile = Objects.requireNonNull(file.getParentFile());
            File canonDir = parentFile.getCanonicalFile();
            canon = new File(canonDir, file.getName());
        }
        return !canon.getCanonicalFile().equals(canon.getAbsoluteFile());
    }

    // check for the sort preference and sort accordingly
    public void sortByPreference(List<File> aiFiles) {
        // Read on every call, defaulting to "Size", so a changed choice applies at the next scan.
        String choice = share.getString("sortChoice", "Size");
        Collections.sort(aiFiles, (file1, file2) -> {
            int sorter = 0;
            switch (choice) {
                case "Size":
                    // Arguments are reversed so larger files come first: sizes 10 and 20 give
                    // compare(20, 10) = 1, placing the 10-byte file after the 20-byte one.
                    sorter = Long.compare(file2.length(), file1.length());
                    break;
                case "Name":
                    // String.compareTo orders by character code, so uppercase names sort before
                    // lowercase ones.
                    sorter = file1.getName().compareTo(file2.getName());
                    break;
                case "modifyDate":
                    // Oldest file first.
                    sorter = Long.compare(file1.lastModified(), file2.lastModified());
                    break;
            }
            // An unrecognised choice leaves 0 for every pair, and since Collections.sort is stable
            // the walk order is kept.
            return sorter;
        });
    }

    //create the thumbnail of this file in put its path as a string

    public Result<Bitmap> getThumb(String path) {
        File f = new File(path);
        // The .ai file is opened as a PDF document with Pdfium; a file it cannot read throws
        // IOException, which is recorded in result.error and leaves result.result null.
        PdfiumCore pdfiumCore = new PdfiumCore(mActivity);
        Result<Bitmap> result = new Result<>();
        PdfDocument pdfDocument = null;
        try {
            //decode the file by the ParcelFileDescriptor
            pdfDocument = pdfiumCore.newDocument(ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY));

            //open the first page of the document
            pdfiumCore.openPage(pdfDocument, 0);

            //convert to bitmap with width and height
            Bitmap bmp = Bitmap.createBitmap(300, 350, Bitmap.Config.RGB_565);
            // Draws page 0 into the whole 300 by 350 bitmap from its top-left corner; RGB_565 uses
            // two bytes per pixel, 210,000 bytes for this size.
            pdfiumCore.renderPageBitmap(pdfDocument, bmp, 0, 0, 0, 300, 350);
            result.result = bmp;
        } catch (IOException e) {
            e.printStackTrace();
            result.error = e;
        } catch (OutOfMemoryError e) {
            // Catching the error lets one oversized page fall back to the placeholder icon instead
            // of ending the scan thread.
            result.outOfMemoryError = e;
        } finally {
            //close the document, also when rendering failed
            if (pdfDocument != null) {
                pdfiumCore.closeDocument(pdfDocument);
            }
        }
        return result;
    }

    //add each item posted by the loading thread to the adapter
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemFound(ItemAdd item) {
        // ThreadMode.MAIN delivers this on the main thread, so the lists and views are changed
        // from that thread only.
        swipeRefreshLayout.setRefreshing(false);
        scantext.setVisibility(View.GONE);
        // the full list takes every file, also while a search shows another list
        if (mFilteredList != fulllist) {
            fulllist.add(item);
        }
        aiAdapter.add(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThumbnail(ItemData itemData) {
        // Posted by LoadThread once per scanned file, after every item has been posted, with the
        // file's index in the sorted scan.
        Result<Bitmap> result = itemData.getResult();
        if (result.result != null) {

            int position = itemData.getPosition();

            Bitmap bitmap = result.result;

            // the position is the file's place in the scan, so in the full list; a search may
            // hide its row or show it elsewhere, so the shown rows are all refreshed
            ItemAdd item = fulllist.get(position);
            item.setBit(bitmap);
            fulllist.set(position, item);

            aiAdapter.notifyDataSetChanged();

            scantext.setVisibility(View.GONE);
            emptyText.setVisibility(View.INVISIBLE);
            noresultview.setVisibility(View.INVISIBLE);
        } else {
            // A failed render, from IOException or out of memory, leaves result null, and the
            // launcher icon becomes the thumbnail.
            int position = itemData.getPosition();

            ItemAdd item = fulllist.get(position);
            item.setBit(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            fulllist.set(position, item);

            aiAdapter.notifyDataSetChanged();

            scantext.setVisibility(View.GONE);
            emptyText.setVisibility(View.INVISIBLE);
            noresultview.setVisibility(View.INVISIBLE);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanList(List<ItemAdd> items) {
        // LoadThread posts a list only when the scan found nothing, so this branch is reached only
        // if a non-empty list is posted; the empty case shows both empty-state texts.
        if (items.size() > 0) {
            swipeRefreshLayout.setRefreshing(false);
            scantext.setVisibility(View.GONE);
            emptyText.setVisibility(View.INVISIBLE);
            noresultview.setVisibility(View.INVISIBLE);
        } else if (items.size() == 0) {
            swipeRefreshLayout.setRefreshing(false);
            scantext.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            noresultview.setVisibility(View.VISIBLE);
        }

    }


    public void shareFile(int pos) {
        // The position refers to the adapter's current list, so during a search it indexes the
        // filtered result.
        String filePath = mFilteredList.get(pos).getFilePath();

        // From API 24 a file Uri handed to another app throws FileUriExposedException, so a
        // content Uri from the FileProvider under "<package>.fileprovider" is shared with a read
        // grant.
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                Intent intentShareFile = new Intent(Intent.ACTION_SEND);
                File fileWithinMyDir = new File(filePath);

                Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", fileWithinMyDir);
                intentShareFile.setType("*/*");
                intentShareFile.putExtra(Intent.EXTRA_STREAM, uri);
                intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intentShareFile);
            } catch (FileUriExposedException e) {

                CharSequence text = getString(R.string.share_error_message) + e;
                int duration = Toast.LENGTH_LONG;
                Toast toast = Toast.makeText(getActivity(), text, duration);
                toast.show();

            }
        } else {
            Intent intentShareFile = new Intent(Intent.ACTION_SEND);
            // Below API 24 the raw path is shared as a file Uri and no grant flag is needed.
            Uri uri = Uri.parse("file:" + filePath);
            intentShareFile.setType("*/*");
            intentShareFile.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(intentShareFile);

        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister call in onDestroy, so folder changes made in the settings
        // screen are heard while the fragment exists.
        share.registerOnSharedPreferenceChangeListener(prefListener);
    }

    public String getSuitableName(String path) {
        // Takes the text from the last dot to the end as the extension and removes it; example:
        // "/x/logo.ai" gives "/x/logo". A path without a dot makes substring start at -1 and
        // throw.
        String extension = path.substring(path.lastIndexOf("."), path.length());
        return path.replace(extension, "");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        savedFragment = outState;
        // Stores a reference to this fragment in the saved bundle under the key "ai".
        getActivity().getSupportFragmentManager().putFragment(outState, "ai", AiFileFragment.this);

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // The scroll is restored only after onDetach has recorded a position; otherwise the scan
        // starts, through the permission check on API 23 and above.
        if (savedInstanceState != null && lastFirstVisiblePosition != -1) {
            getActivity().getSupportFragmentManager().getFragment(savedInstanceState, "ai");
            recyclerLayout.scrollToPositionWithOffset(lastFirstVisiblePosition, top);

        } else {
            //on API 23+ check the storage permission before scanning for files
            if (Build.VERSION.SDK_INT >= 23) {
                getPerm();

            } else {
                // Below API 23 the storage permission is granted at install, so the scan starts at
                // once.
                load = new LoadThread();
                load.start();
            }
        }

        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    // the view registers on the EventBus when it is made, so it unregisters when it goes
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this no scan event reaches the fragment; events a still-running LoadThread posts
        // find no subscriber.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onStart.
        share.unregisterOnSharedPreferenceChangeListener(prefListener);

    }

    SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
            // Only the folder key restarts the scan; other keys, such as the sort choice, wait for
            // the next scan.
            if (key.equals(PRE_SEARCH_PATH)) {
                // the new scan fills the full list from the start, and shows it
                fulllist.clear();
                mFilteredList = fulllist;
                aiAdapter.setList(mFilteredList);
                aiAdapter.notifyDataSetChanged();
                // The new thread posts thumbnail indexes from 0 again, which match the freshly
                // cleared fulllist.
                new LoadThread().start();

            }

        }
    };

    public void getPerm() {


        // When not yet granted, the answer arrives in onRequestPermissionsResult, which starts the
        // scan; when already granted the scan starts here.
        if (ContextCompat.checkSelfPermission(Objects.requireNonNull(getActivity()), Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION);
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION);
            }
        } else {
            load = new LoadThread();
            load.start();

        }
    }

    class LoadThread extends Thread {


        @Override
        public void run() {
            super.run();
            //Set the priority of this thread to be "background".
            //This means it will get a smaller time allocation and should not
            //cause the UI to skip.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // The folder is resolved on each run so a new preference is used; a missing folder is
            // created and then scanned as empty.
            File root = getSearchPath();
            if (!root.exists()) {
                root.mkdirs();
            }

            try {
                List<ItemAdd> items = new ArrayList<>();
                // An IOException from the symbolic link check ends the scan before any item is
                // posted.
                List<File> aiFiles = getFile(root);
                sortByPreference(aiFiles);
                for (File f : aiFiles) {
                    long modifiedDate = f.lastModified();
                    long length = f.length();
                    String filePath = f.getAbsolutePath();
                    String filename = f.getName();
                    items.add(new ItemAdd(filename, length, filePath, modifiedDate, null));
                    // A second equal item is posted, so the instance the fragment stores is
                    // separate from the one kept in items for the thumbnail pass.
                    ItemAdd itemAdds = new ItemAdd(filename, length, filePath, modifiedDate, null);
                    //post the item to the consumer so it can be displayed
                    EventBus.getDefault().post(itemAdds);
                }
                // Thumbnails are rendered only after every item is posted, so names appear first
                // and images arrive one by one; index i matches the same file's position in
                // fulllist because both follow the sorted order.
                if (items.size() > 0) {
                    for (int i = 0; i < items.size(); i++) {

                        String path = items.get(i).getFilePath();
                        Result<Bitmap> result = getThumb(path);
                        ItemData itemData = new ItemData(i, result);
                        EventBus.getDefault().post(itemData);

                    }

                } else {
                    // An empty result is posted as the list itself so onScanList can show the
                    // empty-state texts.
                    EventBus.getDefault().post(items);

                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Saved when detaching so onActivityCreated can restore the scroll; top is the first
        // child's offset from the padding edge, 0 when no child is laid out.
        lastFirstVisiblePosition = recyclerLayout.findFirstVisibleItemPosition();
        View startView = mRecyclerView.getChildAt(0);
        top = (startView == null) ? 0 : (startView.getTop() - mRecyclerView.getPaddingTop());

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.activity_fileexplorer, menu);
        searchMenu = menu.findItem(R.id.search);

        // The search item's action view is wired to filtering each time the menu is built.
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenu);

        search(searchView);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.menu_otherapp:
                Intent intentapp = new Intent(Intent.ACTION_VIEW);
                intentapp.setData(Uri.parse("http://vendor-portal.example/?m=1"));
                startActivity(intentapp);

                return true;

            case R.id.setting_app:
                startActivity(new Intent(getActivity(), AiFilePreferences.class));
                return true;
            case R.id.rate_app:

                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" +
                                getActivity().getPackageName()));
                startActivity(i);
                return true;

            case R.id.share_app:
                // Shares the store listing of this package as plain text.
                String link = "https://play.google.com/store/apps/details?id=" +
                        getActivity().getPackageName();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, link);
                intent.setType("text/plain");
                startActivity(intent);

                return true;
            case R.id.policy:
                Intent intentPolicy = new Intent(Intent.ACTION_VIEW);
                intentPolicy.setData(Uri.parse("http://vendor-portal.example/2018/09/ai-file-viewer-privacy-policy.html"));
                startActivity(intentPolicy);

                return true;

            case R.id.purchase_app:
                // Does nothing until product details have loaded.
                startPurchase();


                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The argument picks the cancel behaviour: "menu" only closes the dialog, "back" also finishes
     * the hosting activity; the upgrade button only closes it.
     */
    private void purchasedAppDialog(final String s) {
        new AlertDialog.Builder(Objects.requireNonNull(getActivity()))
                .setTitle(R.string.upgrade_title)
                .setMessage(getString(R.string.upgrade_message))
                .setIcon(android.R.drawable.ic_menu_add)
                .setPositiveButton(getString(R.string.upgrade), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                //set what should happen when negative button is clicked
                if (s.equals("menu")) {
                    dialog.dismiss();
                } else if (s.equals("back")) {
                    dialog.dismiss();
                    getActivity().finish();
                }
            }


        })
                .create()
                .show();
    }

    private void search(final SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // happens on every text change instead.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                if (aiAdapter != null) {
                    // Every keystroke filters the whole fulllist again, so deleting characters
                    // widens the result.
                    mFilteredList = getFilterList(fulllist, newText);
                    Toast.makeText(getActivity(), mFilteredList.size() + "-" + fulllist.size(), Toast.LENGTH_LONG).show();
                    aiAdapter.setList(mFilteredList);
                    aiAdapter.notifyDataSetChanged();

                    if (mFilteredList.size() == 0) {
                        noresultview.setVisibility(View.VISIBLE);
                    } else {
                        noresultview.setVisibility(View.GONE);

                    }

                }
                return false;
            }
        });
    }

    public List<ItemAdd> getFilterList(List<ItemAdd> fullList, String s) {
        // Case-insensitive substring match on the file name: "Logo" matches "my_logo.ai"; since
        // contains("") is true, an empty query returns every item.
        String query = s.toLowerCase();
        int filterSize = fullList.size();
        // Capacity is preset to the full size, the most that can match.
        List<ItemAdd> filteredModeList = new ArrayList<>(filterSize);
        for (int i = 0; i < filterSize; i++) {
            ItemAdd item = fullList.get(i);
            String text = item.getFileName().toLowerCase();
            if (text.contains(query)) {
                filteredModeList.add(item);
            }
        }
        return filteredModeList;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Handle case request permission result.
        if (requestCode == STORAGE_PERMISSION) {

            // Check permission granted and process result.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(), getString(R.string.toaste_permission_granted), Toast.LENGTH_SHORT).show();
                new LoadThread().start();
            } else {
                Toast.makeText(getActivity(), getString(R.string.toaste_permission_deny), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void rateAlert() {
        // Inflated without a parent because the dialog supplies its own container.
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.rate_layout, null, false);
        Button rateus = view.findViewById(R.id.rateus);
        Button cancel = view.findViewById(R.id.cancel_action_but);
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
        builder.setView(view);

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        rateus.setOnClickListener((View listener) -> {
            // Online, the store page opens and isClicked stops all future prompts; offline, the
            // store intent is still started but the count resets to 0, so the prompt returns after
            // five more launches.
            if (isNetworkAvailable()) {
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" +
                                getActivity().getPackageName()));
                startActivity(i);
                alertDialog.dismiss();
                share.edit().putBoolean("isClicked", true).apply();
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()));
                startActivity(intent);
                share.edit().putInt("countOpenTime", 0).apply();
                alertDialog.dismiss();
            }
        });
        cancel.setOnClickListener(v -> {
            // Cancelling resets the count, so the prompt returns after five more launches.
            share.edit().putInt("countOpenTime", 0).apply();
            alertDialog.dismiss();


        });


    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network getActiveNetworkInfo returns null, which counts as offline.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

}
