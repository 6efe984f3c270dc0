// Stand-in for React Native's ReadableMap: real React Native's signatures, only the members that
// this project calls.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {

    String getString(String name);

    int getInt(String name);

    HashMap<String, Object> toHashMap();
}
