/*
 * Hosts two swipeable pages in a ViewPager: AiFileFragment at position 0 and BrowserFile at
 * position 1, with titles from string resources. The FragmentStatePagerAdapter creates each
 * fragment on demand and can destroy off-screen pages, re-creating them later from saved state.
 */
package com.qualanex.aifileviewer;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.gms.ads.AdView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class PagerPdfActivity extends AppCompatActivity {



    private ViewPager mViewPager;
    private String path;
    private PDFView pdfView;
    private PagerTabStrip tab;
    static final String EXTRA_PATH = "com.qualanex.fileaPath";

    SharedPreferences share ;
    static final String PRE_PERM_GRANTED = "perActivity";

    private AdView mAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pager_layout);
        FirebaseCrashlytics.getInstance();
        mViewPager = findViewById(R.id.main_view_pager);

        FragmentManager fm = getSupportFragmentManager();
        share = PreferenceManager.getDefaultSharedPreferences(this);

        // getItem returns a new fragment on each call, and the adapter keeps and restores the
        // instances itself.
        mViewPager.setAdapter(new FragmentStatePagerAdapter(fm) {
            @Override
            public Fragment getItem(int position) {


                // The pager only asks for positions below getCount, so only cases 0 and 1 are
                // reached here; the default branch repeats position 0.
                switch (position){
                    case 0:
                        return new AiFileFragment();
                    case 1:
                        return new BrowserFile();
                    default:
                        return new AiFileFragment();

                }

            }

            @Override
            public CharSequence getPageTitle(int position) {

                switch (position){

                    case 0:

                        return getString(R.string.title_ai_page);
                    case 1:

                        return getString(R.string.title_File_Browser_page);
                    default:

                        return getString(R.string.title_ai_page);
                }
            }

            @Override
            public int getCount() {
                // Must agree with the cases in getItem and getPageTitle; a higher count without
                // new cases makes the extra pages repeat AiFileFragment.
                return 2;
            }
        });


    }


}
