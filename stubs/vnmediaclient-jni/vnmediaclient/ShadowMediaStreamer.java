// Stand-in for the native streamers of VNMediaClient-jni, the maker's library, which can't be had
// here: a Robolectric shadow of MediaStreamer's native methods, doing the work on local files. The
// live streamer writes each frame with its times to the file that the uri names; the file streamer
// copies its source, a frame's worth at a time, into the output file.
package vnmediaclient;

import com.alvotro.MediaStreamer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

@Implements(value = MediaStreamer.class, isInAndroidSdk = false)
public class ShadowMediaStreamer {

    public static final int INVALID_ARGUMENT = -22;
    public static final int IO_ERROR = -5;
    public static final int END_OF_STREAM = 1;
    /** Bytes of a frame when no compression is given: 1000 kbps at 25 frames a second. */
    private static final int DEFAULT_FRAME_BYTES = 5000;

    private static final AtomicLong lastStreamerId = new AtomicLong();

    private long streamerId;
    private DataOutputStream liveOutput;
    private InputStream source;
    private OutputStream output;
    private long bytesLeft;
    private byte[] frame;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected long nativeLiveStreamerInit(String uri, int width, int height) {
        if (uri == null || uri.isEmpty() || width <= 0 || height <= 0) {
            return 0;
        }
        try {
            liveOutput = new DataOutputStream(new FileOutputStream(ShadowMediaPlayer.toFile(uri)));
        } catch (Exception e) {
            return 0;
        }
        return streamerId = lastStreamerId.incrementAndGet();
    }

    /** Each frame goes out as pts, dts and ts, the frame's length, then its bytes. */
    @Implementation
    protected int nativeLiveStreamerSendVideo(long streamerId, byte[] imageData, float pts, float dts, float ts) {
        if (streamerId != this.streamerId || liveOutput == null || imageData == null || imageData.length == 0) {
            return INVALID_ARGUMENT;
        }
        try {
            liveOutput.writeFloat(pts);
            liveOutput.writeFloat(dts);
            liveOutput.writeFloat(ts);
            liveOutput.writeInt(imageData.length);
            liveOutput.write(imageData);
            liveOutput.flush();
            return 0;
        } catch (IOException e) {
            return IO_ERROR;
        }
    }

    @Implementation
    protected void nativeLiveStreamerDestroy(long streamerId) {
        close(liveOutput);
        liveOutput = null;
    }

    /**
     * length is the most bytes to take from the source (0 takes it all); compressionKbps sets a
     * frame's worth at 25 frames a second.
     */
    @Implementation
    protected long nativeFileStreamerInit(String url, String outputFileName, long length, Map<String, String> headers,
            boolean addImageEncoder, long compressionKbps) {
        try {
            source = new FileInputStream(ShadowMediaPlayer.toFile(url));
        } catch (Exception e) {
            return 0;
        }
        bytesLeft = length > 0 ? length : Long.MAX_VALUE;
        frame = new byte[compressionKbps > 0 ? (int) (compressionKbps * 1000 / 8 / 25) : DEFAULT_FRAME_BYTES];
        return streamerId = lastStreamerId.incrementAndGet();
    }

    @Implementation
    protected int nativeFileStreamerPostInit(long streamerId, String outputFileName, boolean addImageEncoder) {
        if (streamerId != this.streamerId || source == null) {
            return INVALID_ARGUMENT;
        }
        try {
            output = new FileOutputStream(ShadowMediaPlayer.toFile(outputFileName));
            return 0;
        } catch (Exception e) {
            return IO_ERROR;
        }
    }

    @Implementation
    protected int nativeFileStreamerSendVideo(long streamerId, Long pts, Long dts) {
        if (streamerId != this.streamerId || output == null) {
            return INVALID_ARGUMENT;
        }
        try {
            int read = bytesLeft == 0 ? -1 : source.read(frame, 0, (int) Math.min(frame.length, bytesLeft));
            if (read < 0) {
                return END_OF_STREAM;
            }
            output.write(frame, 0, read);
            bytesLeft -= read;
            return 0;
        } catch (IOException e) {
            return IO_ERROR;
        }
    }

    @Implementation
    protected void nativeFileStreamerDestroy(long streamerId) {
        close(source);
        close(output);
        source = null;
        output = null;
    }

    private static void close(java.io.Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }
}
