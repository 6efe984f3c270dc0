/*
 * Renders a VnPlayer through the app's own React setup and checks what it draws and which events
 * reach JavaScript. renderVnPlayer launches MainActivity, fetches the manager by name and creates
 * a view with tag 7. render() sets props as React Native would, commands go through
 * receiveCommand, and idle() advances the main looper's clock so that playback runs. events()
 * turns each event received by the CatalystInstance into a short line for comparison.
 */
package com.alvotro.player.reactnative;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.sybelix.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VnPlayerTest {

    /**
     * Every event must target this tag, which events() asserts.
     */
    private static final int TAG = 7;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private VnPlayerManager manager;
    private VnPlayer view;
    private CatalystInstance javaScript;

    @Before
    public void renderVnPlayer() {
        // setup() runs the activity through onCreate, so its root view and instance manager exist
        // afterwards.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactRootView rootView = (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ReactInstanceManager instanceManager = rootView.getReactInstanceManager();
        ReactApplicationContext reactContext = (ReactApplicationContext) instanceManager.getCurrentReactContext();
        // The manager comes from the app's registered packages, so the lookup exercises the same
        // registration the app uses.
        manager = (VnPlayerManager) instanceManager.createViewManager("VnPlayer");
        view = manager.createView(TAG, new ThemedReactContext(reactContext, activity));
        javaScript = reactContext.getCatalystInstance();
    }

    @Test
    public void playDrawsEachFrameAndReportsItToJavaScript() throws Exception {
        File picture = folder.newFile("camera.png");
        BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 4; x++) {
                // Left half red and right half blue; drawn over 40 by 30, each source pixel covers
                // 10 by 10, so x=5 lands in red and x=35 in blue.
                image.setRGB(x, y, x < 2 ? 0xFF0000 : 0x0000FF);
            }
        }
        ImageIO.write(image, "png", picture);

        render(picture.toURI().toString());
        manager.receiveCommand(view, "play", null);
        // play alone sends nothing; events appear only once the looper runs.
        assertEquals(List.of(), events());
        // 100 ms of looper time yields frames at pts 0, 40 and 80, one every 40 ms, reported as
        // text.
        idle(100);

        assertEquals(Arrays.asList("onStateChanged OPENING", "onStateChanged OPENED",
                "onStateChanged PLAY_FROM_SERVER", "onNewFrame 4x3 0", "onNewFrame 4x3 40", "onNewFrame 4x3 80"),
                events());
        Bitmap screen = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        assertEquals(Color.RED, screen.getPixel(5, 15));
        assertEquals(Color.BLUE, screen.getPixel(35, 15));
        assertEquals(Set.of("onStateChanged", "onNewFrame"), manager.getExportedCustomDirectEventTypeConstants().keySet());
    }

    @Test
    public void pauseJumpAndStopControlPlayback() throws Exception {
        File picture = folder.newFile("camera.png");
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", picture);
        render(picture.getPath());
        manager.receiveCommand(view, "play", null);
        // Zero looper time still lets the first play open and emit the frame at pts 0. The second
        // play restarts: STOPPED with an empty error, then OPENING again.
        idle(0);
        manager.receiveCommand(view, "play", null);
        idle(0);

        // After jump 12, the next frame reports pts 12000, so the argument is in seconds while pts
        // counts milliseconds.
        manager.receiveCommand(view, "jump", JavaOnlyArray.of(12));
        idle(40);
        manager.receiveCommand(view, "pause", null);
        // While paused, 200 ms pass without a frame.
        idle(200);
        manager.receiveCommand(view, "stop", null);
        // A second stop sends no further STOPPED event.
        manager.receiveCommand(view, "stop", null);
        idle(200);

        List<String> events = events();
        // subList(3, ...) skips the OPENING, OPENED and PLAY_FROM_SERVER of the first play.
        assertEquals(Arrays.asList("onNewFrame 2x2 0", "onStateChanged STOPPED error=", "onStateChanged OPENING",
                "onStateChanged OPENED", "onStateChanged PLAY_FROM_SERVER", "onNewFrame 2x2 0", "onNewFrame 2x2 12000",
                "onStateChanged STOPPED error="),
                events.subList(3, events.size()));
    }

    @Test
    public void drawWaitsForTheFrameBeingWritten() throws Exception {
        // The source need not exist here; only the image buffer is drawn.
        render("camera.png");
        // The returned array is the 2 by 1 buffer the view draws from.
        int[] frame = view.allocImageBuf(2, 1);
        view.lockImageBuffer();
        frame[0] = Color.RED;
        Bitmap screen = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // With the buffer locked, draw() must wait. join(300) returns with drawing still blocked,
        // then the second pixel is written and unlocked; a blue right side proves draw read the
        // buffer only after the unlock.
        Thread drawing = new Thread(() -> view.draw(new Canvas(screen)));
        drawing.start();
        drawing.join(300);
        frame[1] = Color.BLUE;
        view.unlockImageBuffer();
        drawing.join();

        assertEquals(Color.BLUE, screen.getPixel(35, 15));
    }

    @Test
    public void aSourceThatDoesNotExistPlaysNothing() {
        // A missing file produces no events at all, neither OPENING nor a STOPPED carrying an
        // error.
        render(new File(folder.getRoot(), "missing.png").getPath());
        manager.receiveCommand(view, "play", null);
        idle(200);
        manager.receiveCommand(view, "stop", null);
        idle(200);

        assertEquals(List.of(), events());
    }

    private void render(String uri) {
        WritableMap source = Arguments.createMap();
        source.putString("uri", uri);
        source.putInt("width", 40);
        source.putInt("height", 30);
        WritableMap props = Arguments.createMap();
        props.putMap("source", source);
        props.putBoolean("fullscreen", true);
        // updateProperties routes the keys to the @ReactProp setters named source and fullscreen.
        manager.updateProperties(view, props);
    }

    private void idle(long millis) {
        // idleFor advances the looper's clock and runs everything due by then, so timed frames
        // come without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The events that reached JavaScript, for this view, in order. */
    private List<String> events() {
        List<String> events = new ArrayList<>();
        // getEvents returns a copy in arrival order, a snapshot taken at this call.
        for (CatalystInstance.Event event : javaScript.getEvents()) {
            assertEquals(TAG, event.targetTag);
            // pts is read as a string, so expected lines compare it as text, such as 12000.
            String text = event.eventName.equals("onNewFrame")
                    ? event.params.getInt("width") + "x" + event.params.getInt("height") + " " + event.params.getString("pts")
                    : event.params.getString("state");
            // Only STOPPED lines add the error field, empty in every expected line here.
            if ("STOPPED".equals(text)) {
                text += " error=" + event.params.getString("error");
            }
            events.add(event.eventName + " " + text);
        }
        return events;
    }
}
