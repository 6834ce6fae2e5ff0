/*
 * A single callback that AuthBaseFragment.loadingStart calls on the host, which AuthActivity
 * answers with a progress dialog.
 */
package com.wellaren.activity.auth;

/**
 * Implemented by the activity that shows the auth fragments: a fragment has started work that the
 * user waits for.
 */
public interface AuthOnLoadingListener {
    void onLoadingStart();
}
