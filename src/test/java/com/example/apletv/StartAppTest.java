/*
 * Asks the package manager for the launch intent, as a home screen would, and loads the class it
 * names by reflection. It then starts that class with the same intent, so the test follows
 * whatever activity the manifest marks as launcher rather than naming one. Finally it checks that
 * the started activity is HomeActivity with a visible window and prints the labels of its two main
 * buttons.
 */
package com.example.apletv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.brabevio.apletv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app the way a launcher does: the manifest's launcher intent, then its activity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void launcherIntentStartsTheStartScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass fails with a ClassCastException if the launcher component is not an Activity,
        // before Robolectric tries to build it.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);

        // The launch intent is handed to the activity, so its getIntent sees the launcher's action
        // and category.
        Activity started = Robolectric.buildActivity(launcher, launch).setup().get();

        assertEquals(HomeActivity.class, started.getClass());
        assertTrue(started.getWindow().getDecorView().isShown());
        String buttons = ((Button) started.findViewById(R.id.start_downloading_btn)).getText() + " | "
                + ((Button) started.findViewById(R.id.video_library_button)).getText();
        System.out.println("Started " + launcher.getSimpleName() + " from the launcher intent; it shows: " + buttons);
    }
}
