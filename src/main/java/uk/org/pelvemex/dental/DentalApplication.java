/*
 * Starts the Flurry analytics agent when the application process is created, which happens before
 * any activity's onCreate runs.
 */
package uk.org.pelvemex.dental;

import android.app.Application;

import com.flurry.android.FlurryAgent;

public class DentalApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
    }
    
}
