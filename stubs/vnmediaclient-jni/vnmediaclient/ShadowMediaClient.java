// Stand-in for the native client of VNMediaClient-jni, the maker's library, and for the media server
// it talks to; neither can be had here. A Robolectric shadow of MediaClient's native methods: a plain
// server in memory that answers from a small seed of roles and users and from what the client added.
// Each request returns an AsynchResult that finishes through the main looper, after the call has
// returned, as a network reply would.
package vnmediaclient;

import android.os.Handler;
import android.os.Looper;

import com.alvotro.AsynchResult;
import com.alvotro.Entity;
import com.alvotro.MediaClient;
import com.alvotro.Result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

@Implements(value = MediaClient.class, isInAndroidSdk = false)
public class ShadowMediaClient {

    public static final int BAD_REQUEST = 400;
    public static final int UNAUTHORIZED = 401;
    public static final int NOT_FOUND = 404;

    /** The server's seed: roles as {id, name}, users as {id, login, role id}. */
    private static final String[][] ROLES = {{"1", "Administrator"}, {"2", "Operator"}};
    private static final String[][] USERS = {{"1", "admin", "1"}, {"2", "operator", "2"}, {"3", "guard", "2"}};

    private static final AtomicLong lastHandle = new AtomicLong();

    private String address;
    private short port;
    private boolean secure;
    private long timeout;
    private int lastId;
    private final Map<String, Map<String, String>> objects = new LinkedHashMap<>();
    private final Map<Integer, Map<String, String>> events = new LinkedHashMap<>();
    private final Map<Integer, Map<String, String>> announcements = new LinkedHashMap<>();

    /**
     * Robolectric calls this empty method in place of MediaClient's own static initializer, so
     * none of that initializer runs under this shadow.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /**
     * The handle comes from a counter that all shadows share, so the first client gets 1 and the
     * next gets 2. Every method below ignores the handle it is given and works on this shadow's
     * own fields.
     */
    @Implementation
    protected long nativeInit(String address, short port, boolean security, long timeout) {
        this.address = address;
        this.port = port;
        this.secure = security;
        this.timeout = timeout;
        return lastHandle.incrementAndGet();
    }

    @Implementation
    protected AsynchResult<Map<String, Object>> nativeLogin(long nativeHandle, String login, String password) {
        if (isEmpty(login) || isEmpty(password)) {
            return refuse(BAD_REQUEST, "Login and password are required");
        }
        for (String[] user : USERS) {
            if (user[1].equals(login)) {
                Map<String, Object> session = new HashMap<>();
                session.put("userId", Integer.parseInt(user[0]));
                session.put("login", login);
                session.put("roleId", user[2]);
                return reply(session);
            }
        }
        return refuse(UNAUTHORIZED, "Unknown user " + login);
    }

    @Implementation
    protected AsynchResult<Map<String, String>> nativeGetRoles(long nativeHandle) {
        Map<String, String> roles = new LinkedHashMap<>();
        for (String[] role : ROLES) {
            roles.put(role[0], role[1]);
        }
        return reply(roles);
    }

    /** Each set that objects of the sign name in their settings, with the ids of its objects. */
    @Implementation
    protected AsynchResult<Map<String, String>> nativeGetSets(long nativeHandle, String entitySign) {
        Map<String, String> sets = new LinkedHashMap<>();
        for (Map<String, String> object : objects.values()) {
            String set = object.get("set");
            if (object.get("sign").equals(entitySign) && set != null) {
                sets.merge(set, object.get("id"), (ids, id) -> ids + "," + id);
            }
        }
        return reply(sets);
    }

    @Implementation
    protected AsynchResult<Map<String, Entity>> nativeGetObjects(long nativeHandle, String entitySign) {
        Map<String, Entity> found = new LinkedHashMap<>();
        for (Map<String, String> object : objects.values()) {
            if (object.get("sign").equals(entitySign)) {
                found.put(object.get("id"), new Entity(object));
            }
        }
        return reply(found);
    }

    /** Events whose type is one of the comma-separated types and that hold the filter in a field. */
    @Implementation
    protected AsynchResult<Map<Integer, Entity>> nativeGetEvents(long nativeHandle, String filter, String types) {
        Map<Integer, Entity> found = new LinkedHashMap<>();
        for (Map.Entry<Integer, Map<String, String>> event : events.entrySet()) {
            Map<String, String> fields = event.getValue();
            boolean typeMatches = isEmpty(types) || ("," + types + ",").contains("," + fields.get("type") + ",");
            boolean filterMatches = isEmpty(filter)
                    || fields.values().stream().anyMatch(value -> value != null && value.contains(filter));
            if (typeMatches && filterMatches) {
                found.put(event.getKey(), new Entity(fields));
            }
        }
        return reply(found);
    }

    @Implementation
    protected AsynchResult<String> nativeGetMediaURL(long nativeHandle, String id, String snaptime, long length,
            long utc, String user, String authKey, int trasport) {
        if (!objects.containsKey(id)) {
            return refuse(NOT_FOUND, "Unknown object " + id);
        }
        return reply((secure ? "https://" : "http://") + address + ":" + Short.toUnsignedInt(port) + "/media/" + id
                + "?snaptime=" + snaptime + "&length=" + length + "&utc=" + utc + "&user=" + user
                + "&authKey=" + authKey + "&transport=" + trasport);
    }

    /** A plain grey PNG placeholder, smaller for a thumbnail. */
    @Implementation
    protected AsynchResult<byte[]> nativeGetSnapshot(long nativeHandle, String id, long utc, int ptzId,
            boolean thumbnail) {
        if (!objects.containsKey(id)) {
            return refuse(NOT_FOUND, "Unknown object " + id);
        }
        BufferedImage image = thumbnail ? new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB)
                : new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.GRAY);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            return refuse(BAD_REQUEST, e.getMessage());
        }
        return reply(png.toByteArray());
    }

    /** The settings are a JSON object whose fields the new object keeps (name, set, lat, lon, ...). */
    @Implementation
    protected AsynchResult<String> nativeAddObject(long nativeHandle, String entitySign, String settings) {
        Map<String, String> object = new LinkedHashMap<>();
        try {
            JSONObject json = new JSONObject(settings);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                object.put(key, json.getString(key));
            }
        } catch (JSONException e) {
            return refuse(BAD_REQUEST, "Invalid settings: " + e.getMessage());
        }
        if (isEmpty(entitySign)) {
            return refuse(BAD_REQUEST, "An entity sign is required");
        }
        String id = String.valueOf(++lastId);
        object.put("id", id);
        object.put("sign", entitySign);
        objects.put(id, object);
        return reply(id);
    }

    @Implementation
    protected AsynchResult<Integer> nativePerformPTZCommand(long nativeHandle, String cameraId, String command,
            String userId) {
        if (!objects.containsKey(cameraId)) {
            return refuse(NOT_FOUND, "Unknown camera " + cameraId);
        }
        return reply(0);
    }

    /** Each device's "lat,lon" from its settings. */
    @Implementation
    protected AsynchResult<Map<String, String>> nativeGetGEO(long nativeHandle, String[] devices) {
        Map<String, String> geo = new LinkedHashMap<>();
        for (String id : devices) {
            Map<String, String> device = objects.get(id);
            if (device == null) {
                return refuse(NOT_FOUND, "Unknown device " + id);
            }
            geo.put(id, device.get("lat") + "," + device.get("lon"));
        }
        return reply(geo);
    }

    /** The user's announcements, by event id, then announcement id. */
    @Implementation
    protected AsynchResult<Map<Integer, Map<Integer, Map<String, String>>>> nativeGetAnnouncements(
            long nativeHandle, int userId) {
        Map<Integer, Map<Integer, Map<String, String>>> found = new LinkedHashMap<>();
        for (Map.Entry<Integer, Map<String, String>> announcement : announcements.entrySet()) {
            Map<String, String> fields = announcement.getValue();
            if (fields.get("userId").equals(String.valueOf(userId))) {
                found.computeIfAbsent(Integer.valueOf(fields.get("eventId")), eventId -> new LinkedHashMap<>())
                        .put(announcement.getKey(), new HashMap<>(fields));
            }
        }
        return reply(found);
    }

    @Implementation
    protected AsynchResult<ArrayList<Map<String, String>>> nativeGetAnnounceRoleUserList(long nativeHandle) {
        ArrayList<Map<String, String>> users = new ArrayList<>();
        for (String[] user : USERS) {
            Map<String, String> fields = new HashMap<>();
            fields.put("id", user[0]);
            fields.put("login", user[1]);
            fields.put("roleId", user[2]);
            fields.put("role", roleName(user[2]));
            users.add(fields);
        }
        return reply(users);
    }

    @Implementation
    protected AsynchResult<Integer> nativeMarkAnnounceEventAsRead(long nativeHandle, String eventId) {
        int marked = 0;
        for (Map<String, String> announcement : announcements.values()) {
            if (announcement.get("eventId").equals(eventId)) {
                announcement.put("read", "true");
                marked++;
            }
        }
        return marked == 0 ? refuse(NOT_FOUND, "No announcement of event " + eventId) : reply(0);
    }

    /** updates: {"eventId": "...", "roleId": "..."}; every user of the role is told. */
    @Implementation
    protected AsynchResult<Integer> nativeAnnounceEventToRole(long nativeHandle, String updates) {
        try {
            JSONObject json = new JSONObject(updates);
            String roleId = json.getString("roleId");
            if (roleName(roleId) == null) {
                return refuse(NOT_FOUND, "Unknown role " + roleId);
            }
            List<String> userIds = new ArrayList<>();
            for (String[] user : USERS) {
                if (user[2].equals(roleId)) {
                    userIds.add(user[0]);
                }
            }
            return announce(json.getString("eventId"), userIds);
        } catch (JSONException e) {
            return refuse(BAD_REQUEST, "Invalid updates: " + e.getMessage());
        }
    }

    /** updates: {"eventId": "...", "userIds": ["...", ...]}. */
    @Implementation
    protected AsynchResult<Integer> nativeAnnounceEventToUsers(long nativeHandle, String updates) {
        try {
            JSONObject json = new JSONObject(updates);
            JSONArray ids = json.getJSONArray("userIds");
            List<String> userIds = new ArrayList<>();
            for (int i = 0; i < ids.length(); i++) {
                userIds.add(ids.getString(i));
            }
            return announce(json.getString("eventId"), userIds);
        } catch (JSONException e) {
            return refuse(BAD_REQUEST, "Invalid updates: " + e.getMessage());
        }
    }

    /** Records an event of type command on the object; getEvents finds it. */
    @Implementation
    protected AsynchResult<Integer> nativeSubmitAction(long nativeHandle, int command, String commandParams,
            String sourceId, String objectId) {
        if (!objects.containsKey(objectId)) {
            return refuse(NOT_FOUND, "Unknown object " + objectId);
        }
        int id = ++lastId;
        Map<String, String> event = new LinkedHashMap<>();
        event.put("id", String.valueOf(id));
        event.put("type", String.valueOf(command));
        event.put("params", commandParams);
        event.put("sourceId", sourceId);
        event.put("objectId", objectId);
        events.put(id, event);
        return reply(0);
    }

    @Implementation
    protected AsynchResult<Map<String, String>> nativeGetServerInfo(long nativeHandle) {
        Map<String, String> info = new LinkedHashMap<>();
        info.put("address", address);
        info.put("port", String.valueOf(Short.toUnsignedInt(port)));
        info.put("secure", String.valueOf(secure));
        info.put("timeout", String.valueOf(timeout));
        return reply(info);
    }

    private AsynchResult<Integer> announce(String eventId, List<String> userIds) {
        if (events.values().stream().noneMatch(event -> event.get("id").equals(eventId))) {
            return refuse(NOT_FOUND, "Unknown event " + eventId);
        }
        for (String userId : userIds) {
            Map<String, String> announcement = new HashMap<>();
            announcement.put("eventId", eventId);
            announcement.put("userId", userId);
            announcement.put("read", "false");
            announcements.put(++lastId, announcement);
        }
        return reply(0);
    }

    private static String roleName(String roleId) {
        for (String[] role : ROLES) {
            if (role[0].equals(roleId)) {
                return role[1];
            }
        }
        return null;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static <T> AsynchResult<T> reply(T value) {
        return finish(new Result<>(value));
    }

    private static <T> AsynchResult<T> refuse(int errorCode, String errorMessage) {
        return finish(new Result<>(errorCode, errorMessage));
    }

    private static <T> AsynchResult<T> finish(Result<T> result) {
        AsynchResult<T> asynchResult = new AsynchResult<>();
        new Handler(Looper.getMainLooper()).post(() -> asynchResult.setResult(result));
        return asynchResult;
    }
}
