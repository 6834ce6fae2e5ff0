/*
 * Makes one blocking HTTP POST of a JSON body and parses the whole reply as a single JSON object,
 * returning it with the raw Set-Cookie header. ConfigManager also uses readText to read its asset.
 */
package com.wellaren.remote;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts JSON to a server and reads its JSON answer. Blocks: call it off the main thread.
 */
public final class JsonClient {
    public static final class Response {
        public final JSONObject json;
        /** The Set-Cookie header of the answer, or null. */
        public final String setCookie;

        Response(JSONObject json, String setCookie) {
            this.json = json;
            this.setCookie = setCookie;
        }
    }

    private JsonClient() {
    }

    public static Response post(String url, JSONObject body, String cookies) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Ten-second limits on connecting and on each read; a timeout surfaces as an
            // IOException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (cookies != null) {
                connection.setRequestProperty("Cookie", cookies);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            // A status of 400 or above makes getInputStream throw IOException, so error bodies are
            // never parsed.
            try (InputStream in = connection.getInputStream()) {
                return new Response(new JSONObject(readText(in)), connection.getHeaderField("Set-Cookie"));
            }
        } finally {
            connection.disconnect();
        }
    }

    public static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // The loop stops at end of stream, when read returns -1. Because the condition is greater
        // than 0, a read of 0 also ends it, which a blocking stream does not return for a
        // non-empty buffer.
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
