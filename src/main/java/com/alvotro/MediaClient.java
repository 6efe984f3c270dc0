package com.alvotro;

import java.util.ArrayList;
import java.util.Map;

/**
 * @class MediaClient Client API for media servers, backed by a native library
 */
public class MediaClient {

	static {

		// Runs once when the class loads, so every native method below has its library bound
		// before any instance exists; if the library is missing, loading the class fails.
		System.loadLibrary("VNMediaClient-jni");
	}


	/**
	 * Creates a new client to communicate with media servers
	 * @param address - address of the server
	 * @param port - listening port of the server
	 * @param secure - whether the server connection is secured
	 * @param connectionTimeout - connection timeout
	 */
	public MediaClient(String address, short port, boolean secure, long connectionTimeout) {

		// The returned handle identifies the native client and is passed back on every call;
		// nothing else in this class sets it.
		nativeHandle = nativeInit(address, port, secure, connectionTimeout);
	}


	/**
	 * Only read from Java and handed to native code, so the compiler sees no other use of it.
	 */
	@SuppressWarnings("unused")
    private long nativeHandle;


    /**
     * Loges in to system using login/password pair
     * @param login - login
     * @param password - password
     * @return login result in AsynchResult format
     */
    public AsynchResult<Map<String, Object>> login(String login, String password) {

	    // Every public method is a thin pass-through: it adds the stored handle as the first
	    // argument and returns the native result unchanged, with no checks on the arguments.
	    return nativeLogin(nativeHandle, login, password);
    }


	/**
	 * Returns list of roles in the system
	 * @return list of roles in the system in AsynchResult format
	 */
	public AsynchResult<Map<String, String>> getRoles() {

		return nativeGetRoles(nativeHandle);
	}


	/**
	 * Returns sets of entities of specified type in AsynchResult format
	 * @param entitySign - entity sign
	 * @return sets of entities of specified type in AsynchResult format
	 */
	public AsynchResult<Map<String, String>> getSets(final String entitySign) {

		return nativeGetSets(nativeHandle, entitySign);
	}

	
	/**
	 * Returns list of objects of specified type in AsynchResult format
	 * @param entitySign - entity sign (microphone, camera)
	 * @return list of objects in AsynchResult format
	 */
	public AsynchResult<Map<String, Entity>> getObjects(final String entitySign) {

		return nativeGetObjects(nativeHandle, entitySign);
	}


	/**
	 * Returns list of events that match the filter in AsynchResult format
	 * @param filter - filter string
	 * @param types - event types
	 * @return list of matching events in AsynchResult format
	 */
	public AsynchResult<Map<Integer, Entity>> getEvents(final String filter, final String types) {

		return nativeGetEvents(nativeHandle, filter, types);
	}

	
	/**
	 * Returns media URL by entity id and time
	 * @param id - entity's id
	 * @param snaptime - snapshot time
	 * @param length - length
	 * @param utc - date/time in UTC
	 * @param user - name of user. United with authKey is used to track media URL in different requests
	 * @param authKey - authorization key. United with user is used to track media URL in different requests
	 * @param transport - transport code
	 * @return media URL in AsynchResult format
	 */
	public AsynchResult<String> getMediaURL(final String id, final String snaptime, final long length, final long utc, final String user, final String authKey, final int transport) {

		// The user and authKey pair is passed through unchanged so that media URLs can be tracked
		// across separate requests.
		return nativeGetMediaURL(nativeHandle, id, snaptime, length, utc, user, authKey, transport);
	}


	/**
	 * Returns image bytes snapshot by entityId and time pointed
	 * @param id - entity's id
	 * @param utc - date/time of the snapshot in UTC
	 * @param ptzId - ID of the PTZ location
	 * @param thumbnail - whether a thumbnail is requested
	 * @return snapshot image bytes in AsynchResult format
	 */
	public AsynchResult<byte[]> getSnapshot(final String id, final long utc, final int ptzId, final boolean thumbnail) {

		// Returns the raw image bytes wrapped in an asynchronous result; this class does not
		// decode them.
		return nativeGetSnapshot(nativeHandle, id, utc, ptzId, thumbnail);
	}


	/**
	 * Adds object to the system
	 * @param entitySign - sign of the new needed entity
	 * @param settings - string with the new entity settings
	 * @return ID of added object in AsynchResult format
	 */
	public AsynchResult<String> addObject(final String entitySign, final String settings) {

		// The result holds the ID of the new object.
		return nativeAddObject(nativeHandle, entitySign, settings);
	}


	/**
	 * Send PTZ command to camera
	 * @param cameraId - camera ID
	 * @param command - command
	 * @param userId - user ID
	 * @return code of PTZ command
	 */
	public AsynchResult<Integer> performPTZCommand(final String cameraId, final String command, final String userId) {

		// The result holds an integer code from the PTZ command.
		return nativePerformPTZCommand(nativeHandle, cameraId, command, userId);
	}


	/**
	 * Returns GEO-coordinates of devices
	 * @param deviceId - IDs of devices
	 * @return GEO-coordinates of devices
	 */
	public AsynchResult<Map<String, String>> getGEO(final String[] deviceId) {

		// Takes an array of device IDs and passes it to native code as one request.
		return nativeGetGEO(nativeHandle, deviceId);
	}


	/**
	 * Returns announcements for a user
	 * @param userId - ID of current user
	 * @return announcement details in AsynchResult format
	 */
	public AsynchResult<Map<Integer, Map<Integer, Map<String, String>>>> getAnnouncements(final int userId) {

		// The result nests three maps, keyed by integer, then integer, then string.
		return nativeGetAnnouncements(nativeHandle, userId);
	}


	/**
	 * Returns list of users of available roles
	 * @return list of users of available roles in AsynchResult format
	 */
	public AsynchResult<ArrayList<Map<String, String>>> getAnnounceRoleUserList() {

		// The result is a list of string maps, one per user.
		return nativeGetAnnounceRoleUserList(nativeHandle);
	}


	/**
	 * Marks an announced event as read.
	 * @param eventId - event ID
	 * @return status code of operation.
	 */
	public AsynchResult<Integer> markAnnounceEventAsRead(final String eventId) {

		return nativeMarkAnnounceEventAsRead(nativeHandle, eventId);
	}


	/**
	 * Announces an event to roles.
	 * @param updates - updates string
	 * @return status code of operation.
	 */
	public AsynchResult<Integer> announceEventToRole(final String updates) {

		return nativeAnnounceEventToRole(nativeHandle, updates);
	}


	/**
	 * Announces an event to users.
	 * @param updates - updates string
	 * @return status code of operation.
	 */
	public AsynchResult<Integer> announceEventToUsers(final String updates) {

		return nativeAnnounceEventToUsers(nativeHandle, updates);
	}


	/**
	 * Submits an action
	 * @param command - command code
	 * @param commandParams - command parameters
	 * @param sourceId - source ID
	 * @param objectId - object ID
	 * @return status code of operation
	 */
	public AsynchResult<Integer> submitAction(final int command, final String commandParams, final String sourceId, final String objectId) {

		// The command is an integer code; its parameters are passed as one string.
		return nativeSubmitAction(nativeHandle, command, commandParams, sourceId, objectId);
	}


	/**
	 * Returns server information
	 * @return server information in AsynchResult format
	 */
	public AsynchResult<Map<String, String>> getServerInfo() {

		return nativeGetServerInfo(nativeHandle);
	}


	/**
	 * Releases the native client and its server connection; the client is not to be used after this
	 */
	public void destroy() {

		nativeDestroy(nativeHandle);
	}


    /**
     * The port is a Java short, which is signed, so values from 32768 to 65535 must be passed as
     * their negative two's complement (65535 is passed as -1).
     */
    private native long nativeInit(final String address, final short port, final boolean security, final long timeout);

    /**
     * Called by destroy, which releases the native client.
     */
    private native long nativeDestroy(final long nativeHandle);	

    private native AsynchResult<Map<String, Object>> nativeLogin(final long nativeHandle, final String login, final String password);

	private native AsynchResult<Map<String, String>> nativeGetRoles(final long nativeHandle);

	private native AsynchResult<Map<String, String>> nativeGetSets(final long nativeHandle, final String entitySign);

    private native AsynchResult<Map<String, Entity>> nativeGetObjects(final long nativeHandle, final String entitySign);

	private native AsynchResult<Map<Integer, Entity>> nativeGetEvents(final long nativeHandle, final String filter, final String types);

	/**
	 * The parameter order must match the native implementation exactly; it is the same order as in
	 * getMediaURL.
	 */
	private native AsynchResult<String> nativeGetMediaURL(final long nativeHandle, final String id, final String snaptime, final long length, final long utc, final String user, final String authKey, final int transport);

	private native AsynchResult<byte[]> nativeGetSnapshot(final long nativeHandle, final String id, final long utc, final int ptzId, final boolean thumbnail);

	private native AsynchResult<String> nativeAddObject(final long nativeHandle, final String entitySign, final String settings);

	private native AsynchResult<Integer> nativePerformPTZCommand(final long nativeHandle, final String cameraId, final String command, final String userId);

	private native AsynchResult<Map<String, String>> nativeGetGEO(final long nativeHandle, final String[] devices);

	private native AsynchResult<Map<Integer, Map<Integer, Map<String, String>>>> nativeGetAnnouncements(final long nativeHandle, final int userId);

	private native AsynchResult<ArrayList<Map<String, String>>> nativeGetAnnounceRoleUserList(final long nativeHandle);

	private native AsynchResult<Integer> nativeMarkAnnounceEventAsRead(final long nativeHandle, final String eventId);

	private native AsynchResult<Integer> nativeAnnounceEventToRole(final long nativeHandle, final String updates);

	private native AsynchResult<Integer> nativeAnnounceEventToUsers(final long nativeHandle, final String updates);

	private native AsynchResult<Integer> nativeSubmitAction(final long nativeHandle, final int command, final String commandParams, final String sourceId, final String objectId);

	private native AsynchResult<Map<String, String>> nativeGetServerInfo(final long nativeHandle);

}
