// Stand-in for React Native's ReactContext: real React Native's signatures, only the members that
// this project calls. JavaScript modules and native modules come from its CatalystInstance.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

public class ReactContext extends ContextWrapper {

    private CatalystInstance mCatalystInstance;

    public ReactContext(Context base) {
        super(base);
    }

    public void initializeWithInstance(CatalystInstance catalystInstance) {
        mCatalystInstance = catalystInstance;
    }

    public CatalystInstance getCatalystInstance() {
        return mCatalystInstance;
    }

    /**
     * Before initializeWithInstance this throws NullPointerException; React Native throws
     * IllegalStateException.
     */
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return mCatalystInstance.getJSModule(jsInterface);
    }

    public NativeModule getNativeModule(String moduleName) {
        return mCatalystInstance.getNativeModule(moduleName);
    }
}
