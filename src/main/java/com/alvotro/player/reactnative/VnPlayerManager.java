/*
 * Exposes VnPlayer views to JavaScript. React Native creates one view per element through
 * createViewInstance, hands the source and fullscreen props to the setters, forwards commands by
 * name, and learns here which direct events the view sends back.
 */
package com.alvotro.player.reactnative;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class VnPlayerManager extends SimpleViewManager<VnPlayer> {

  @Override
  public String getName() {
    // JavaScript finds the view by this name, as requireNativeComponent("VnPlayer").
    return "VnPlayer";
  }

  @Override
  protected VnPlayer createViewInstance(ThemedReactContext reactContext) {
    return new VnPlayer(reactContext);
  }

  @ReactProp(name = "source")
  public void setSource(VnPlayer view, ReadableMap source) {
    view.setSource(source);
  }

  @ReactProp(name = "fullscreen")
  public void setFullscreen(VnPlayer view, boolean fullscreen) {
    view.setFullscreen(fullscreen);
  }

  @Override
  public void receiveCommand(VnPlayer view, String commandId, ReadableArray args) {
    // Commands are matched by their string name, and an unknown name does nothing. Only jump reads
    // args, taking one integer, so it needs a non-empty array; the others accept null, as the
    // tests pass.
    switch (commandId) {
      case "play":
        view.play();
        break;
      case "pause":
        view.pause();
        break;
      case "stop":
        view.stop();
        break;
      case "jump":
        view.jump(args.getInt(0));
        break;
    }
  }

  @Override
  public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
    // Each event maps to itself as registrationName, so JavaScript receives them through the
    // onStateChanged and onNewFrame props; VnPlayerTest checks that these two keys are exactly the
    // set.
    return Map.<String, Object>of(
        "onStateChanged", Map.of("registrationName", "onStateChanged"),
        "onNewFrame", Map.of("registrationName", "onNewFrame"));
  }
}
