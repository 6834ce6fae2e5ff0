/*
 * Builds the app-wide services once at process start, in a fixed order. Fresco comes first, then
 * the settings, whose forum and login URLs the forum client and the login session need. Screens
 * reach these services by casting getApplicationContext() to this class, so it must be the
 * application class in the manifest.
 */
package com.wellaren.context;

import android.app.Application;

import com.wellaren.remote.forum.ForumManager;
import com.wellaren.remote.login.LoginService;
import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * The application: starts Fresco and holds the settings, the forum client, the stored credentials
 * and the login session that every screen reaches through getApplicationContext().
 */
public final class ApplicationContext extends Application {
    public ConfigManager configManager;
    public ForumManager forumManager;
    public Preferences preferences;
    public LoginSession loginSession;

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        configManager = new ConfigManager(this);
        forumManager = new ForumManager(configManager.config.ForumUrl);
        preferences = new Preferences(this);
        loginSession = new LoginSession(new LoginService(configManager.config.LoginServiceUrl));
    }
}
