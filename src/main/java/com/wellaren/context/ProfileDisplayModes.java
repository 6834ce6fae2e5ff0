/*
 * Wrapper for DisplayMode, whose constant name is sent as the mode of the topics request.
 */
package com.wellaren.context;

public final class ProfileDisplayModes {
    /** Which of a user's topics a topics tab lists. */
    public enum DisplayMode {
        StartedBy, RepliedBy
    }
}
