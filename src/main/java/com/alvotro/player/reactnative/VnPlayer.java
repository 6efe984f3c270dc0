/*
 * MediaPlayer under this package's name, with no added behavior.
 */
package com.alvotro.player.reactnative;

import com.facebook.react.bridge.ReactContext;
import com.alvotro.MediaPlayer;

public class VnPlayer extends MediaPlayer {

    public VnPlayer(final ReactContext context) {
        super(context);
    }

}
