/*
 * Launches MainActivity under Robolectric and checks that the app's wiring holds: the application
 * is MainApplication, the package id is com.sybelix, the root view runs the Sybelix component, and
 * RNVnPlayerPackage registered both its module and its view manager as VnPlayer.
 */
package com.sybelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchShowsSybelixWithTheVnPlayerPackage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(activity.getApplication() instanceof MainApplication);
        assertEquals("com.sybelix", activity.getPackageName());
        // The root view is the first child of the activity's content frame, where setContentView
        // places it.
        ReactRootView rootView = (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Sybelix", rootView.getJSModuleName());
        ReactInstanceManager instanceManager = rootView.getReactInstanceManager();
        // Modules are looked up by their getName(), so the module and the view manager share the
        // name VnPlayer.
        assertEquals("VnPlayer", instanceManager.getCurrentReactContext().getNativeModule("VnPlayer").getName());
        assertEquals("VnPlayer", instanceManager.createViewManager("VnPlayer").getName());
    }
}
