/*
 * Shows the movement list of one product: arguments are read in onCreateView,
 * GetProductMovementAsyncTask is started with them in onActivityCreated, and onTaskComplete fills
 * the adapter or shows a toast. The response kept in _response lets a row click open the matching
 * document. The progress view is replaced by the list as soon as the task reports back, whatever
 * the outcome.
 */
package com.pelrero.websales.app.ui.fragment.nomenclature;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.sale.DocumentType;
import com.pelrero.websales.app.core.views.ProductMovementResponse;
import com.pelrero.websales.app.ui.adapter.ProductMovementAdapter;
import com.pelrero.websales.app.ui.custom.ProgressView;
import com.pelrero.websales.app.ui.fragment.BaseFragment;
import com.pelrero.websales.app.ui.fragment.FragmentAction;
import com.pelrero.websales.app.ui.fragment.IFragmentTitle;
import com.pelrero.websales.app.ui.fragment.document.detail.ViewDocumentFragment;
import com.pelrero.websales.app.ui.tasks.nomenclature.GetProductMovementAsyncTask;

public class ProductMovementFragment extends BaseFragment implements IFragmentTitle {

	public static final String TAG = ProductMovementFragment.class.getSimpleName();
	
	/**
	 * Argument keys; _dateS and _dateE travel as long values and are passed to the task as decimal
	 * strings.
	 */
	private final static String ARG_PROD_ID = "prodId";
	private final static String ARG_SEL_BRANCH_ID = "selBranchId";
	private final static String ARG_DATE_S = "dateS";
	private final static String ARG_DATE_E = "dateE";
	private final static String ARG_PROD_GUID = "guid";

	private String _prodId;
	private String _branchId;
	private long _dateS;
	private long _dateE;
	private String _guid;
	
	private ListView _listMovement;
	/**
	 * Set only by a successful load; until then row clicks do nothing.
	 */
	private ProductMovementResponse _response;
	private ProgressView _progress;
	
	public static ProductMovementFragment newInstance(String prodId,
			String selBranchID, long dateS, long dateE, String guid) {
		
		ProductMovementFragment fragment = new ProductMovementFragment();
		
		Bundle args = new Bundle();
	    args.putString(ARG_PROD_ID, prodId);
	    args.putString(ARG_SEL_BRANCH_ID, selBranchID);
	    args.putLong(ARG_DATE_S, dateS);
	    args.putLong(ARG_DATE_E, dateE);
	    args.putString(ARG_PROD_GUID, guid);
		fragment.setArguments(args);
		
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = null;
		// Without a container no view is built and the method returns null.
		if(container != null) {
			if(getArguments() != null) {
				_prodId = getArguments().getString(ARG_PROD_ID);
				_branchId = getArguments().getString(ARG_SEL_BRANCH_ID);
				_dateS = getArguments().getLong(ARG_DATE_S);
				_dateE = getArguments().getLong(ARG_DATE_E);
				_guid = getArguments().getString(ARG_PROD_GUID);
			}
			
			v = inflater.inflate(R.layout.product_movement_fragment, null);
			
			_listMovement = (ListView) v.findViewById(R.id.movement_list);
			_progress = (ProgressView) v.findViewById(R.id.fragment_search_product_movent_progress);
			
			ProductMovementAdapter adapter = new ProductMovementAdapter(getActivity());
			_listMovement.setAdapter(adapter);
			_listMovement.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if(_response != null) {
						DocumentType itemType = DocumentType.get(_response.getList().get(position).getType());

						// Only invoice and markdown movements open a document view; other types
						// ignore the click. The position indexes _response's list, the same list
						// given to the adapter.
						if(itemType == DocumentType.INVOICE || itemType == DocumentType.MARKDOWN) {
							interact(FragmentAction.REPLACE_WITH_BACKSTACK, 
									 ViewDocumentFragment.newInstance(_response.getList().get(position).getDocId(), itemType), 
									 ViewDocumentFragment.TAG);
						}
					}
				}
			});
		}
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Cancels a load still running before starting a new one with the argument values.
		if(_taskManager.isTaskRunning(GetProductMovementAsyncTask.TAG)) {
			_taskManager.cancelTask(GetProductMovementAsyncTask.TAG);
		}
		
		_taskManager.execute(new GetProductMovementAsyncTask(), _prodId, _branchId, String.valueOf(_dateS), String.valueOf(_dateE), _guid);
	}
	
	@Override
	public void onTaskComplete(String sender, int code, String message, Object data) {
		super.onTaskComplete(sender, code, message, data);
		
		if(getView() != null && getActivity() != null) {
			if(TextUtils.equals(sender, GetProductMovementAsyncTask.TAG)) {
				showList();
				if(code == 0) {
					_response = (ProductMovementResponse)data;
					// A null, missing or empty list counts as no movements and shows a not-found
					// toast instead of touching the adapter.
					if(_response != null && _response.getList() != null && _response.getList().size() != 0) {
						ProductMovementAdapter adapter = (ProductMovementAdapter) _listMovement.getAdapter();
						adapter.setResponse(_response.getList());
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(getActivity(), getString(R.string.movement_not_found), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	public CharSequence getTitle() {
		return getString(R.string.title_product_movement);
	}
	
	/**
	 * Guards against calls made before the view and its widgets exist.
	 */
	private void showList() {
		if(_listMovement != null && _progress != null) {
			_progress.setVisibility(View.GONE);
			_listMovement.setVisibility(View.VISIBLE);
		}
	}
}
