/*
 * Lets the user switch the server from the app's list. Each click builds a new single-choice
 * dialog with the current server checked. Saving a different server runs a connection check; if
 * the check's result contains the choice, it is stored, the summary is updated, and
 * synchronization starts in the same progress dialog, ending with a finish dialog. Any task that
 * fails just hides the progress dialog.
 */
package com.pelrero.websales.app.ui.preference;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.utils.DialogUtils;
import com.pelrero.websales.app.ui.adapter.ServersListAdapter;
import com.pelrero.websales.app.ui.tasks.CheckConnectionAsyncTask;
import com.pelrero.websales.app.ui.tasks.SynchronizeAsyncTask;

public class ChangeServerPreference extends BaseDialogPreference
		implements DialogInterface.OnClickListener {

	/**
	 * Sole argument handed to the synchronization task.
	 */
	private static final int SYNCHRONIZE_TIME_LIMIT = 30000;
	
	private final Context _context;
	private final LayoutInflater _inflater;
	private ProgressDialog _progressDialog;
	private ListView _list;
	private String _server = "";

	public ChangeServerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		_inflater = LayoutInflater.from(ChangeServerPreference.this._context);
	}

	@Override
	protected void onClick() {
		@SuppressLint("InflateParams")
		View view = _inflater.inflate(R.layout.dialog_change_server, null);
		_list = (ListView) view.findViewById(R.id.servers_list);
		_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		String[] servers = App.getServersList();
		ServersListAdapter adapter = new ServersListAdapter(_context, servers);
		_list.setAdapter(adapter);
		_server = App.current().getServerName();
		// -1 when the current server is not in the list, and then nothing is checked.
		int position = findServerInList(_server, servers);
		if (position >= 0) {
			_list.setItemChecked(position, true);
		}
		AlertDialog listDialog = new AlertDialog.Builder(_context)
				.setTitle(getDialogTitle())
				.setNegativeButton(R.string.button_cancel, this)
				.setPositiveButton(R.string.button_save, this)
				.setView(view)
				.create();

		DialogUtils.showDialog(listDialog);
	}

	/**
	 * Handles the buttons of the server list dialog.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				ServersListAdapter adapter = (ServersListAdapter) _list.getAdapter();
				// List entries hold bare names, so the prefix is added to compare with the stored
				// server.
				String serverForChange = "http://" + adapter.getItem(_list.getCheckedItemPosition());
				if (!TextUtils.equals(_server, serverForChange)) {
					// Updated before the check so checkServer looks up the newly chosen server.
					_server = serverForChange;
					showProgressDialog(_context.getString(R.string.server_check_connection));
					if (!_taskManager.isTaskRunning(CheckConnectionAsyncTask.TAG)) {
						_taskManager.executeOnExecutor(new CheckConnectionAsyncTask());
					}
				} else {
					Toast.makeText(_context, R.string.choose_equal_server,
							Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
		}
		// The list dialog closes for every button, including after the same-server notice.
		dialog.dismiss();
	}

	@Override
	public void onTaskComplete(String sender, int code, String message,
			Object data) {
		if (code == 0) {
			if (TextUtils.equals(sender, CheckConnectionAsyncTask.TAG)) {
				// The connection check delivers the server names it found available.
				String[] servers = (String[]) data;
				checkServer(servers);
			}
			if (TextUtils.equals(sender, SynchronizeAsyncTask.TAG)) {
				DialogUtils.hideDialog(_progressDialog);
				showSynchronizeFinish();
			}
		} else {
			DialogUtils.hideDialog(_progressDialog);
		}
	}

	private void checkServer(String[] servers) {
		int position = findServerInList(_server, servers);
		if (position >= 0) {
			// Stores the bare list name, while the field keeps the prefixed form used in the
			// summary.
			App.current().setServerName("" + servers[position]);
			String remoteServerTmpl = 
					_context.getString(R.string.settings_remote_server_summary);
			setSummary(String.format(remoteServerTmpl, _server));
			// The progress dialog opened for the check is reused for synchronization.
			_progressDialog.setMessage(_context.getString(
					R.string.server_synchronization));
			startSynchronize();
		} else {	
			Toast.makeText(_context, R.string.server_down,
					Toast.LENGTH_LONG).show();
			DialogUtils.hideDialog(_progressDialog);
		}
	}
	
	/**
	 * Returns the first index whose prefixed name equals the server, or -1 if none does.
	 */
	private int findServerInList(String server, String[] servers) {
		for(int i = 0; i < servers.length; i++) {
			if (TextUtils.equals(server, "http://" + servers[i])) {
				return i;
			}
		}
		return -1;
	}

	private void startSynchronize() {
		if (!_taskManager.isTaskRunning(SynchronizeAsyncTask.TAG)) {
			_taskManager.executeOnExecutor(new SynchronizeAsyncTask(),
					new Integer[]{SYNCHRONIZE_TIME_LIMIT});
		}
	}

	private void showProgressDialog(String message) {
		_progressDialog = new ProgressDialog(_context);
		// Touches outside the dialog do not close it while the check and synchronization run.
		_progressDialog.setCanceledOnTouchOutside(false);
		_progressDialog.setTitle(getDialogTitle());
		_progressDialog.setMessage(message);
		DialogUtils.showDialog(_progressDialog);
	}
	
	private void showSynchronizeFinish() {
		@SuppressLint("InflateParams")
		View view = LayoutInflater.from(_context).
			inflate(R.layout.dialog_synchronization_finish, null);
		((TextView) view.findViewById(R.id.message)).
				setText(R.string.synchronization_finish);
		AlertDialog dialog = new AlertDialog.Builder(_context)
			.setTitle(getDialogTitle())
			.setPositiveButton(R.string.button_close, null)
			.setView(view)
			.create();
		DialogUtils.showDialog(dialog);
	}
}
