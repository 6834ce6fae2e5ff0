/*
 * Stand-in for the forum server and the login service behind the app, which can't be had here: a
 * small HTTP server on the JDK's com.sun.net.httpserver, serving the data in forum-data.json.
 * It checks passwords, keeps sessions by cookie, counts statistics from its data and answers the
 * login service's Google requests. Every answer is JSON; forum answers carry success, message and
 * data.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ForumServer {
    public static final int DEFAULT_PORT = 8765;

    /** The forum's data; changes show in the next answer. */
    public final JSONObject data;
    private final HttpServer server;
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    public ForumServer(int port) throws IOException, JSONException {
        data = new JSONObject(read(ForumServer.class.getResourceAsStream("forum-data.json")));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/forum/", exchange -> answer(exchange, () -> forum(exchange)));
        server.createContext("/login", exchange -> answer(exchange, () -> login(body(exchange))));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized JSONObject forum(HttpExchange exchange) throws IOException, JSONException {
        JSONObject request = body(exchange);
        String action = exchange.getRequestURI().getPath().substring("/forum/".length());
        JSONObject user = user(sessions.get(cookie(exchange)), null);
        JSONObject forum = data.getJSONObject("forum");
        switch (action) {
            case "config":
                JSONObject config = new JSONObject(forum.toString());
                config.remove("name");
                config.remove("description");
                return ok(config);
            case "details":
                return ok(new JSONObject().put("name", forum.get("name")).put("description", forum.get("description")));
            case "login":
                JSONObject account = user(request.optString("name", null), null);
                if (account == null || !account.getString("password").equals(request.optString("password"))) {
                    return failure("Wrong user name or password");
                }
                String session = UUID.randomUUID().toString();
                sessions.put(session, account.getString("name"));
                exchange.getResponseHeaders().add("Set-Cookie", "SESSION=" + session + "; Path=/");
                return ok(session);
            case "user":
                if (user == null) {
                    return failure("Not signed in");
                }
                return ok(new JSONObject().put("userName", user.get("name")).put("userId", user.get("id"))
                        .put("avatarUrl", user.opt("avatarUrl")));
            case "statistics":
                if ("1".equals(forum.optString("restricted")) && user == null) {
                    return failure("Sign in to see the statistics");
                }
                return ok(statistics());
            case "profile":
            case "topics":
                JSONObject target = user;
                if (request.has("userName") || request.has("userId")) {
                    target = user(request.optString("userName", null), request.optString("userId", null));
                }
                if (target == null) {
                    return failure("User not found");
                }
                return action.equals("profile") ? ok(profile(target))
                        : ok(topics(target.getString("name"), "StartedBy".equals(request.optString("mode"))));
            default:
                return failure("Unknown action " + action);
        }
    }

    private JSONObject login(JSONObject request) throws JSONException {
        String status;
        if (!"GOOGLE".equals(request.optString("provider"))) {
            status = "UNSUPPORTED_PROVIDER";
        } else if (request.optString("idToken").isEmpty()) {
            status = "INVALID_TOKEN";
        } else {
            return new JSONObject().put("status", "SUCCESS").put("session", UUID.randomUUID().toString());
        }
        return new JSONObject().put("status", status);
    }

    /** Counts only what the data holds: a section it lacks gives no figures. */
    private JSONObject statistics() throws JSONException {
        JSONObject statistics = new JSONObject();
        if (data.has("topics")) {
            statistics.put("totalThreads", data.getJSONArray("topics").length());
            statistics.put("totalPosts", data.getJSONArray("topics").length() + array("replies").length());
        }
        if (data.has("users")) {
            JSONArray users = data.getJSONArray("users");
            int active = 0;
            int online = 0;
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.getJSONObject(i);
                active += postCount(user.getString("name")) > 0 ? 1 : 0;
                online += isOnline(user) ? 1 : 0;
            }
            statistics.put("totalMembers", users.length());
            statistics.put("activeMembers", active);
            JSONObject forum = data.getJSONObject("forum");
            statistics.put("totalOnline", online + forum.optInt("guestsOnline"));
            if (forum.has("guestsOnline")) {
                statistics.put("guestOnline", forum.getInt("guestsOnline"));
            }
        }
        return statistics;
    }

    private JSONObject profile(JSONObject user) throws JSONException {
        String name = user.getString("name");
        JSONObject profile = new JSONObject()
                .put("displayName", user.opt("displayName"))
                .put("avatarUrl", user.opt("avatarUrl"))
                .put("online", isOnline(user))
                .put("lastActivity", user.opt("lastActivity"))
                .put("registerDate", user.opt("registerDate"))
                .put("postCount", postCount(name))
                .put("customFields", user.opt("customFields"));
        if (user.has("following")) {
            JSONArray users = data.getJSONArray("users");
            int followers = 0;
            for (int i = 0; i < users.length(); i++) {
                JSONArray following = users.getJSONObject(i).optJSONArray("following");
                for (int j = 0; following != null && j < following.length(); j++) {
                    followers += following.getString(j).equals(name) ? 1 : 0;
                }
            }
            profile.put("followingCount", user.getJSONArray("following").length()).put("followerCount", followers);
        }
        return profile;
    }

    /** Titles of the topics that the user started, or of those the user replied to. */
    private JSONArray topics(String name, boolean startedBy) throws JSONException {
        Set<String> replied = new HashSet<>();
        JSONArray replies = array("replies");
        for (int i = 0; i < replies.length(); i++) {
            if (replies.getJSONObject(i).getString("author").equals(name)) {
                replied.add(replies.getJSONObject(i).getString("topic"));
            }
        }
        JSONArray titles = new JSONArray();
        JSONArray topics = array("topics");
        for (int i = 0; i < topics.length(); i++) {
            JSONObject topic = topics.getJSONObject(i);
            if (startedBy ? topic.getString("author").equals(name) : replied.contains(topic.getString("id"))) {
                titles.put(topic.getString("title"));
            }
        }
        return titles;
    }

    private int postCount(String name) throws JSONException {
        return topics(name, true).length() + count(array("replies"), name);
    }

    private static int count(JSONArray posts, String author) throws JSONException {
        int count = 0;
        for (int i = 0; i < posts.length(); i++) {
            count += posts.getJSONObject(i).getString("author").equals(author) ? 1 : 0;
        }
        return count;
    }

    private boolean isOnline(JSONObject user) throws JSONException {
        return user.optBoolean("online") || sessions.containsValue(user.getString("name"));
    }

    /** The user with that name, or else with that id; null when there is none. */
    private JSONObject user(String name, String id) throws JSONException {
        JSONArray users = array("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("name").equals(name) || (name == null && user.getString("id").equals(id))) {
                return user;
            }
        }
        return null;
    }

    private JSONArray array(String name) {
        JSONArray array = data.optJSONArray(name);
        return array != null ? array : new JSONArray();
    }

    private static JSONObject ok(Object value) throws JSONException {
        return new JSONObject().put("success", true).put("data", value);
    }

    private static JSONObject failure(String message) throws JSONException {
        return new JSONObject().put("success", false).put("message", message);
    }

    private static String cookie(HttpExchange exchange) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";\\s*")) {
                if (cookie.startsWith("SESSION=")) {
                    return cookie.substring("SESSION=".length());
                }
            }
        }
        return "";
    }

    private static JSONObject body(HttpExchange exchange) throws IOException {
        String text = read(exchange.getRequestBody());
        try {
            return text.isEmpty() ? new JSONObject() : new JSONObject(text);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private interface Answer {
        JSONObject get() throws IOException, JSONException;
    }

    private static void answer(HttpExchange exchange, Answer answer) throws IOException {
        byte[] bytes;
        try {
            bytes = answer.get().toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            return new String(input.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
