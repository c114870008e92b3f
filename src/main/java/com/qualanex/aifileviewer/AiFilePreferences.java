/*
 * Hosts the settings screen by placing a PreferenceFrag into the layout's container when the
 * activity is created.
 */
package com.qualanex.aifileviewer;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class AiFilePreferences extends AppCompatActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prefer_fragment_layout);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.title_setting);
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.prefer_containter_layout);
        // A fragment restored after recreation is already in the container, so a new one is added
        // only when none is found.
        if(fragment == null){
            fragment = new PreferenceFrag();
            fragmentManager.beginTransaction().add(R.id.prefer_containter_layout, fragment).commit();
        }
    }
}
