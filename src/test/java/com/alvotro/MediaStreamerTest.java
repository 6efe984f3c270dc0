/*
 * Checks MediaStreamer's two paths. The live path writes each frame to the target as three floats,
 * an int length and the bytes, with no header; the file path copies a source file to an output,
 * one send at a time, until a send returns nonzero. Misuse and bad arguments must surface as
 * exceptions with fixed messages.
 */
package com.alvotro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class MediaStreamerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final MediaStreamer streamer = new MediaStreamer();

    @Test
    public void liveFramesReachTheStream() throws Exception {
        File stream = new File(folder.getRoot(), "live.stream");
        // The target is a file URI; the 640 by 480 size is not written to the stream, which starts
        // directly with the first frame.
        streamer.initLiveStreamer(stream.toURI().toString(), 640, 480);
        streamer.sendFrameThroughLiveStreamer(new byte[] {1, 2, 3}, 0.04f, 0.03f, 1.5f);
        streamer.sendFrameThroughLiveStreamer(new byte[] {4, 5}, 0.08f, 0.07f, 1.54f);
        // Destroying ends the stream, after which the file holds just the two frames and any
        // further send fails with LiveStreamer not ready.
        streamer.destroyLiveStreamer();

        try (DataInputStream in = new DataInputStream(new FileInputStream(stream))) {
            assertFrame(in, new float[] {0.04f, 0.03f, 1.5f}, new byte[] {1, 2, 3});
            assertFrame(in, new float[] {0.08f, 0.07f, 1.54f}, new byte[] {4, 5});
            // -1 confirms that nothing follows the second frame.
            assertEquals(-1, in.read());
        }
        assertMessage("LiveStreamer not ready", () -> streamer.sendFrameThroughLiveStreamer(new byte[] {1}, 0, 0, 0));
    }

    @Test
    public void aSourceFileStreamsWholeToTheOutput() throws Exception {
        byte[] media = source(12_345);
        File output = new File(folder.getRoot(), "output.mp4");
        // A length of 0 copies the whole source, whereas 7000 in the next test cuts the copy
        // short.
        streamer.initFileStreamer(folder.getRoot() + "/source.mp4", output.getPath(), 0, Map.of(), false, 1000);

        assertEquals(0, streamer.postInitFileStreamer(output.getPath(), false));
        int frames = 0;
        // Each send returns 0 while data remains, and the loop counts those sends; a 12,345-byte
        // source takes three, and the output must match it byte for byte.
        while (streamer.sendFrameThroughFileStreamer((long) frames, (long) frames) == 0) {
            frames++;
        }
        streamer.destroyFileStreamer();
        assertEquals(3, frames);
        assertArrayEquals(media, Files.readAllBytes(output.toPath()));
    }

    @Test
    public void theGivenLengthEndsTheFileStream() throws Exception {
        byte[] media = source(12_345);
        File output = new File(folder.getRoot(), "output.mp4");
        streamer.initFileStreamer(folder.getRoot() + "/source.mp4", output.getPath(), 7000, Map.of(), false, 1000);
        streamer.postInitFileStreamer(output.getPath(), false);
        // Null timestamps are accepted; the loop only waits for a nonzero return.
        while (streamer.sendFrameThroughFileStreamer(null, null) == 0) {
        }
        streamer.destroyFileStreamer();

        // The output stops after exactly the first 7000 source bytes.
        assertArrayEquals(Arrays.copyOf(media, 7000), Files.readAllBytes(output.toPath()));
    }

    @Test
    public void failuresThrowWhereTheJavaCodeChecks() throws Exception {
        // An empty target fails initialization and leaves the live path not ready, so the next
        // send is refused.
        assertMessage("LiveStreamer initialization failed", () -> streamer.initLiveStreamer("", 640, 480));
        assertMessage("LiveStreamer not ready", () -> streamer.sendFrameThroughLiveStreamer(new byte[] {1}, 0, 0, 0));
        // A plain path instead of a file URI also initializes.
        streamer.initLiveStreamer(new File(folder.getRoot(), "live.stream").getPath(), 640, 480);
        // The code returned for an empty frame, -22, is quoted in the message.
        assertMessage("Failed to send video frame through LiveStreamer. Error: -22",
                () -> streamer.sendFrameThroughLiveStreamer(new byte[0], 0, 0, 0));
        streamer.destroyLiveStreamer();

        // postInitFileStreamer before any successful initFileStreamer is refused.
        assertMessage("FileStreamer is not ready", () -> streamer.postInitFileStreamer("out.mp4", false));
        // A missing source fails in initialization itself, before postInit.
        assertMessage("FileStreamer initialization failed", () -> streamer.initFileStreamer(
                folder.getRoot() + "/missing.mp4", "out.mp4", 0, Map.of(), false, 1000));
    }

    private byte[] source(int size) throws Exception {
        byte[] media = new byte[size];
        // Seed 1 gives the same source bytes on every run.
        new Random(1).nextBytes(media);
        Files.write(folder.getRoot().toPath().resolve("source.mp4"), media);
        return media;
    }

    private static void assertFrame(DataInputStream in, float[] times, byte[] frame) throws Exception {
        // Delta 0 demands exact float round trips; DataInputStream reads big-endian floats
        // followed by the int length that precedes the frame bytes.
        assertArrayEquals(times, new float[] {in.readFloat(), in.readFloat(), in.readFloat()}, 0);
        byte[] read = new byte[in.readInt()];
        in.readFully(read);
        assertArrayEquals(frame, read);
    }

    private static void assertMessage(String message, org.junit.function.ThrowingRunnable call) {
        // Any Exception type passes; only the message text is compared.
        assertEquals(message, assertThrows(Exception.class, call).getMessage());
    }
}
