// Stand-in for React Native's NativeModule: real React Native's signature.
package com.facebook.react.bridge;

public interface NativeModule {

    String getName();
}
