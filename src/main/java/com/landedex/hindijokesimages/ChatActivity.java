package com.landedex.hindijokesimages;

import android.app.Activity;
import android.os.Bundle;

/**
 * The chat screen, opened from the header's change-location area. It shows only its title.
 */
public class ChatActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat);
    }
}
