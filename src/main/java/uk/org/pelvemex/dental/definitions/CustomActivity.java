/*
 * Sets both action bar home flags in onCreate for every activity that extends it.
 */
package uk.org.pelvemex.dental.definitions;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base activity: its action bar's home button is enabled, so it can open the navigation drawer.
 */
public class CustomActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActionBar returns null when the theme has no action bar, so subclasses need a theme
        // that provides one.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
    }
}
