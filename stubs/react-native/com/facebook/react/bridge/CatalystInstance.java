// Stand-in for React Native's CatalystInstance, the bridge between Java and JavaScript. No
// JavaScript runs here, so this is the JavaScript side as well: the native modules are registered
// here, and events sent through RCTEventEmitter are kept in arrival order for a caller standing in
// for JavaScript.
package com.facebook.react.bridge;

import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CatalystInstance implements RCTEventEmitter {

    /** One event as JavaScript receives it. */
    public static final class Event {
        public final int targetTag;
        public final String eventName;
        public final WritableMap params;

        Event(int targetTag, String eventName, WritableMap params) {
            this.targetTag = targetTag;
            this.eventName = eventName;
            this.params = params;
        }
    }

    private final Map<String, NativeModule> mNativeModules = new LinkedHashMap<>();
    private final List<Event> mEvents = new ArrayList<>();

    public void registerNativeModule(NativeModule module) {
        mNativeModules.put(module.getName(), module);
    }

    public NativeModule getNativeModule(String moduleName) {
        return mNativeModules.get(moduleName);
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        // Other interfaces throw ClassCastException here; React Native returns a JavaScript proxy.
        return jsInterface.cast(this);
    }

    @Override
    public synchronized void receiveEvent(int targetTag, String eventName, WritableMap event) {
        mEvents.add(new Event(targetTag, eventName, event));
    }

    public synchronized List<Event> getEvents() {
        return new ArrayList<>(mEvents);
    }
}
