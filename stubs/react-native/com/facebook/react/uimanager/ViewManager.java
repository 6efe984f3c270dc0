// Stand-in for React Native's ViewManager: real React Native's signatures for the members that this
// project overrides. createView and updateProperties are what React Native does when JavaScript
// renders a view: the view gets its React tag as its id, and each prop goes to the method whose
// @ReactProp names it.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.Method;
import java.util.Map;

public abstract class ViewManager<T extends View> {

    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public T createView(int reactTag, ThemedReactContext reactContext) {
        T view = createViewInstance(reactContext);
        view.setId(reactTag);
        return view;
    }

    /**
     * Values reach setters as stored; React Native converts them and turns null into the prop's
     * default.
     */
    public void updateProperties(T viewToUpdate, ReadableMap props) {
        Map<String, Object> values = props.toHashMap();
        for (Method method : getClass().getMethods()) {
            ReactProp prop = method.getAnnotation(ReactProp.class);
            if (prop != null && values.containsKey(prop.name())) {
                try {
                    method.invoke(this, viewToUpdate, values.get(prop.name()));
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    public void receiveCommand(T root, String commandId, ReadableArray args) {
    }

    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return null;
    }
}
