// Stand-in for React Native's ReactInstanceManager: it creates the React context with the native
// modules and view managers of the app's packages. No JavaScript engine runs here.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {

    private final ReactApplicationContext mCurrentReactContext;
    private final List<ViewManager> mViewManagers = new ArrayList<>();

    public ReactInstanceManager(Application application, List<ReactPackage> packages) {
        // The context is built here at once, unlike React Native, where it is created in the
        // background and getCurrentReactContext() returns null until that finishes.
        mCurrentReactContext = new ReactApplicationContext(application);
        CatalystInstance catalystInstance = new CatalystInstance();
        mCurrentReactContext.initializeWithInstance(catalystInstance);
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(mCurrentReactContext)) {
                catalystInstance.registerNativeModule(module);
            }
            mViewManagers.addAll(reactPackage.createViewManagers(mCurrentReactContext));
        }
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public ViewManager createViewManager(String viewManagerName) {
        for (ViewManager viewManager : mViewManagers) {
            if (viewManager.getName().equals(viewManagerName)) {
                return viewManager;
            }
        }
        return null;
    }
}
