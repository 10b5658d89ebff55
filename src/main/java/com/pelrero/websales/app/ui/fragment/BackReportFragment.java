/*
 * Lets the user type a free-text report and send it from the options menu. sendReport adds the
 * user, branch, environment, network summary, time and device to the text and hands the Report to
 * ReportService. It then confirms with a toast and replaces this screen with the nomenclature
 * list. Empty text is ignored. When the editor loses focus, the soft keyboard is hidden.
 */
package com.pelrero.websales.app.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.ReportService;
import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.Report;
import com.pelrero.websales.app.ui.fragment.nomenclature.NomenclatureListFragment;

public class BackReportFragment extends BaseFragment implements IFragmentTitle
{
	/**
	 * TAG
	 */
	public static final String TAG = BackReportFragment.class.getSimpleName();

	public BackReportFragment()
	{
	}

	/**
	 * Create instance of this class
	 * @return Instance of this class
	 */
	public static BackReportFragment newInstance()
	{
		return new BackReportFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Without this call, onCreateOptionsMenu is never invoked and the send item never appears.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_back_report, container, false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.back_report, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// true marks the send item as handled; every other item goes to the superclass.
		boolean result = true;
		switch (item.getItemId())
		{
			case R.id.menu_send:
				sendReport();
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// The listener is set again on each onStart, and setOnFocusChangeListener replaces the
		// earlier one rather than adding to it.
		if (getView() != null)
		{
			EditText editor = (EditText)getView().findViewById(R.id.fragment_back_report_editor);
			editor.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					if (!hasFocus)
					{
						hideSoftKeyboard();
					}
				}
			});
		}
	}

	@Override
	public CharSequence getTitle()
	{
		return getText(R.string.title_back_report);
	}

	/**
	 * Send entered report
	 */
	private void sendReport()
	{
		if (getView() != null && getActivity() != null)
		{
			EditText editor = (EditText)getView().findViewById(R.id.fragment_back_report_editor);
			String content = editor.getText().toString();

			// With empty text nothing is sent, no toast appears and the screen stays open.
			if (!TextUtils.isEmpty(content))
			{
				Report report = new Report();
				report.setUser(App.current().getUser());
				report.setBranch(App.current().getBranch());
				report.setHeader("Android: back report");
				report.setMessage(content);
				report.setEnv(App.current());
				report.setIP(App.getNetworkInterfaceSummary());
				report.setCurrentDateTime();
				report.setCurrentDevice();

				// Passes the application context, not the activity.
				ReportService.report(getActivity().getApplicationContext(), report);

				Toast.makeText(getActivity(), getString(R.string.back_report_done), Toast.LENGTH_SHORT).show();
				// Asks the host activity, through interact, to replace this fragment with a
				// nomenclature list built from a fixed identifier.
				interact(FragmentAction.REPLACE, NomenclatureListFragment.newInstance("00000000000000000000000000000000"), NomenclatureListFragment.TAG);
			}
		}
	}
}
