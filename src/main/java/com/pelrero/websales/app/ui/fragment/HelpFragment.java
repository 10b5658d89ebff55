/*
 * Shows a list of help topics, each of which opens its web page in an external viewer when tapped.
 * onCreateView builds twelve title and link pairs from string resources and fixed addresses. It
 * shows them through an ArrayAdapter, and the item click handler opens the link at the tapped
 * position with an ACTION_VIEW intent.
 */
package com.pelrero.websales.app.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelrero.websales.app.R;

import java.util.ArrayList;

public class HelpFragment extends BaseFragment implements IFragmentTitle
{
	public static final String TAG = HelpFragment.class.getSimpleName();

	/**
	 * ArrayAdapter shows each item's toString(), so a row displays the title while the link stays
	 * hidden.
	 */
	private static class HelpLink
	{
		String title;
		String link;

		HelpLink(String title, String link)
		{
			this.title = title;
			this.link = link;
		}

		@Override
		public String toString()
		{
			return title;
		}
	}

	public HelpFragment()
	{
	}

	/**
	 * Create a new instance of this class
	 * @return New instance of this class
	 */
	public static HelpFragment newInstance()
	{
		return new HelpFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_help, container, false);

		// Capacity 12 matches the twelve entries added below; the list is final so the click
		// listener can capture it.
		final ArrayList<HelpLink> links = new ArrayList<>(12);
		links.add(new HelpLink(getString(R.string.help_intro), "http://help.example/?mobile/install"));
		links.add(new HelpLink(getString(R.string.help_print), "http://help.example/?mobile/print-settings"));
		links.add(new HelpLink(getString(R.string.help_search), "http://help.example/?mobile/search"));
		links.add(new HelpLink(getString(R.string.help_compare), "http://help.example/?mobile/compare"));
		links.add(new HelpLink(getString(R.string.help_basket), "http://help.example/?mobile/basket"));
		links.add(new HelpLink(getString(R.string.help_documents), "http://help.example/?mobile/documents"));
		links.add(new HelpLink(getString(R.string.help_inventory), "http://help.example/?mobile/inventory"));
		links.add(new HelpLink(getString(R.string.help_pricetags_check), "http://help.example/?mobile/price-tags-check"));
		links.add(new HelpLink(getString(R.string.help_branch_actions), "http://help.example/?mobile/branch-actions"));
		links.add(new HelpLink(getString(R.string.help_notepad), "http://help.example/?mobile/notepad"));
		links.add(new HelpLink(getString(R.string.help_back_report), "http://help.example/?mobile/back-report"));
		links.add(new HelpLink(getString(R.string.help_settings), "http://help.example/?mobile/settings"));

		// Each row uses the platform's single-line dropdown item layout.
		ArrayAdapter<HelpLink> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, links);
		ListView list = (ListView)view.findViewById(R.id.help_fragment_links);
		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// position indexes links directly because the adapter holds this same list in the
				// same order; tapping row 0 opens the first link.
				intent.setData(Uri.parse(links.get(position).link));

				// If no installed app can handle the intent, startActivity throws
				// ActivityNotFoundException.
				startActivity(intent);
			}
		});

		return view;
	}

	@Override
	public CharSequence getTitle()
	{
		return getText(R.string.title_help);
	}
}
