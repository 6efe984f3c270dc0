// Stand-in for React Native's JavaScriptModule: the interface of a JavaScript module that Java calls.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
