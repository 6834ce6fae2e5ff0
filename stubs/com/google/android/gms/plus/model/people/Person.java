/*
 * Plain stand-in for Google Play services sign-in (not served by any registry): it signs in the
 * Google account of the device (AccountManager, account type com.google).
 * A person is known by the account name alone.
 */
package com.google.android.gms.plus.model.people;

/**
 * A class here, whereas Play services' Person is an interface.
 */
public final class Person {
    private final String accountName;

    public Person(String accountName) {
        this.accountName = accountName;
    }

    /** The part of the account name before the "@". */
    public String getDisplayName() {
        int at = accountName.indexOf('@');
        return at < 0 ? accountName : accountName.substring(0, at);
    }
}
