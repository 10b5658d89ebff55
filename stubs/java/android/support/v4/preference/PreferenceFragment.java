// Stand-in for android.support.v4.preference.PreferenceFragment (the support-v4 preference
// fragment library, not served here): the same fragment is served as
// com.github.machinarius.preferencefragment.PreferenceFragment, which this name hands on to.
package android.support.v4.preference;

/**
 * A support-library Fragment showing a preference screen (addPreferencesFromResource,
 * findPreference, ...), all inherited.
 */
public abstract class PreferenceFragment extends com.github.machinarius.preferencefragment.PreferenceFragment {
}
