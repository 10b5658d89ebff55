/*
 * Builds the settings screen from a preference XML resource and wires each preference to state
 * held by App.current(). When no user is logged in it only asks the host to sign out through
 * interact. Otherwise it fills the summaries for the server and the signed-in user, and it passes
 * sign-out confirmations and branch changes to the host through interact. It also keeps the two
 * orientation checkboxes opposite each other and saves the chosen orientation.
 */
package com.pelrero.websales.app.ui.fragment;

import android.os.Bundle;
import android.preference.Preference;
import android.view.View;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.Branch;
import com.pelrero.websales.app.ui.preference.BranchListPreference;
import com.pelrero.websales.app.ui.preference.ChangeServerPreference;
import com.pelrero.websales.app.ui.preference.CheckBoxIconPreference;
import com.pelrero.websales.app.ui.preference.ConfirmPreference;

public class SettingsFragment extends BasePreferenceFragment implements IFragmentTitle {
    public static final String TAG = SettingsFragment.class.getSimpleName();

    public SettingsFragment() {}

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Preferences must be inflated before the findPreference lookups below, or those lookups
        // find nothing.
        addPreferencesFromResource(R.xml.settings);
        // In the logged-out case none of the wiring below runs, so the preferences keep only what
        // the XML gives them.
        if (!App.current().isLoggedIn()) {
            interact(FragmentAction.SIGN_OUT);
        } else {
            final ChangeServerPreference remoteServer = (ChangeServerPreference) findPreference(getString(R.string.settings_key_remote_server));
            final String remoteServerTmpl = getString(R.string.settings_remote_server_summary);
            // The summary template takes one format argument, the server name.
            remoteServer.setSummary(String.format(remoteServerTmpl, App.getServerName()));

            ConfirmPreference signOut = (ConfirmPreference) findPreference(getString(R.string.settings_key_sign_out));
            signOut.setSummary(App.current().getUser().getName());
            // Only the positive answer signs out, and the negative callback is empty, so
            // cancelling changes nothing.
            signOut.setConfirmationListener(new ConfirmPreference.IConfirmationListener() {
                @Override
                public void OnPositiveClick() {
                    interact(FragmentAction.SIGN_OUT);
                }

                @Override
                public void OnNegativeClick() {
                }
            });

            final BranchListPreference selectBranch = (BranchListPreference) findPreference(getString(R.string.settings_key_select_branch));
            selectBranch.setSelectedBranch(App.current().getBranch());
            selectBranch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The branch passed on comes from selectBranch.getSelectedBranch(), not from
                    // newValue. Returning true accepts the change.
                    Branch b = selectBranch.getSelectedBranch();
                    interact(FragmentAction.UPDATE_BRANCH, b);
                    return true;
                }
            });

            final CheckBoxIconPreference portrait = (CheckBoxIconPreference) findPreference(getString(R.string.settings_key_portrait_orientation));
            final CheckBoxIconPreference landscape = (CheckBoxIconPreference) findPreference(getString(R.string.settings_key_landscape_orientation));
            // Both boxes start from the one stored flag, set to opposite values, so exactly one
            // begins checked.
            portrait.setChecked(App.current().getPortraitOrientation());
            landscape.setChecked(!App.current().getPortraitOrientation());

            portrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking a box that is already checked does nothing, so a box can't be
                    // unchecked directly. Only clicking the other box switches the orientation.
                    if (!portrait.getChecked()) {
                        // The new orientation is saved before both boxes are updated, so the two
                        // boxes stay opposite.
                        App.current().setPortrait(true).save();
                        portrait.setChecked(true);
                        landscape.setChecked(false);
                    }
                }
            });

            landscape.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!landscape.getChecked()) {
                        App.current().setPortrait(false).save();
                        portrait.setChecked(false);
                        landscape.setChecked(true);
                    }
                }
            });
        }
    }

    @Override
    public CharSequence getTitle() {
        return getText(R.string.title_settings);
    }
}
