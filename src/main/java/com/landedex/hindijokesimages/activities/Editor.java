package com.landedex.hindijokesimages.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.landedex.hindijokesimages.R;

/**
 * Shows the "content" extra of a post in an editable text field.
 */
public class Editor extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor);
        EditText editText = findViewById(R.id.editor_text);
        editText.setText(getIntent().getStringExtra("content"));
    }
}
