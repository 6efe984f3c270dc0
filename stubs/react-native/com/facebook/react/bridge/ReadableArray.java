// Stand-in for React Native's ReadableArray: real React Native's signature.
package com.facebook.react.bridge;

public interface ReadableArray {

    int getInt(int index);
}
