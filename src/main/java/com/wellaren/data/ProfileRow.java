/*
 * Mutable pair filled from a profile's customFields entries by ForumManager.
 */
package com.wellaren.data;

/**
 * One label and value shown as a card row.
 */
public final class ProfileRow {
    public String label;
    public String value;
}
