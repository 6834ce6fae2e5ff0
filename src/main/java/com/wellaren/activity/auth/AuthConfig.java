/*
 * Turns an options bundle into typed fields in one pass of fromArguments, with one key constant
 * per field. Flags and numbers are cast straight from the bundle, and texts go through text. Boxed
 * types keep an absent option apart from false or zero. Only usernameIsEmail sits behind a getter
 * that turns null into false, and it and loginEnabled can also be set after parsing.
 */
package com.wellaren.activity.auth;

import android.content.Context;
import android.os.Bundle;

/**
 * The auth screens' options, read from a bundle (AuthActivity's manifest meta-data and intent
 * extras). A text may be given as text or as a string resource; an option not given stays null.
 */
public final class AuthConfig {
    public static final String APP_LOGO = "com.wellaren.auth.APP_LOGO";
    public static final String LOGIN_ENABLED = "com.wellaren.auth.LOGIN_ENABLED";
    public static final String LOGIN_BUTTON_TEXT = "com.wellaren.auth.LOGIN_BUTTON_TEXT";
    public static final String SIGNUP_BUTTON_TEXT = "com.wellaren.auth.SIGNUP_BUTTON_TEXT";
    public static final String LOGIN_HELP_TEXT = "com.wellaren.auth.LOGIN_HELP_TEXT";
    public static final String USERNAME_IS_EMAIL = "com.wellaren.auth.USERNAME_IS_EMAIL";
    public static final String MIN_PASSWORD_LENGTH = "com.wellaren.auth.MIN_PASSWORD_LENGTH";
    public static final String CREATE_ACCOUNT_TEXT = "com.wellaren.auth.CREATE_ACCOUNT_TEXT";
    public static final String FACEBOOK_ENABLED = "com.wellaren.auth.FACEBOOK_ENABLED";
    public static final String FACEBOOK_TEXT = "com.wellaren.auth.FACEBOOK_TEXT";
    public static final String TWITTER_ENABLED = "com.wellaren.auth.TWITTER_ENABLED";
    public static final String TWITTER_TEXT = "com.wellaren.auth.TWITTER_TEXT";
    public static final String GOOGLE_ENABLED = "com.wellaren.auth.GOOGLE_ENABLED";
    public static final String GOOGLE_TEXT = "com.wellaren.auth.GOOGLE_TEXT";

    public Integer logoResId;
    public Boolean loginEnabled;
    public CharSequence loginButtonText;
    public CharSequence signupButtonText;
    public CharSequence helpButtonText;
    private Boolean usernameIsEmail;
    /**
     * Null when the option is not given; no default length is applied here.
     */
    public Integer minPasswordLength;
    public CharSequence createAccountText;
    public Boolean facebookEnabled;
    public CharSequence facebookText;
    public Boolean twitterEnabled;
    public CharSequence twitterText;
    public Boolean googleEnabled;
    public CharSequence googleText;

    public static AuthConfig fromArguments(Bundle bundle, Context context) {
        AuthConfig config = new AuthConfig();
        // A value of another type under this key throws ClassCastException; null passes the cast
        // and stays null.
        config.logoResId = (Integer) bundle.get(APP_LOGO);
        config.loginEnabled = (Boolean) bundle.get(LOGIN_ENABLED);
        config.loginButtonText = text(bundle, LOGIN_BUTTON_TEXT, context);
        config.signupButtonText = text(bundle, SIGNUP_BUTTON_TEXT, context);
        config.helpButtonText = text(bundle, LOGIN_HELP_TEXT, context);
        config.usernameIsEmail = (Boolean) bundle.get(USERNAME_IS_EMAIL);
        config.minPasswordLength = (Integer) bundle.get(MIN_PASSWORD_LENGTH);
        config.createAccountText = text(bundle, CREATE_ACCOUNT_TEXT, context);
        config.facebookEnabled = (Boolean) bundle.get(FACEBOOK_ENABLED);
        config.facebookText = text(bundle, FACEBOOK_TEXT, context);
        config.twitterEnabled = (Boolean) bundle.get(TWITTER_ENABLED);
        config.twitterText = text(bundle, TWITTER_TEXT, context);
        config.googleEnabled = (Boolean) bundle.get(GOOGLE_ENABLED);
        config.googleText = text(bundle, GOOGLE_TEXT, context);
        return config;
    }

    private static CharSequence text(Bundle bundle, String key, Context context) {
        Object value = bundle.get(key);
        // An Integer is taken as a string resource id and resolved with getText, which keeps any
        // styling. Any other value must be a CharSequence or null, or the cast throws.
        return value instanceof Integer ? context.getText((Integer) value) : (CharSequence) value;
    }

    public boolean usernameIsEmail() {
        // Unboxing null would throw, so an absent option reads as false.
        return usernameIsEmail != null && usernameIsEmail;
    }

    /**
     * Boxes the value into the field, so after this call the option is no longer absent.
     */
    public void setUsernameIsEmail(boolean usernameIsEmail) {
        this.usernameIsEmail = usernameIsEmail;
    }

    public void setLoginEnabled(boolean loginEnabled) {
        this.loginEnabled = loginEnabled;
    }
}
