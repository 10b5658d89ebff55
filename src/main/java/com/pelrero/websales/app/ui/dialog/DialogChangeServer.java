/*
 * Lets the user pick one server from a list and stores the choice through App. The list comes from
 * newInstance's arguments. onCreateView pre-checks the row matching the current server name, and
 * onClick saves the checked row on Save and dismisses on any button.
 */
package com.pelrero.websales.app.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.ui.adapter.ServersListAdapter;

public class DialogChangeServer extends BaseDialogFragment implements View.OnClickListener {

        private static final String ARG_SERVER_LIST = "change_server_list";

        public static final String TAG = DialogChangeServer.class.getSimpleName();

        private String[] _servers;

        private ListView _list;

        public static DialogChangeServer newInstance(String[] servers) {
                DialogChangeServer dialog = new DialogChangeServer();
                Bundle args = new Bundle();
                args.putStringArray(ARG_SERVER_LIST, servers);
                dialog.setArguments(args);
                return dialog;
        }

        @SuppressWarnings("UnusedDeclaration")
        @Deprecated
        public DialogChangeServer() {
        }

        @Override public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                if (getArguments() != null) {
                        // The arguments are only read, not cleared, so a recreated dialog reads
                        // the same list again.
                        _servers = getArguments().getStringArray(ARG_SERVER_LIST);
                }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                getDialog().setTitle(R.string.dialog_change_server);
                View view = inflater.inflate(R.layout.dialog_change_server_when_login, null);

                _list = (ListView) view.findViewById(R.id.servers_list);
                Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
                Button btnSave = (Button) view.findViewById(R.id.btn_save);
                // Single choice, so getCheckedItemPosition in onClick reports the one selected
                // row.
                _list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

                // The adapter is built from the argument array, and onClick reads the chosen name
                // back from it by position.
                ServersListAdapter adapter = new ServersListAdapter(getActivity(), _servers);
                _list.setAdapter(adapter);

                if (_servers != null) {
                        // The current server name is stored with the scheme prefix
                        String currentServer = App.current().getServerName();
                        for (int i = 0; i < _servers.length; i++) {
                                if (TextUtils.equals(currentServer, "http://" + _servers[i])) {
                                        _list.setItemChecked(i, true);
                                        break;
                                }
                        }
                }

                btnCancel.setOnClickListener(this);
                btnSave.setOnClickListener(this);

                return view;
        }

        @Override
        public void onClick(View view) {
                switch (view.getId()) {
                        case R.id.btn_save:
                                int position = _list.getCheckedItemPosition();
                                // With no row checked, Save changes nothing but still closes the
                                // dialog.
                                if (position != ListView.INVALID_POSITION) {
                                        ServersListAdapter adapter = (ServersListAdapter) _list.getAdapter();
                                        String server = (String) adapter.getItem(position);
                                        App.current().setServerName("" + server);
                                }
                                break;
                        default:
                                break;
                }
                // Both buttons end here, so the dialog closes whether or not a server was saved.
                dismiss();
        }

}
