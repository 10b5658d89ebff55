package com.pelrero.websales.app.ui.fragment.notification;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrero.websales.app.R;

/**
 * Intro shown by NotificationActivity (action "intro"): what the app is for, and a close button.
 * A plain support fragment, because NotificationActivity is no host of BaseFragment's kind.
 */
public class IntroFragment extends Fragment {

    public static IntroFragment newInstance() {
        return new IntroFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_start_message, container, false);
        ((TextView) view.findViewById(R.id.start_message_text)).setText(R.string.intro_message);
        view.findViewById(R.id.start_message_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        return view;
    }
}
