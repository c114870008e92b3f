/*
 * Shows the settings from R.xml.ai_prefer and reacts to changes in them. While the fragment is
 * started, prefListener corrects the quality value and shows toasts for sort and search-folder
 * changes. The search-folder entry opens PreferenceChooserDialog and shows the returned folder
 * name as its summary. The email entry opens a mail app addressed to its summary, and the version
 * entry displays the package's version name.
 */
package com.qualanex.aifileviewer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class PreferenceFrag extends PreferenceFragment{

    SharedPreferences share;
    EditTextPreference quality ;
    Preference  emailPref,aiPath;


    static final String EXTRA_PATH_AI = "com.qualanex.aipath";
    /**
     * Request code for the folder chooser, matched in onActivityResult.
     */
    static final int REQUEST_PATH_AI =4;

    /**
     * A write through share.edit() inside this listener fires it again: "80" re-enters with key
     * "quality" and stops because 80 is not above 80, and "50" parses and stops the same way.
     */
    SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

            if(key.equals("quality")){

                // Values above 80 are written back as "80", and text that is not a whole number
                // as the default, "50".
                try {
                    // Empty or null text also throws NumberFormatException, so it becomes "50" as
                    // well.
                    if (Integer.parseInt(quality.getText()) > 80){
                        Toast.makeText(getActivity(),getString(R.string.toaste_quality),Toast.LENGTH_SHORT).show();
                        share.edit().putString("quality", "80").apply();
                    }
                } catch (NumberFormatException e) {
                    share.edit().putString("quality", "50").apply();
                }

            }
            else  if(key.equals("sortChoice"))
            {
               Toast.makeText(getActivity(),getString(R.string.toaste_effected_will_take),Toast.LENGTH_SHORT).show();
            }
            else if(key.equals(AiFileFragment.PRE_SEARCH_PATH)){

                Toast.makeText(getActivity(),getString(R.string.toaste_restart_app_for_search_folder),Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.ai_prefer);
        share = PreferenceManager.getDefaultSharedPreferences(getActivity());
        quality = (EditTextPreference) findPreference("quality");
        emailPref = findPreference("emailLink");
        aiPath = findPreference(AiFileFragment.PRE_SEARCH_PATH);

        Preference version = findPreference("versionName");

        try {
            String versionName = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;
            // If the package lookup fails, the summary stays as the resource defines it.
            version.setSummary(versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }



        // Empty when no search folder has been stored yet.
        aiPath.setSummary(share.getString(AiFileFragment.PRE_SEARCH_PATH,""));

        aiPath.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                final Intent i = new Intent(getActivity(), PreferenceChooserDialog.class);
                i.putExtra("pdf", "ai");
                startActivityForResult(i,REQUEST_PATH_AI);
                return true;
            }
        });


        emailPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // The summary text becomes the mail address.
                Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + emailPref.getSummary())); // only email apps should handle this
                String subject = "Ai File Viewer ";
                i.putExtra(Intent.EXTRA_SUBJECT, subject);

                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(),getString(R.string.toaste_no_email_app),Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so changes made while the fragment is stopped get
        // no correction or toast.
        share.registerOnSharedPreferenceChangeListener(prefListener);

    }

    @Override
    public void onStop() {
        super.onStop();
        share.unregisterOnSharedPreferenceChangeListener(prefListener);


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without an Intent, such as leaving the chooser with back, leaves the summary
        // unchanged.
        if (data != null){
        String aiFolderPath =  data.getStringExtra(EXTRA_PATH_AI);
        switch (requestCode) {
            case REQUEST_PATH_AI:
                // Only the summary is set here; the chooser itself has already written the
                // AiFileFragment.PRE_SEARCH_PATH preference.
                if (Activity.RESULT_OK == resultCode) {
                    aiPath.setSummary(aiFolderPath);
                }
                break;
        }
        }
    }
}
