/*
 * Shows the forum settings defined in the XML resource for one module. The signature preference's
 * key gets the module id appended, so each module reads and writes its own signature. onCreate
 * reads the module id before building the preferences because the key needs it. The theme is
 * reapplied on resume and on configuration change.
 */
package com.wellaren.forum.account;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.wellaren.context.ApplicationContext;
import com.wellaren.helpers.ThemeUtils;
import com.wellaren.util.ErrorLogger;

import echomutovsko.online.R;

public final class ForumSettingsFragment extends com.github.machinarius.preferencefragment.PreferenceFragment {
    protected long moduleId;
    private EditTextPreference signaturePref;
    private ApplicationContext appContext;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        appContext = (ApplicationContext) getActivity().getApplicationContext();
        try {
            Bundle args = this.getArguments();
            // If the arguments lack the id, the host activity is asked to finish, but onCreate
            // goes on with moduleId still 0, and 0 is also used when there are no arguments.
            if (args != null) {
                if (args.containsKey("ARG_MODULE_ID")) {
                    moduleId = args.getLong("ARG_MODULE_ID");
                } else {
                    getActivity().finish();
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }

        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.forum_settings);

        signaturePref = (EditTextPreference) findPreference("FORUM_SETTINGS_SIGNATURE");
        // For module 7 the key becomes FORUM_SETTINGS_SIGNATURE_7, and later edits are saved under
        // that key.
        signaturePref.setKey("FORUM_SETTINGS_SIGNATURE_" + moduleId);
        // The text was read under the shared key; show the one stored under this module's key.
        signaturePref.setText(getPreferenceManager().getSharedPreferences().getString(signaturePref.getKey(), null));
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ThemeUtils.applyTheme(getActivity());
    }

    @Override
    public final boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public final void onResume() {
        // The theme is applied before super.onResume.
        ThemeUtils.applyTheme(getActivity());
        super.onResume();
    }
}
