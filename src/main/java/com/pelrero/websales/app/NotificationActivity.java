/*
 * Hosts one of two notification screens, chosen by the "action" extra of the launching intent.
 * OLD_VERSION adds OldVersionFragment and INTRO adds IntroFragment to the container; any other
 * value, or no value, leaves the container empty.
 */
package com.pelrero.websales.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.pelrero.websales.app.ui.fragment.notification.IntroFragment;
import com.pelrero.websales.app.ui.fragment.notification.OldVersionFragment;

public class NotificationActivity extends FragmentActivity {
    public static final String ARG_ACTION = "action";

    public static final String OLD_VERSION = "old_version";
    public static final String INTRO = "intro";


    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_notification );

        // Only on first creation: after recreation the fragment manager restores the fragment
        // already added, and adding it again would stack a second copy.
        if ( savedInstanceState == null && getIntent() != null ) {
            String action = getIntent().getStringExtra( ARG_ACTION );

            if ( TextUtils.equals( action, OLD_VERSION ) ) {
                getSupportFragmentManager().beginTransaction()
                        .add( R.id.container, OldVersionFragment.newInstance() )
                        .commit();
            } else if ( TextUtils.equals( action, INTRO ) ) {
                getSupportFragmentManager().beginTransaction()
                        .add( R.id.container, IntroFragment.newInstance() )
                        .commit();
            }
        }
    }
}
