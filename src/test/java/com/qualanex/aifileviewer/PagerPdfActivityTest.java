/*
 * Checks that PagerPdfActivity starts with a two-page ViewPager titled "AI files" and "File
 * browser", backed in that order by an AiFileFragment and a BrowserFile fragment.
 */
package com.qualanex.aifileviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagerPdfActivityTest {

    @Test
    public void startShowsTheTwoPagesWithTheirTitles() {
        PagerPdfActivity activity = Robolectric.setupActivity(PagerPdfActivity.class);
        ViewPager pager = activity.findViewById(R.id.main_view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("AI files", pager.getAdapter().getPageTitle(0));
        assertEquals("File browser", pager.getAdapter().getPageTitle(1));
        // The fragment manager's list is in the order the fragments were added, which these checks
        // take to be page order.
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof AiFileFragment);
        assertTrue(activity.getSupportFragmentManager().getFragments().get(1) instanceof BrowserFile);
    }
}
