/*
 * Wraps a native streamer that runs in live mode or file mode. Live mode takes raw frame bytes
 * with float timestamps. File mode is built from a url, output file name, length, headers, an
 * image-encoder flag and a kbps value. Both modes share the single id field, so one instance holds
 * one handle at a time, and 0 means none. An init method must succeed before a send or post-init
 * call; otherwise those calls throw. Destroy releases the handle and resets id to 0.
 */
package com.alvotro;

import android.util.Log;

import java.util.Map;

public class MediaStreamer {
    /**
     * Native handle shared by both modes.
     */
    private long id = 0;

    static {
        System.loadLibrary("VNMediaClient-jni");
    }

    public void initLiveStreamer(String uri, int width, int height) throws Exception {
        // A native exception is only logged and leaves the id at 0, which reports the failure.
        try {
            id = nativeLiveStreamerInit(uri, width, height);
        } catch (Exception e) {
            Log.e("--", String.valueOf(e.getMessage()));
            id = 0;
        }
        if (id == 0) {
            throw new Exception("LiveStreamer initialization failed");
        }
    }

    public void destroyLiveStreamer() {
        if (id != 0) {
            nativeLiveStreamerDestroy(id);
            id = 0;
        }
    }

    public void sendFrameThroughLiveStreamer(byte[] imageData, float pts, float dts, float ts) throws Exception {
        if (id == 0) {
            throw new Exception("LiveStreamer not ready");
        }
        // Any nonzero native result becomes an exception whose message includes that code.
        int result = nativeLiveStreamerSendVideo(id, imageData, pts, dts, ts);
        if (result != 0) {
            throw new Exception("Failed to send video frame through LiveStreamer. Error: " + result);
        }
    }

    public void initFileStreamer(
            String url,
            String outputFileName,
            long length,
            Map<String, String> headers,
            boolean addImageEncoder,
            long compressionKbps
    ) throws Exception {
        // Same pattern as the live init: a native exception is logged, and a 0 id is turned into a
        // thrown Exception.
        try {
            id = nativeFileStreamerInit(
                    url,
                    outputFileName,
                    length,
                    headers,
                    addImageEncoder,
                    compressionKbps
            );
        } catch (Exception e) {
            Log.e("--", String.valueOf(e.getMessage()));
            id = 0;
        }
        if (id == 0) {
            throw new Exception("FileStreamer initialization failed");
        }
    }

    public void destroyFileStreamer() {
        if (id != 0) {
            nativeFileStreamerDestroy(id);
            id = 0;
        }
    }

    /**
     * Returns the native result as it is, unlike the live send, which throws on a nonzero result.
     */
    public int postInitFileStreamer(String outputFileName, boolean addImageEncoder) throws Exception {
        if (id == 0) {
            throw new Exception("FileStreamer is not ready");
        }
        return nativeFileStreamerPostInit(id, outputFileName, addImageEncoder);
    }

    public int sendFrameThroughFileStreamer(Long pts, Long dts) throws Exception {
        if (id == 0) {
            throw new Exception("FileStreamer is not ready");
        }
        // pts and dts are passed to native code as boxed Long objects, not primitives.
        return nativeFileStreamerSendVideo(id, pts, dts);
    }

    private native long nativeLiveStreamerInit(String uri, int width, int height);
    private native void nativeLiveStreamerDestroy(long streamerId);
    private native int nativeLiveStreamerSendVideo(long streamerId, byte[] imageData, float pts, float dts, float ts);

    private native long nativeFileStreamerInit(
            String url,
            String outputFileName,
            long length,
            Map<String, String> headers,
            boolean addImageEncoder,
            long compressionKbps
    );
    private native void nativeFileStreamerDestroy(long streamerId);
    private native int nativeFileStreamerPostInit(long streamerId, String outputFileName, boolean addImageEncoder);
    private native int nativeFileStreamerSendVideo(long streamerId, Long pts, Long dts);
}
