/*
 * Checks the start-up path: the launcher intent resolves to MainActivity, whose ReactRootView runs
 * on the application host's instance manager with the module name "synorel". The test also
 * requires that host's packages to include FluidAudioPackage, whose module is a FluidAudioBridge
 * named "FluidAudioBridge". Reflection reaches the non-public members it checks.
 */
package com.synorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.List;

/** The start: the launcher opens MainActivity on the app's ReactNativeHost. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherStartsReactRootViewWithFluidAudioBridge() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.synorel");
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        // The first activity resolved for the launcher intent must be MainActivity.
        assertEquals(MainActivity.class.getName(), found.get(0).activityInfo.name);

        // SoLoader reaches the test run only, not its compilation: it must load no native library.
        Class.forName("com.facebook.soloader.SoLoader").getMethod("setInTestMode").invoke(null);
        // setup() drives the activity through its start-up lifecycle, so the root view exists
        // before it is looked up.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        ReactNativeHost host = app.getReactNativeHost();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The root view is the first child of the content frame.
        ReactRootView view = (ReactRootView) content.getChildAt(0);
        assertSame(host.getReactInstanceManager(), view.getReactInstanceManager());
        // getJSModuleName is not public, hence setAccessible.
        Method moduleName = ReactRootView.class.getDeclaredMethod("getJSModuleName");
        moduleName.setAccessible(true);
        assertEquals("synorel", moduleName.invoke(view));

        // getPackages is protected on ReactNativeHost, so it is called reflectively on
        // MainApplication's host.
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        boolean bridgeFound = false;
        for (ReactPackage reactPackage : (List<ReactPackage>) getPackages.invoke(host)) {
            if (reactPackage instanceof FluidAudioPackage) {
                NativeModule module = reactPackage.createNativeModules(new ReactApplicationContext(app)).get(0);
                // Set for each FluidAudioPackage found, so the last one decides; a fresh context
                // is enough because only the module's type and name are checked.
                bridgeFound = module instanceof FluidAudioBridge && module.getName().equals("FluidAudioBridge");
            }
        }
        assertTrue(bridgeFound);
    }
}
