package com.pelrero.websales.app.ui.fragment.notification;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrero.websales.app.R;

/**
 * Obsolete-version notice shown by NotificationActivity (action "old_version"), with a close button.
 * A plain support fragment, because NotificationActivity is no host of BaseFragment's kind.
 */
public class OldVersionFragment extends Fragment {

    public static OldVersionFragment newInstance() {
        return new OldVersionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_start_message, container, false);
        ((TextView) view.findViewById(R.id.start_message_text)).setText(R.string.old_version_message);
        view.findViewById(R.id.start_message_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        return view;
    }
}
