/*
 * Client-side state of one forum module, cached per module id by ForumManager. config, user and
 * details start null and are filled by separate loads. Each feature check returns false while
 * config is null, and isSignedIn becomes true only once a user is loaded.
 */
package com.wellaren.data.forum;

import org.json.JSONObject;

/**
 * One forum module as loaded from the forum server. Each flag is read from the forum's config and
 * counts only when it is "1".
 */
public final class Forum {
    public static final class Config {
        public String allowRegistration;
        public String allowGuestPeople;
        public String allowGuestSearch;
        public String allowMessages;
        public String allowConversations;
        public String restricted;
    }

    public static final class User {
        public String userName;
        public String userId;
        public String avatarUrl;
    }

    /**
     * A fixed key that is also used to build the stored credential keys.
     */
    public final long moduleId;
    public Config config;
    /**
     * Null means not signed in; loadUser sets it from the server's data.
     */
    public User user;
    /** The forum's name and description as the server sends them. */
    public JSONObject details;

    public Forum(long moduleId) {
        this.moduleId = moduleId;
    }

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean isGuestSearchEnabled() {
        return config != null && "1".equals(config.allowGuestSearch);
    }

    public boolean isMessageEnabled() {
        return config != null && "1".equals(config.allowMessages);
    }

    public boolean isConversationEnabled() {
        return config != null && "1".equals(config.allowConversations);
    }

    public boolean isRestricted() {
        return config != null && "1".equals(config.restricted);
    }
}
