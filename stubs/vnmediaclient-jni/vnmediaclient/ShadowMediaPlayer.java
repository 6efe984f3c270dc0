// Stand-in for the native player of VNMediaClient-jni, the maker's library, which can't be had here:
// a Robolectric shadow of MediaPlayer's native methods. It plays a local image file (a path or a
// file: URI) as a stream of frames at a steady rate, and calls back as the library does, through the
// main looper and never from inside a native call.
package vnmediaclient;

import android.os.Handler;
import android.os.Looper;

import com.alvotro.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URI;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

@Implements(value = MediaPlayer.class, isInAndroidSdk = false)
public class ShadowMediaPlayer extends ShadowView {

    private static final long FRAME_MILLIS = 40;

    // The state codes of MediaPlayer's onStateChanged.
    private static final int PLAY_FROM_SERVER = 1;
    private static final int STOPPED = 3;
    private static final int OPENING = 4;
    private static final int OPENED = 6;

    private static final AtomicLong lastPlayerId = new AtomicLong();

    @RealObject
    private MediaPlayer player;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable nextFrame = this::deliverFrame;
    private long playerId;
    private int width;
    private int height;
    private int[] picture;
    private int[] frameBuffer;
    private long ptsMicros;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected long nativeOpen(String fileName) {
        try {
            BufferedImage image = ImageIO.read(toFile(fileName));
            if (image == null) {
                return 0;
            }
            width = image.getWidth();
            height = image.getHeight();
            picture = image.getRGB(0, 0, width, height, null, 0, width);
        } catch (Exception e) {
            return 0;
        }
        handler.removeCallbacks(nextFrame);
        playerId = lastPlayerId.incrementAndGet();
        frameBuffer = null;
        ptsMicros = 0;
        report(OPENING);
        report(OPENED);
        return playerId;
    }

    @Implementation
    protected void nativePlay(long id) {
        if (id == playerId) {
            report(PLAY_FROM_SERVER);
            handler.removeCallbacks(nextFrame);
            handler.post(nextFrame);
        }
    }

    @Implementation
    protected void nativePause(long id) {
        if (id == playerId) {
            handler.removeCallbacks(nextFrame);
        }
    }

    @Implementation
    protected void nativeJump(long id, int seconds) {
        if (id == playerId) {
            ptsMicros = seconds * 1_000_000L;
        }
    }

    @Implementation
    protected void nativeStop(long id) {
        if (id == playerId) {
            handler.removeCallbacks(nextFrame);
            playerId = 0;
            report(STOPPED);
        }
    }

    private void report(int state) {
        handler.post(() -> player.onStateChanged(state, 0, null));
    }

    private void deliverFrame() {
        if (frameBuffer == null) {
            frameBuffer = player.allocImageBuf(width, height);
        }
        player.lockImageBuffer();
        try {
            System.arraycopy(picture, 0, frameBuffer, 0, picture.length);
        } finally {
            player.unlockImageBuffer();
        }
        long pts = ptsMicros;
        ptsMicros += FRAME_MILLIS * 1000;
        player.onNewVideoFrame((int) (pts / 1_000_000), (int) (pts % 1_000_000));
        handler.postDelayed(nextFrame, FRAME_MILLIS);
    }

    /** A path, or a file: URI. */
    static File toFile(String uri) throws Exception {
        return uri.startsWith("file:") ? new File(new URI(uri)) : new File(uri);
    }
}
