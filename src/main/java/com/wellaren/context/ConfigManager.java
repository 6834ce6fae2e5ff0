/*
 * Loads assets/config.json once, in the constructor, into the public config object. Every key is
 * required: a missing asset, unreadable text, bad JSON or an absent key throws
 * IllegalStateException. The app therefore stops at startup instead of running with partial
 * settings.
 */
package com.wellaren.context;

import android.content.Context;

import com.wellaren.remote.JsonClient;

import org.json.JSONObject;

import java.io.InputStream;

/**
 * Reads the app's settings from assets/config.json.
 */
public final class ConfigManager {
    public static final class Config {
        /** "DARK" picks the dark layouts; any other value the light ones. */
        public String PrimaryBgColor;
        /** #RRGGBB */
        public String ActionBarBgColor;
        public long ForumModuleId;
        public String ForumUrl;
        public String LoginServiceUrl;
    }

    public final Config config = new Config();

    public ConfigManager(Context context) {
        // Try-with-resources closes the asset stream whether parsing succeeds or fails.
        try (InputStream in = context.getAssets().open("config.json")) {
            JSONObject json = new JSONObject(JsonClient.readText(in));
            config.PrimaryBgColor = json.getString("PrimaryBgColor");
            config.ActionBarBgColor = json.getString("ActionBarBgColor");
            config.ForumModuleId = json.getLong("ForumModuleId");
            config.ForumUrl = json.getString("ForumUrl");
            config.LoginServiceUrl = json.getString("LoginServiceUrl");
        } catch (Exception e) {
            throw new IllegalStateException("assets/config.json cannot be read", e);
        }
    }
}
