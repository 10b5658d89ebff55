/*
 * Lets the user pick a branch from a list loaded in the background for the current user. The first
 * click shows a progress dialog and starts the load; on success the list dialog is built once,
 * kept, and reused on later clicks. Picking a row updates the summary and the remembered index,
 * then reports the branch to the change listener. A search box appears only for long lists and
 * narrows the rows by words typed into it.
 */
package com.pelrero.websales.app.ui.preference;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.Branch;
import com.pelrero.websales.app.core.utils.DialogUtils;
import com.pelrero.websales.app.core.views.AccessBranchesResponse;
import com.pelrero.websales.app.ui.adapter.BranchListAdapter;
import com.pelrero.websales.app.ui.tasks.LoadAccessBranchesAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class BranchListPreference extends BaseDialogPreference
		implements AdapterView.OnItemClickListener {

	/**
	 * The filter box is shown only when more than this many branches load: 16 shows it, 15 hides
	 * it.
	 */
	private static final int BRANCHES_LIMIT = 15;
	
	private final Context _context;
	private final LayoutInflater _inflater;
	private ProgressDialog _progressDialog;
	private AlertDialog _listDialog;
	/**
	 * Last successful load; its branch list is the unfiltered source both for locating the
	 * selection and for refilling the filtered list.
	 */
	private AccessBranchesResponse _response;
		
	private ListView _list;
	private Branch _selectedBranch;
	/**
	 * Position in the unfiltered list, not in the adapter; keeps its old value (0 at first) when
	 * no branch matches.
	 */
	private int _selectedIndex;
	private SearchView _filter;	

	public BranchListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		_inflater = LayoutInflater.from(context);
	}
	
	public Branch getSelectedBranch() {
		return _selectedBranch;
	}

	/**
	 * Expects a non-null branch, since its name becomes the summary.
	 */
	public void setSelectedBranch(Branch branche) {
		_selectedBranch = branche;
		setSummary(branche.getName());
	}

	@Override
	protected void onClick() {
		// The list dialog exists only after a successful load. Reopening clears any earlier query
		// and scrolls back to the selected branch.
		if (_listDialog != null) {
			_filter.setQuery("", false);
			_list.setSelection(_selectedIndex);
			DialogUtils.showDialog(_listDialog);
		} else {
			_progressDialog = new ProgressDialog(_context);
			_progressDialog.setTitle(getDialogTitle());
			_progressDialog.setMessage(_context.
					getString(R.string.settings_select_branch_progress));
			DialogUtils.showDialog(_progressDialog);
			getBranches();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only clicks from the branch list are handled.
		if (parent.getId() == R.id.settings_select_branch_list) {
			DialogUtils.hideDialog(_listDialog);
			BranchListAdapter adapter = (BranchListAdapter) _list.getAdapter();
			Branch branche = (Branch) adapter.getItem(position);
			setSelectedBranch(branche);
			// The index is looked up by id in the full response list, because the clicked position
			// may come from a filtered subset: a filter showing one row at position 0 that is
			// fifth in the response gives index 4.
			findSelectedIndex();
			// A change listener must be registered, as it is called without a null check.
			getOnPreferenceChangeListener().onPreferenceChange(this, branche);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onTaskComplete(String sender, int code, String message,
			Object data) {
		// Results from other tasks are ignored; for this task the progress dialog is hidden on
		// success and on failure alike.
		if (TextUtils.equals(sender, LoadAccessBranchesAsyncTask.TAG)) {
			if (code == 0) {
				_response = (AccessBranchesResponse) data;

				@SuppressLint("InflateParams")
				View view = _inflater.inflate(R.layout.dialog_select_branch, null);
				List<Branch> brances;
				if (_response.getBranches() != null) {
					// The adapter gets a copy because filter() clears the adapter's list and
					// refills it from the response list; one shared list would empty its own
					// source.
					brances = new ArrayList<Branch>(_response.getBranches());
				} else {
					brances = new ArrayList<Branch>();
				}
				BranchListAdapter adapter = new BranchListAdapter(_context, brances);
				findSelectedIndex();

				_list = (ListView) view.findViewById(R.id.settings_select_branch_list);
				_list.setAdapter(adapter);
				_list.setSelection(_selectedIndex);
				_list.setOnItemClickListener(this);

				_filter = (SearchView) view.findViewById(R.id.settings_select_branch_filter);
				_filter.setIconifiedByDefault(false);
				_filter.setVisibility(brances.size() > BRANCHES_LIMIT ? View.VISIBLE : View.GONE);
				_filter.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
					@Override
					public boolean onQueryTextSubmit(String query) {
						return false;
					}

					@Override
					public boolean onQueryTextChange(String newText) {
						filter(newText);
						return true;
					}
				});

				_listDialog = new AlertDialog.Builder(_context)
						.setTitle(getDialogTitle())
						.setNegativeButton(R.string.button_cancel, null)
						.setView(view)
						.create();

				// If the user closed the progress dialog while waiting, the list is built but not
				// shown; the next click opens it directly.
				if (_progressDialog.isShowing()) {
					DialogUtils.showDialog(_listDialog);
				}

			} else {
				// On failure the list dialog stays null, so the next click starts the load again.
				Toast.makeText(_context, message, Toast.LENGTH_SHORT).show();
			}
			DialogUtils.hideDialog(_progressDialog);
		}
	}

	private void getBranches() {
		// Repeated clicks while a load is running do not start a second one.
		if (!_taskManager.isTaskRunning(LoadAccessBranchesAsyncTask.TAG)) {
			_taskManager.executeOnExecutor(new LoadAccessBranchesAsyncTask(),
					new String[]{App.current().getUser().getId()});
		}
	}

	/**
	 * Linear search by id; needs a selected branch whenever the response has branches, and leaves
	 * the index unchanged when none matches.
	 */
	private void findSelectedIndex() {
		if (_response != null && _response.getBranches() != null) {
			int branchedLen = _response.getBranches().size();
			for (int i = 0; i < branchedLen; i++) {
				if (TextUtils.equals(_selectedBranch.getId(),
						_response.getBranches().get(i).getId())) {
					_selectedIndex = i;
					break;
				}
			}
		}
	}

	private void filter(String query) {
		if (_response != null && _response.getBranches() != null) {
			BranchListAdapter adapter =  (BranchListAdapter) _list.getAdapter();
			List<Branch> brances = adapter.getBrances();
			// Each space-separated piece must occur somewhere in the lower-cased name, in any
			// order: "north st" keeps "Street North". An empty query splits to one empty piece,
			// which every name contains, so all branches return.
			String[] subStrings = query.toLowerCase().split(" ");
			brances.clear();
			
			for (Branch branch : _response.getBranches()) {
				boolean hasSubStr = true;
				String branchName = branch.getName().toLowerCase();
				for (String subStr : subStrings) {
					if (TextUtils.indexOf(branchName, subStr) == -1) {
						hasSubStr = false;
						break;
					}
				}
				if (hasSubStr) {
					brances.add(branch);
				}
			}
			
			// The adapter's list was changed in place, so the view must be told to redraw.
			adapter.notifyDataSetChanged();
		}
	}
}
