/*
 * Shared helpers for the auth fragments: long toasts in the host activity, and loadingStart, which
 * passes the start on to the host's listener.
 */
package com.wellaren.auth.fragment;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.wellaren.activity.auth.AuthOnLoadingListener;

/**
 * Base of the auth fragments: toasts, and the loading listener that each fragment takes from its
 * activity in onAttach.
 */
public abstract class AuthBaseFragment extends Fragment {
    protected AuthOnLoadingListener onLoadingListener;

    protected void showToast(int id) {
        showToast(getString(id));
    }

    protected void showToast(CharSequence message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    protected void loadingStart() {
        // When no listener is set, the start is simply not reported.
        if (onLoadingListener != null) {
            onLoadingListener.onLoadingStart();
        }
    }
}
