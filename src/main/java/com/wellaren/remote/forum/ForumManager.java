/*
 * Talks to one forum server at a base URL, appending an action name to it for each POST. call adds
 * the module id to every body and, once login has set sessionCookies, sends that cookie pair as
 * well. Replies become either fields of the Forum cached per module or a ServiceResult whose
 * success and message come from the top level of the reply. The session and cookie are single
 * fields shared by all modules.
 */
package com.wellaren.remote.forum;

import com.wellaren.context.ProfileDisplayModes.DisplayMode;
import com.wellaren.data.ProfileRow;
import com.wellaren.data.forum.Forum;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.data.forum.UserProfile;
import com.wellaren.remote.JsonClient;
import com.wellaren.util.ErrorLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Client of the forum server. It keeps the forum modules and one session; once login succeeds,
 * every request carries the session cookie. Every call blocks: run it in a BackgroundTask.
 */
public final class ForumManager {
    /**
     * Set by a successful login to the string in the reply's data.
     */
    public String session;
    /**
     * Only the name=value part of the login reply's Set-Cookie header; null until login succeeds,
     * then sent with every call.
     */
    public String sessionCookies;

    private final String url;
    private final Map<Long, Forum> forums = new HashMap<Long, Forum>();

    public ForumManager(String url) {
        this.url = url;
    }

    public synchronized Forum getForum(long moduleId) {
        // Lazily creates and caches one Forum per module id, so all callers share one instance;
        // for example, two calls with 5 return the same object.
        Forum forum = forums.get(moduleId);
        if (forum == null) {
            forum = new Forum(moduleId);
            forums.put(moduleId, forum);
        }
        return forum;
    }

    public boolean isLoggedIn() {
        return session != null;
    }

    public void loadConfig(long moduleId) throws IOException, JSONException {
        // With no data object in the reply, the forum keeps the config it already had.
        JSONObject data = call(moduleId, "config", new JSONObject()).optJSONObject("data");
        if (data != null) {
            Forum.Config config = new Forum.Config();
            // optString with a null fallback leaves absent flags null, and the Forum checks treat
            // null as off.
            config.allowRegistration = data.optString("allowRegistration", null);
            config.allowGuestPeople = data.optString("allowGuestPeople", null);
            config.allowGuestSearch = data.optString("allowGuestSearch", null);
            config.allowMessages = data.optString("allowMessages", null);
            config.allowConversations = data.optString("allowConversations", null);
            config.restricted = data.optString("restricted", null);
            getForum(moduleId).config = config;
        }
    }

    public ServiceResult<String> login(String userName, String password) throws IOException, JSONException {
        // Login posts straight through JsonClient, with no cookie and no module id, unlike call.
        JsonClient.Response response = JsonClient.post(url + "login",
                new JSONObject().put("name", userName).put("password", password), null);
        ServiceResult<String> result = result(response.json);
        if (result.success) {
            // On success the reply's data must be a string, or getString throws.
            session = response.json.getString("data");
            // Keeps the text before the first semicolon and drops the cookie attributes; for
            // example, "sid=abc; Path=/" gives "sid=abc".
            sessionCookies = response.setCookie.split(";")[0];
            result.data = session;
        }
        return result;
    }

    /** Loads the signed-in user of the session; with no session the forum has no user. */
    public void loadUser(long moduleId) throws IOException, JSONException {
        // Without a data object, the user is set to null, which clears any earlier sign-in.
        JSONObject data = call(moduleId, "user", new JSONObject()).optJSONObject("data");
        Forum.User user = null;
        if (data != null) {
            user = new Forum.User();
            // userName and userId must be present, or JSONException is thrown before the forum is
            // changed.
            user.userName = data.getString("userName");
            user.userId = data.getString("userId");
            user.avatarUrl = data.optString("avatarUrl", null);
        }
        getForum(moduleId).user = user;
    }

    /** Drops what was loaded of the forum and loads its config again; false when that fails. */
    public boolean reloadForum(long moduleId) {
        Forum forum = getForum(moduleId);
        // Clearing first means a failed load leaves config null, and the return value shows that.
        forum.config = null;
        forum.details = null;
        forum.user = null;
        try {
            loadConfig(moduleId);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return forum.config != null;
    }

    public void loadForumDetails(long moduleId) throws IOException, JSONException {
        getForum(moduleId).details = call(moduleId, "details", new JSONObject()).optJSONObject("data");
    }

    public ServiceResult<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException {
        JSONObject json = call(moduleId, "statistics", new JSONObject());
        // success and message come from the reply; data is filled separately and may be present
        // even when success is false.
        ServiceResult<ForumStatistics> result = result(json);
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            result.data = new ForumStatistics();
            // Each figure is an Integer, so an absent key gives null rather than 0.
            result.data.totalThreads = integer(data, "totalThreads");
            result.data.totalPosts = integer(data, "totalPosts");
            result.data.totalMembers = integer(data, "totalMembers");
            result.data.activeMembers = integer(data, "activeMembers");
            result.data.totalOnline = integer(data, "totalOnline");
            result.data.guestOnline = integer(data, "guestOnline");
        }
        return result;
    }

    /** The profile of the user with that name or id; with neither, of the signed-in user. */
    public ServiceResult<UserProfile> getUserProfile(long moduleId, String userName, String userId)
            throws IOException, JSONException, ParseException {
        // JSONObject.put with a null value removes the key, so a null name or id is simply not
        // sent.
        JSONObject json = call(moduleId, "profile", new JSONObject().put("userName", userName).put("userId", userId));
        ServiceResult<UserProfile> result = result(json);
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            UserProfile profile = new UserProfile();
            profile.displayName = data.optString("displayName", null);
            profile.avatarUrl = data.optString("avatarUrl", null);
            // has is checked first, so a missing flag gives null rather than false.
            profile.online = data.has("online") ? data.getBoolean("online") : null;
            profile.lastActivity = date(data, "lastActivity");
            profile.registerDate = date(data, "registerDate");
            profile.postCount = integer(data, "postCount");
            profile.followingCount = integer(data, "followingCount");
            profile.followerCount = integer(data, "followerCount");
            JSONArray fields = data.optJSONArray("customFields");
            if (fields != null) {
                profile.customFields = new ArrayList<ProfileRow>();
                // Each entry must be an object; a missing label or value becomes an empty string
                // through optString.
                for (int i = 0; i < fields.length(); i++) {
                    ProfileRow row = new ProfileRow();
                    row.label = fields.getJSONObject(i).optString("label");
                    row.value = fields.getJSONObject(i).optString("value");
                    profile.customFields.add(row);
                }
            }
            result.data = profile;
        }
        return result;
    }

    /** Titles of the topics that the user (as in getUserProfile) started or replied to. */
    public ServiceResult<List<String>> getUserTopics(long moduleId, String userName, String userId, DisplayMode mode)
            throws IOException, JSONException {
        JSONObject json = call(moduleId, "topics",
                new JSONObject().put("userName", userName).put("userId", userId).put("mode", mode.name()));
        ServiceResult<List<String>> result = result(json);
        JSONArray data = json.optJSONArray("data");
        if (data != null) {
            result.data = new ArrayList<String>();
            for (int i = 0; i < data.length(); i++) {
                result.data.add(data.getString(i));
            }
        }
        return result;
    }

    private JSONObject call(long moduleId, String action, JSONObject body) throws IOException, JSONException {
        // Adds module to the caller's own body object and sends the stored cookie, which is null
        // before login.
        return JsonClient.post(url + action, body.put("module", moduleId), sessionCookies).json;
    }

    private static <T> ServiceResult<T> result(JSONObject json) {
        ServiceResult<T> result = new ServiceResult<T>();
        // optBoolean defaults to false, so a reply without success counts as a failure.
        result.success = json.optBoolean("success");
        result.message = json.optString("message", null);
        return result;
    }

    private static Integer integer(JSONObject json, String name) throws JSONException {
        // getInt also accepts a numeric string or a double and truncates it; for example, 3.9
        // becomes 3.
        return json.has(name) ? json.getInt(name) : null;
    }

    private static Date date(JSONObject json, String name) throws JSONException, ParseException {
        if (!json.has(name)) {
            return null;
        }
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. The
        // text must end in a literal Z with no fractional seconds or offset, or parse throws
        // ParseException.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        // The pattern matches the trailing Z only as text, so the zone is set here to read the
        // time as UTC.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(json.getString(name));
    }
}
