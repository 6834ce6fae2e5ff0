/*
 * Filled by ForumManager.getUserProfile, which parses the dates as UTC. customFields is null when
 * the server sends no array and empty when it sends an empty one.
 */
package com.wellaren.data.forum;

import com.wellaren.data.ProfileRow;

import java.util.Date;
import java.util.List;

/**
 * A user's profile; a field the server leaves out stays null.
 */
public final class UserProfile {
    public String displayName;
    public String avatarUrl;
    public Boolean online;
    public Date lastActivity;
    public Date registerDate;
    public Integer postCount;
    public Integer followingCount;
    public Integer followerCount;
    public List<ProfileRow> customFields;
}
