/*
 * Drives MediaClient against a server at localhost:8443 and checks the result each request
 * delivers. Every request goes through finish(), which adds an observer before the result exists,
 * idles the Robolectric main looper so the response can arrive, and expects exactly one result;
 * value() also requires success. addCamera creates the objects whose ids the media, event and
 * announcement calls then use.
 */
package com.alvotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MediaClientTest {

    /**
     * The port is passed as a short; 8443 fits below Short.MAX_VALUE of 32767. Host, port and flag
     * return unchanged from getServerInfo() in browseTheServer.
     */
    private final MediaClient client = new MediaClient("localhost", (short) 8443, true, 5000);

    @Test
    public void loginSignsInAUserOfTheServer() {
        Map<String, Object> session = value(client.login("operator", "secret"));

        // userId comes back as a number but roleId as a string, so each expected value has the
        // matching type; Integer 2 would not equal "2".
        assertEquals(2, session.get("userId"));
        assertEquals("2", session.get("roleId"));
    }

    @Test
    public void browseTheServer() {
        String gate = addCamera("Gate", "Entrance");
        String lobby = addCamera("Lobby", "Entrance");
        // Raises one event of type 7 on the gate; the getEvents checks below depend on it.
        value(client.submitAction(7, "alarm on", "1", gate));

        assertEquals("Administrator", value(client.getRoles()).get("1"));
        // Sets group cameras by the set field, listing ids in creation order and joined by commas,
        // so Gate comes before Lobby.
        assertEquals(Map.of("Entrance", gate + "," + lobby), value(client.getSets("camera")));
        assertEquals("Lobby", value(client.getObjects("camera")).get(lobby).get("name"));
        // A type with no objects yields an empty map rather than an error.
        assertEquals(Set.of(), value(client.getObjects("microphone")).keySet());
        // GEO comes back as lat and lon joined by a comma, taken from the settings that addCamera
        // sends.
        assertEquals(Map.of(gate, "24.7,46.6"), value(client.getGEO(new String[] {gate})));
        // The second argument selects the action type given to submitAction: 7 finds this event, 8
        // finds none, and "fire" with an empty second argument matches nothing.
        assertEquals(1, value(client.getEvents("alarm", "7")).size());
        assertEquals(0, value(client.getEvents("alarm", "8")).size());
        assertEquals(0, value(client.getEvents("fire", "")).size());
        Map<String, String> info = value(client.getServerInfo());
        assertEquals("localhost 8443 true", info.get("address") + " " + info.get("port") + " " + info.get("secure"));
    }

    @Test
    public void mediaOfAnObject() throws Exception {
        String gate = addCamera("Gate", "Entrance");

        // Host and port come from the constructor, followed by snaptime, length, utc, user,
        // authKey and transport in argument order; with this client the scheme is https.
        assertEquals("https://localhost:8443/media/" + gate + "?snaptime=now&length=60&utc=1700000000&user=operator"
                + "&authKey=k1&transport=2",
                value(client.getMediaURL(gate, "now", 60, 1700000000L, "operator", "k1", 2)));
        BufferedImage thumbnail = ImageIO.read(new ByteArrayInputStream(value(client.getSnapshot(gate, 0, 0, true))));
        BufferedImage snapshot = ImageIO.read(new ByteArrayInputStream(value(client.getSnapshot(gate, 0, 0, false))));
        // Both calls return encoded image bytes that ImageIO can decode; with the flag true, the
        // image must be narrower than the full snapshot but not empty.
        assertTrue(thumbnail.getWidth() > 0 && thumbnail.getWidth() < snapshot.getWidth());
    }

    @Test
    public void actOnTheSystem() {
        String gate = addCamera("Gate", "Entrance");

        // The cast unboxes the Integer result so that assertEquals(long, long) is chosen instead
        // of an ambiguous overload; 0 means the command was accepted.
        assertEquals(0, (int) value(client.performPTZCommand(gate, "left", "2")));
        assertEquals(0, (int) value(client.submitAction(3, "open barrier", "2", gate)));
        // The first event of type 3 is taken to be the one just submitted; its fields echo the
        // type, the params text and the target object.
        Entity event = value(client.getEvents("", "3")).values().iterator().next();
        assertEquals("3 open barrier " + gate, event.get("type") + " " + event.get("params") + " " + event.get("objectId"));
    }

    @Test
    public void announcements() {
        value(client.submitAction(7, "alarm on", "1", addCamera("Gate", "Entrance")));
        // Events are keyed by event id; the first key of an unfiltered query is used as the
        // alarm's id.
        int eventId = value(client.getEvents("", "")).keySet().iterator().next();

        List<Map<String, String>> users = value(client.getAnnounceRoleUserList());
        assertEquals("Operator", users.get(1).get("role"));
        // Both announcements send a JSON body naming the event: the first targets role 2, the
        // second user id 1.
        value(client.announceEventToRole("{\"eventId\": \"" + eventId + "\", \"roleId\": \"2\"}"));
        value(client.announceEventToUsers("{\"eventId\": \"" + eventId + "\", \"userIds\": [\"1\"]}"));
        assertEquals(Set.of(eventId), value(client.getAnnouncements(3)).keySet());
        // Reads the first inner entry for the event, which starts unread and reads "true" once
        // markAnnounceEventAsRead has run.
        Map<String, String> announcement = value(client.getAnnouncements(1)).get(eventId).values().iterator().next();
        assertEquals("false", announcement.get("read"));
        value(client.markAnnounceEventAsRead(String.valueOf(eventId)));
        announcement = value(client.getAnnouncements(1)).get(eventId).values().iterator().next();
        assertEquals("true", announcement.get("read"));
    }

    @Test
    public void anObserverAddedAfterTheRequestFinishedGetsTheResultOnce() {
        AsynchResult<Map<String, String>> request = client.getRoles();
        value(request);

        List<Result<Map<String, String>>> results = new ArrayList<>();
        // The result is already set, so AsynchResult.addObserver calls update at once; idling the
        // looper afterwards must not deliver it a second time.
        request.addObserver(results::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertEquals("Operator", results.get(0).getValue().get("2"));
    }

    @Test
    public void theServerRefusesEmptyLoginsAndUnknownIds() {
        // An empty user or password gives 400, an unknown user 401, and any request naming id 9,
        // which the server does not know, gives 404.
        assertEquals(400, finish(client.login("", "secret")).getErrorCode());
        assertEquals(400, finish(client.login("operator", "")).getErrorCode());
        assertEquals(401, finish(client.login("nobody", "secret")).getErrorCode());
        assertEquals(404, finish(client.getMediaURL("9", "now", 0, 0, "u", "k", 0)).getErrorCode());
        assertEquals(404, finish(client.getSnapshot("9", 0, 0, false)).getErrorCode());
        assertEquals(404, finish(client.performPTZCommand("9", "left", "1")).getErrorCode());
        assertEquals(404, finish(client.getGEO(new String[] {"9"})).getErrorCode());
        assertEquals(404, finish(client.submitAction(1, "", "1", "9")).getErrorCode());
        assertEquals(404, finish(client.announceEventToUsers("{\"eventId\": \"9\", \"userIds\": [\"1\"]}")).getErrorCode());
        assertEquals(404, finish(client.markAnnounceEventAsRead("9")).getErrorCode());
        // Settings that are not JSON are refused, and a failed Result carries a null value.
        Result<String> refused = finish(client.addObject("camera", "not settings"));
        assertFalse(refused.isSuccess());
        assertEquals(null, refused.getValue());
    }

    private String addCamera(String name, String set) {
        // Settings go as a JSON object, and the result value is the id the server assigns, which
        // the other calls take.
        return value(client.addObject("camera", "{\"name\": \"" + name + "\", \"set\": \"" + set
                + "\", \"lat\": \"24.7\", \"lon\": \"46.6\"}"));
    }

    /** Reads the result through an observer added before the request finished. */
    private static <T> Result<T> finish(AsynchResult<T> request) {
        List<Result<T>> results = new ArrayList<>();
        request.addObserver(results::add);
        // Requires that the result is not delivered inside the call, so every request tested here
        // must complete only once the looper runs.
        assertTrue("finished inside the call", results.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        return results.get(0);
    }

    private static <T> T value(AsynchResult<T> request) {
        Result<T> result = finish(request);
        // The error message becomes the failure text, so a refused request reports why.
        assertTrue(result.getErrorMessage(), result.isSuccess());
        return result.getValue();
    }
}
