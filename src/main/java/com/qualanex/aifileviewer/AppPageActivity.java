/*
 * Hosts an AppSitePage fragment in the frame layout's container when the activity is created.
 */
package com.qualanex.aifileviewer;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class AppPageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.framelayout);
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.framelayoutLinearLayout);
        // When the activity is recreated, the restored fragment is reused, so a new one is added
        // only when the container is empty.
        if(fragment == null){
            fragment = new AppSitePage();
            fragmentManager.beginTransaction().add(R.id.framelayoutLinearLayout, fragment).commit();
        }
    }
}
