/*
 * Stores the forum credentials in a private SharedPreferences file. Each key is a prefix plus the
 * forum's module id, so every module keeps its own pair; for example, module 12 uses
 * FORUM_USER_NAME_12 and FORUM_PASSWORD_12.
 */
package com.wellaren.context;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.forum.Forum;

/**
 * The user name and password stored for each forum module. Setting null removes them.
 */
public final class Preferences {
    private final SharedPreferences store;

    public Preferences(Context context) {
        store = context.getSharedPreferences("forum_accounts", Context.MODE_PRIVATE);
    }

    public String getForumUserName(Forum forum) {
        return store.getString("FORUM_USER_NAME_" + forum.moduleId, null);
    }

    public String getForumPassword(Forum forum) {
        return store.getString("FORUM_PASSWORD_" + forum.moduleId, null);
    }

    public void setForumUserName(Forum forum, String userName) {
        // apply writes to disk asynchronously, but the new value can be read at once.
        store.edit().putString("FORUM_USER_NAME_" + forum.moduleId, userName).apply();
    }

    public void setForumPassword(Forum forum, String password) {
        store.edit().putString("FORUM_PASSWORD_" + forum.moduleId, password).apply();
    }
}
