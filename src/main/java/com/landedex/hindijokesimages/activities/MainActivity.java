/*
 * Launcher activity that fills the window's content area with a LatestPosts fragment.
 */
package com.landedex.hindijokesimages.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.landedex.hindijokesimages.fragments.LatestPosts;

/**
 * The launcher: shows the latest posts.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start. After recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second LatestPosts.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new LatestPosts())
                    .commit();
        }
    }
}
