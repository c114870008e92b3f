/*
 * Robolectric tests for the settings screen, AiFilePreferences hosting PreferenceFrag, and for the
 * site page AppPageActivity shows. They check the version summary, the quality field's upper limit
 * and empty default, and the notice after a sort change. They also check the folder chooser's
 * result becoming the folder summary, and the support mail intent with its toast when no mail app
 * can take it.
 */
package com.qualanex.aifileviewer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Calls the listener directly instead of going through a preference list view; this throws if
     * the preference has no click listener set.
     */
    private static void click(Preference preference) {
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    @Test
    public void settingsCheckQualityAndOpenTheFolderChooserMailAndVersion() {
        AiFilePreferences activity = Robolectric.setupActivity(AiFilePreferences.class);
        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(activity);
        // PreferenceFrag sits in the framework fragment manager, not the support one.
        PreferenceFrag settings = (PreferenceFrag) activity.getFragmentManager().findFragmentById(R.id.prefer_containter_layout);
        assertEquals("Settings", activity.getSupportActionBar().getTitle());
        assertEquals("1.51", settings.findPreference("versionName").getSummary());

        // 80 is accepted without a toast; 95 is refused with a toast and the stored value stays
        // 80.
        settings.quality.setText("80");
        assertEquals(0, ShadowToast.shownToastCount());
        settings.quality.setText("95");
        assertEquals("The quality can be 80 at most", ShadowToast.getTextOfLatestToast());
        assertEquals("80", share.getString("quality", null));
        // Clearing the field stores "50" rather than an empty string.
        settings.quality.setText("");
        assertEquals("50", share.getString("quality", null));
        ((ListPreference) settings.findPreference("sortChoice")).setValue("Name");
        assertEquals("The new order takes effect on the next scan", ShadowToast.getTextOfLatestToast());

        click(settings.aiPath);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PreferenceChooserDialog.class.getName(), chooser.intent.getComponent().getClassName());
        // The chooser's returned folder name becomes the preference's summary.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(PreferenceFrag.EXTRA_PATH_AI, "Designs"));
        assertEquals("Designs", settings.aiPath.getSummary());

        click(settings.emailPref);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@vendor-portal.example", mail.getDataString());
        // From here on Robolectric only starts intents an installed activity can take, so the mail
        // intent finds none and the screen must toast instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        click(settings.emailPref);
        assertEquals("No e-mail app is installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appPageShowsTheVendorSite() {
        AppPageActivity activity = Robolectric.setupActivity(AppPageActivity.class);
        // The fragment's root view is the WebView itself.
        WebView site = (WebView) activity.getFragmentManager().findFragmentById(R.id.framelayoutLinearLayout).getView();
        assertEquals("http://vendor-portal.example/?m=1", shadowOf(site).getLastLoadedUrl());
    }
}
