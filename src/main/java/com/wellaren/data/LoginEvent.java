/*
 * Immutable carrier for one activity result, posted on the default EventBus by AuthActivity.
 */
package com.wellaren.data;

/**
 * An activity result of the auth screen: type is the request code.
 */
public final class LoginEvent {
    public final int type;
    public final int resultCode;

    public LoginEvent(int type, int resultCode) {
        this.type = type;
        this.resultCode = resultCode;
    }
}
