/*
 * Activity that hosts Robolectric tests needing an AppCompat-themed context.
 */
package com.bralavan.usefulthings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/** Test host: an app's activity with an AppCompat theme, as the library's callers have. */
public class TestActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate, which reads it while AppCompat sets up the
        // window.
        setTheme(R.style.Theme_AppCompat_Light_DarkActionBar);
        super.onCreate(savedInstanceState);
    }
}
