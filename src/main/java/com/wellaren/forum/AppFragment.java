package com.wellaren.forum;

import android.support.v4.app.Fragment;

/**
 * Base of the forum screens' fragments.
 */
public abstract class AppFragment extends Fragment {
}
