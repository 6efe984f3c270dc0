/*
 * A React Native view that plays a stream through the VNMediaClient-jni library and draws its
 * frames. play opens the source uri and keeps the returned handle in playerId, where 0 means no
 * open player. Native callbacks then drive the view: onStateChanged starts playback once the state
 * is OPENED and reports every state to JS. Each onNewVideoFrame schedules a redraw, and onDraw
 * copies the shared pixel buffer into a bitmap, scales it to fit the canvas and centers it.
 * allocImageBuf, lockImageBuffer, unlockImageBuffer and onDraw share one fair lock around imgBuf
 * and its size.
 */
package com.alvotro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MediaPlayer extends View {
    static {
        // Runs once when the class is initialized; the native methods at the end bind to this
        // library, so if it fails to load, class loading fails.
        System.loadLibrary("VNMediaClient-jni");
    }
    /**
     * Come from the source props; setSource and every onDraw use them as the view's layout bounds.
     */
    private int outputWidth;
    private int outputHeight;
    private String uri;

    /**
     * Handle from nativeOpen; pause, jump and stop check it against 0 before calling native code.
     */
    private long playerId;
    private ReactContext reactContext;
    /**
     * Codes compared against the state argument of onStateChanged; stateToString turns them into
     * the names sent to JS.
     */
    private final int IDLE = 0;
    private final int PLAY_FROM_SERVER = 1;
    private final int PLAY_FROM_BUFFER = 2;
    private final int STOPPED = 3;
    private final int OPENING = 4;
    private final int BUFFERING = 5;
    private final int OPENED = 6;

    public MediaPlayer(ReactContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    /**
     * Only stores the uri for play, which opens it. layout(0, 0, w, h) sizes the view to exactly
     * the given width and height in pixels.
     */
    public void setSource(ReadableMap source) {
        uri = source.getString("uri");
        this.outputWidth = source.getInt("width");
        this.outputHeight = source.getInt("height");
        Log.i("RNVnPlayer", "outputWidth: " + outputWidth + " outputHeight: " + outputHeight);
        layout(0, 0, outputWidth, outputHeight);
    }

    public void setFullscreen(boolean fullscreen) {
        Log.i("RNVnPlayer", "fullscreen: " + fullscreen);
    }

    public void play() {
        // A return value of 0 means the open failed; every other method treats 0 as "no player".
        // A player that is still open is stopped first, so its id is not lost.
        stop();
        playerId = nativeOpen(uri);
        if (playerId != 0) {
        }
    }

    /**
     * Clearing the id after nativeStop makes repeated stop calls, and pause or jump after a stop,
     * do nothing.
     */
    public void stop() {
        if (playerId!=0) {
            nativeStop(playerId);
            playerId = 0;
        }
    }

    public void pause() {
        if (playerId!=0)
            nativePause(playerId);
    }

    /**
     * pos goes to the seconds parameter of nativeJump; nothing happens while no player is open.
     */
    public void jump(int pos) {
        if (playerId!=0)
            nativeJump(playerId, pos);
    }


    /**
     * Chooses how the four-argument resizeImage works out the target size.
     */
    public enum ScaleMode {
        FillStretch,
        FillProportional,
        OriginalSize
    }

    /**
     * Describe imgBuf; they are written together with it under imageMutex.
     */
    private int imageWidth, imageHeight;
    private int[] imgBuf = null;
    /**
     * Fair lock: waiting threads get it in arrival order, so onDraw and the other holders take
     * turns.
     */
    private Lock imageMutex = new ReentrantLock(true);

    /**
     * Replaces the buffer with a new zero-filled array of width*height ints and returns that
     * array, e.g. 640x480 gives 307200 ints. Size and array change under one lock hold, so onDraw
     * never pairs a new size with the old array.
     */
    public int[] allocImageBuf(int imgWidth, int imgHeight) {
        imageMutex.lock();
        imageWidth = imgWidth; imageHeight = imgHeight;
        imgBuf = new int[imgWidth * imgHeight];
        imageMutex.unlock();

        return imgBuf;
    }

    /**
     * Takes the lock that onDraw and allocImageBuf use. The same thread must call
     * unlockImageBuffer to release it, because ReentrantLock.unlock throws
     * IllegalMonitorStateException for a thread that does not hold it.
     */
    public void lockImageBuffer() {
        imageMutex.lock();
    }

    public void unlockImageBuffer() {
        imageMutex.unlock();
    }

    /**
     * An OPENED state triggers nativePlay before the event goes out. Only STOPPED events carry
     * "error", set to strObj or "" when it is null. Codes stateToString does not know are sent as
     * "UNKNOWN".
     */
    public void onStateChanged(int state, int result, String strObj) {
        if (state == OPENED) {
            nativePlay(playerId);
        }
        WritableMap map = Arguments.createMap();
        map.putString("state", stateToString(state));
        if (state == STOPPED) {
            map.putString("error", strObj == null ? "" : strObj);
        }
        sendEvent("onStateChanged", map);
    }

    public void onNewVideoFrame(int second, int millisecond) {
        // postInvalidate can be called from any thread and schedules onDraw on the UI thread.
        postInvalidate();

        WritableMap map = Arguments.createMap();
        map.putInt("width", imageWidth);
        map.putInt("height", imageHeight);
        // Long arithmetic keeps large second values from overflowing int. Example: second=12,
        // millisecond=345000 gives 12000+345, so "12345". Integer division drops the rest, so 999
        // adds 0.
        String pts = String.valueOf(second * 1000L + millisecond / 1000);
        map.putString("pts", pts);

        sendEvent("onNewFrame", map);
    }

    /**
     * Takes height before width. The scale factors are new/old; for example, 200x100 resized to
     * width 400 and height 50 gives factors 2.0 and 0.5. The last createBitmap argument, false,
     * means no filtering.
     */
    private Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing has been drawn into until allocImageBuf runs.
        if (imgBuf == null)
            return;

        if (imageWidth==0 || imageHeight==0) {
            Log.i("RNVnPlayer","invalid image size");
            return;
        }
        // Runs on every draw and resets the view bounds to the source size.
        layout(0, 0, outputWidth, outputHeight);
        if (canvas.getWidth()==0 || canvas.getHeight()==0) {
            Log.i("RNVnPlayer","invalid canvas size");
            return;
        }

        // RGB_565 drops alpha and reduces colour depth; the row stride equals imageWidth, so rows
        // are packed. The lock keeps the copy off a half-written frame or a buffer being replaced.
        imageMutex.lock();
        // This createBitmap overload copies the ints, using offset 0 and stride imageWidth, so the
        // bitmap no longer depends on imgBuf after the unlock.
        Bitmap bmp = Bitmap.createBitmap(
                imgBuf,
                0,
                imageWidth,
                imageWidth,
                imageHeight,
                Bitmap.Config.RGB_565
        );
        imageMutex.unlock();
        if (imgBuf == null) {
            Log.i("RNVnPlayer","NULLLLLLLLLLL");
            return;
        }

        // CENTER scales both axes by the smaller ratio. Example: 640x480 into 1080x1920 uses
        // min(1.6875, 4) = 1.6875, which gives 1080x810.
        Matrix matrix = new Matrix();
        matrix.setRectToRect(
                new RectF(0, 0, bmp.getWidth(), bmp.getHeight()),
                new RectF(0, 0, canvas.getWidth(), canvas.getHeight()),
                Matrix.ScaleToFit.CENTER
        );

        // createBitmap keeps only the size of the mapped rect and drops the matrix translation, so
        // the centering offset is worked out again below. true turns on filtering while scaling.
        Bitmap transformedBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        // Centers the scaled image; in the example above the top is (1920-810)/2 = 555 and the
        // left is 0.
        canvas.drawBitmap(
                transformedBmp,
                (canvas.getWidth() - transformedBmp.getWidth()) / 2,
                (canvas.getHeight() - transformedBmp.getHeight()) / 2,
                null  // paint settings
        );
    }

    /**
     * Uses FillStretch when no mode is given.
     */
    private Bitmap resizeImage(
            Bitmap source,
            int maxWidth,
            int maxHeight
    ) {
        return resizeImage(
                source,
                maxWidth,
                maxHeight,
                ScaleMode.FillStretch
        );
    }

    public void paint(final Canvas canvas, int minWidthAvailable, int minHeightAvailable, int maxWidthAvailable){
        if(imgBuf == null)
            return;
    }

    /**
     * Works out the target size for the mode, then passes it to getResizedBitmap, height first to
     * match that method's order.
     */
    private Bitmap resizeImage(
            Bitmap source,
            int maxWidth,
            int maxHeight,
            ScaleMode scaleMode
    ) {
        // Determine the constraints on the new size and the maximum allowable size.
        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();
        int dstWidth;
        int dstHeight;
        switch(scaleMode) {
            case FillProportional:
                // Example: a 400x200 source in a 300x300 box has factors 0.75 and 1.5; the
                // smaller, 0.75, gives 300x150.
                float scaleFactorWidth = (float)maxWidth / source.getWidth();
                float scaleFactorHeight = (float)maxHeight / source.getHeight();
                float scaleFactor = Math.min(scaleFactorWidth, scaleFactorHeight);
                dstWidth = Math.round(source.getWidth() * scaleFactor);
                dstHeight = Math.round(source.getHeight() * scaleFactor);
                break;
            case FillStretch:
                // Ignores the aspect ratio and fills the box exactly.
                dstWidth = maxWidth;
                dstHeight = maxHeight;
                break;
            default:
                // OriginalSize keeps the source size, so the scale is 1 on both axes.
                dstWidth = srcWidth;
                dstHeight = srcHeight;
                break;
        }

        return getResizedBitmap(source, dstHeight, dstWidth);
    }


    /**
     * Recurses into nested groups and removes leaf views. On an AdapterView it removes that view
     * and returns, which ends only this level's loop; the caller's loop goes on.
     */
    private void removeAllChildViews(ViewGroup v) {
        for (int i = 0; i < v.getChildCount(); i++) {
            View child = v.getChildAt(i);
            if (child instanceof ViewGroup) {
                if (child instanceof AdapterView) {
                    v.removeView(child);
                    return;
                }

                removeAllChildViews((ViewGroup)child);
            } else {
                v.removeView(child);
            }
        }
    }

    /**
     * toString returns the text given to each constant, and those texts match the strings from
     * stateToString.
     */
    public enum States {
        IDLE("IDLE"),
        PLAY_FROM_SERVER("PLAY_FROM_SERVER"),
        PLAY_FROM_BUFFER("PLAY_FROM_BUFFER"),
        STOPPED("STOPPED"),
        OPENING("OPENING"),
        OPENED("OPENED"),
        BUFFERING("BUFFERING");

        private final String mName;

        States(final String text) {
            this.mName = text;
        }

        @Override
        public String toString() {
            return mName;
        }
    }

    /**
     * Maps the int constants above to their names; the States enum is not used for this
     * mapping.
     */
    private String stateToString(int state) {
        switch (state) {
            case IDLE:
                return "IDLE";
            case PLAY_FROM_SERVER:
                return "PLAY_FROM_SERVER";
            case PLAY_FROM_BUFFER:
                return "PLAY_FROM_BUFFER";
            case STOPPED:
                return "STOPPED";
            case OPENING:
                return "OPENING";
            case BUFFERING:
                return "BUFFERING";
            case OPENED:
                return "OPENED";
            default:
                return "UNKNOWN";
        }
    }


    /**
     * The event is addressed by getId(), the view's id, which RCTEventEmitter uses to route it to
     * this component on the JS side.
     */
    private void sendEvent(String eventName, WritableMap params) {
        reactContext
                .getJSModule(RCTEventEmitter.class)
                .receiveEvent(getId(), eventName, params);
    }

    /**
     * Bound to VNMediaClient-jni; every method except nativeOpen takes the handle that nativeOpen
     * returned.
     */
    private native long nativeOpen(String fileName);
    private native void nativePlay(long id);
    private native void nativeStop(long id);
    private native void nativePause(long id);
    private native void nativeResume(long id, int delta);
    private native void nativeJump(long id, int seconds);
}
