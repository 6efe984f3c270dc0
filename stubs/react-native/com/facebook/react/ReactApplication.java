// Stand-in for React Native's ReactApplication: real React Native's signature.
package com.facebook.react;

public interface ReactApplication {

    ReactNativeHost getReactNativeHost();
}
