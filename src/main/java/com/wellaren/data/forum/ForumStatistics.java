/*
 * Filled by ForumManager.getStatistics from the data object of the statistics reply.
 */
package com.wellaren.data.forum;

/**
 * Forum figures; a figure the server leaves out stays null.
 */
public final class ForumStatistics {
    public Integer totalThreads;
    public Integer totalPosts;
    public Integer totalMembers;
    public Integer activeMembers;
    public Integer totalOnline;
    public Integer guestOnline;
}
