/*
 * Shows one catalog category as a list of folders and products, loading it through
 * LoadNomenclaturesAsyncTask and reacting to its result in onTaskComplete. Opening a folder goes
 * through wrapCategory and loadNewCategory, which rebuild the adapter, update a stack of category
 * ids used by onBackPressed, and call refresh to start a new load. An optional searched product,
 * passed in the arguments as JSON, is highlighted and scrolled to, and is appended to the loaded
 * list when the response lacks it. Buy, remove and compare actions from list rows start tasks or a
 * dialog whose results update the basket and the shown row's remains and reserve.
 */
package com.pelrero.websales.app.ui.fragment.nomenclature;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.Basket;
import com.pelrero.websales.app.core.sale.GoodsAvailability;
import com.pelrero.websales.app.core.sale.IProduct;
import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.views.INomenclature;
import com.pelrero.websales.app.core.views.MarkDownProduct;
import com.pelrero.websales.app.core.views.Product;
import com.pelrero.websales.app.core.views.ProductOperationResponse;
import com.pelrero.websales.app.core.views.catalog.Breadcrumb;
import com.pelrero.websales.app.core.views.catalog.CatalogResponse;
import com.pelrero.websales.app.ui.adapter.OnProductInteractionListener;
import com.pelrero.websales.app.ui.adapter.nomenclature.NomenclatureListAdapter;
import com.pelrero.websales.app.ui.dialog.DialogBuyProduct;
import com.pelrero.websales.app.ui.fragment.FragmentAction;
import com.pelrero.websales.app.ui.fragment.nomenclature.detail.DetailFragment;
import com.pelrero.websales.app.ui.tasks.nomenclature.BuyProductAsyncTask;
import com.pelrero.websales.app.ui.tasks.nomenclature.LoadNomenclaturesAsyncTask;
import com.pelrero.websales.app.ui.tasks.nomenclature.RemoveProductAsyncTask;

import java.util.List;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class NomenclatureListFragment extends CatalogFragment implements OnProductInteractionListener, View.OnClickListener {

	public static final String TAG = NomenclatureListFragment.class.getSimpleName();
	
	/**
	 * Keys used both in the creation arguments and in the saved instance state, so onCreate and
	 * onCreateView read them the same way.
	 */
	private static final String ARG_CATEGORY_ID = "CategoryID";
	private static final String ARG_CHARACTERISTIC_ID = "CharacteristicID";
	private static final String ARG_PRODUCT = "Product";
	private static final String ARG_MARKDOWN_PRODUCT = "MarkDownProduct";
	
	/**
	 * Prefix of an argument key holding a category id to scroll to once the category named after
	 * the prefix has loaded; onTaskComplete removes the key after one use.
	 */
	private static final String SELECT_CATEGORY_PREFIX = "Select_category_";

	/**
	 * Id and guid of the searched product, derived from _findProduct by setFindId; _findGuid is
	 * set only when the product is a MarkDownProduct.
	 */
	private String _findId;
	private String _findGuid;
	private IProduct _findProduct;
	
	private View _filtersUsingInfo;
	private ListView _listView;
	
	/**
	 * Category ids to return to on back, with the previous category on top; kept by
	 * formatBackStack and seeded from breadcrumbs by initBackStack.
	 */
	private final Stack<String> _backStack = new Stack<>();
	
	/**
	 * Last successful load result; the item click listener indexes into it by row position, so the
	 * rows and this response must stay in step.
	 */
	private CatalogResponse _catalogResponse = null;
	
	/**
	 * The product string goes under the markdown key when isMarkDown is true, which decides
	 * whether initFindProduct builds a MarkDownProduct or a Product.
	 */
	public static NomenclatureListFragment newInstance(String categoryId, String findProduct, boolean isMarkDown) {
		NomenclatureListFragment fragment = new NomenclatureListFragment();
		
		Bundle args = new Bundle();
	    args.putString(ARG_CATEGORY_ID, categoryId);
	    args.putString(isMarkDown ? ARG_MARKDOWN_PRODUCT : ARG_PRODUCT, findProduct);
		fragment.setArguments(args);
		return fragment;
	}
	
	public static NomenclatureListFragment newInstance(String categoryId) {
		NomenclatureListFragment fragment = new NomenclatureListFragment();
		
		Bundle args = new Bundle();
	    args.putString(ARG_CATEGORY_ID, categoryId);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Arguments are read here; onCreateView overrides these values from saved state when the
		// fragment is recreated.
		if(getArguments() != null) {
			_categoryId = getArguments().getString(ARG_CATEGORY_ID);
			initFindProduct(getArguments());
			setCharacteristicId(_findProduct);
		}
	}
	
	@Override
	protected void setUpMenuInflater(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.catalog, menu);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		// With no container no view is built and no load starts, and the method returns null.
		if(container != null) {
			if(savedInstanceState != null) {
				_categoryId = savedInstanceState.getString(ARG_CATEGORY_ID);
				_charateristicId = savedInstanceState.getString(ARG_CHARACTERISTIC_ID);
				initFindProduct(savedInstanceState);
				setCharacteristicId(_findProduct);
			}
			
			view = inflater.inflate(R.layout.fragment_nomenclature_list, container, false);
			
			// Only this first adapter gets the searched product's id and guid so it can mark that
			// row; adapters built later in loadNewCategory get none.
			NomenclatureListAdapter adapter = new NomenclatureListAdapter(getActivity(), _categoryId, _findId, _findGuid, null);
			adapter.setOnProductInteractionListener(this);
			
			_listView = (ListView)view.findViewById(R.id.nomenclature_list);
			_listView.setAdapter(adapter);
			_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
					INomenclature nomenclature = _catalogResponse.getNomenclature(position);
					String categoryId = nomenclature.getId();
					
					// Folders open in place inside this fragment. The search is cleared after
					// wrapCategory so the load it started will neither re-add nor scroll to the
					// earlier searched product when it completes.
					if(nomenclature.isFolder()) {
						wrapCategory(categoryId);
						searchClear();
					} else {
						interact(FragmentAction.REPLACE_WITH_BACKSTACK, DetailFragment.newInstance(nomenclature.getId(), nomenclature.getGuid()), DetailFragment.TAG);
					}
				}
			});
			
			_filtersUsingInfo = view.findViewById(R.id.nomenclature_list_filters);
			_filtersUsingInfo.setOnClickListener(this);
			
			View clearFilter = _filtersUsingInfo.findViewById(R.id.nomenclature_list_filters_clear);
			clearFilter.setOnClickListener(this);
			
			// Starts the first load; the list stays hidden behind the progress view until
			// onTaskComplete shows it.
			runUpdateTask();
		}
		return view;
	}

	/**
	 * Leaves _findProduct as it was when the bundle has neither product key, or when the JSON
	 * fails to parse, which is logged; either way _findId and _findGuid are then derived again.
	 */
	private void initFindProduct(Bundle arguments) {
		if(arguments == null) {
			_findProduct = null;
		} else
			try {
				if(arguments.containsKey(ARG_PRODUCT)) {
					_findProduct = new Product(new JSONObject(arguments.getString(ARG_PRODUCT)));
				} else if(arguments.containsKey(ARG_MARKDOWN_PRODUCT)){
					_findProduct = new MarkDownProduct(new JSONObject(arguments.getString(ARG_MARKDOWN_PRODUCT)));
				}
			} catch (JSONException e) {
				Ln.e("FindProduct", getString(R.string.fail_create_product));
			}
			
		setFindId();
	}
	
	private void setFindId() {
		if(_findProduct != null) {
			_findId = _findProduct.getId();
			_findGuid = isMarkDownFound() ? ((MarkDownProduct) _findProduct).getGuid() : null;
		} else {
			_findId = null;
			_findGuid = null;
		}
	}
	
	/**
	 * Only a markdown search product carries a characteristic id; for any other product
	 * _charateristicId keeps its current value.
	 */
	private void setCharacteristicId(IProduct findProduct) {
		if(_findProduct instanceof MarkDownProduct) {
			_charateristicId = ((MarkDownProduct)findProduct).getCharacteristicId();
		}
	}
	
	/**
	 * The first and second fixed ids are each loaded as categories of their own; any other folder
	 * goes to wrapSubCategory. The options menu is rebuilt afterwards so its items match the new
	 * category.
	 */
	private void wrapCategory(String categoryId) {
		switch (categoryId) {
		case "00000000000000000000000000000000":
				loadNewCategory("00000000000000000000000000000000");
			break;
		case "9A0289C453F3D8B84561C652E1AB40DE":
				loadNewCategory("9A0289C453F3D8B84561C652E1AB40DE");
			break;
		
		default:
			wrapSubCategory(categoryId);
			break;
		}
		getActivity().invalidateOptionsMenu();
	}
	
	/**
	 * Inside the second fixed category a folder is loaded as a characteristic of that same
	 * category: opening folder X keeps _categoryId at the second fixed id and sets
	 * _charateristicId to X.
	 */
	private void wrapSubCategory(String categoryId) {
		if(TextUtils.equals(_categoryId, "9A0289C453F3D8B84561C652E1AB40DE")) {
			loadNewCategory("9A0289C453F3D8B84561C652E1AB40DE", categoryId);
		} else {
			loadNewCategory(categoryId);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putString(ARG_CATEGORY_ID, _categoryId);
		outState.putString(ARG_CHARACTERISTIC_ID, _charateristicId);
		
		if(_findProduct != null) {
			// The product is written as its toString under the key matching its type;
			// initFindProduct later parses that string as JSON.
			outState.putString(isMarkDownFound() ? ARG_MARKDOWN_PRODUCT : ARG_PRODUCT, _findProduct.toString());
		}
	}

	private boolean isMarkDownFound() {
		return _findProduct instanceof MarkDownProduct;
	}
	
	/**
	 * Back loads the top id of _backStack; formatBackStack then finds that id at distance 1 and
	 * pops it, so each press moves one level up until the stack is empty and the parent class
	 * handles back.
	 */
	@Override
	public boolean onBackPressed() {
		boolean handled = false;
		if(_backStack.size() > 0) {
			String backId = _backStack.peek();
			loadNewCategory(backId);
			
			handled = true;
		} else {
			handled = super.onBackPressed();
		}
		return handled;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nomenclature_list_filters: 
			openFilterSettings();
			break;
			
		case R.id.nomenclature_list_filters_clear: 
			// Clears the filters, then reloads the same category.
			clearFilters();
			refresh();
			break;
		}
	}
	
	/**
	 * Hides the filters panel, updates menu and panel visibility, and starts a new load of the
	 * current category with the current characteristic.
	 */
	@Override
	public void refresh() {
		hide(R.id.nomenclature_list_filters);
		updateCategoryId(_categoryId);
		hideOrShowFilters();
		runUpdateTask();
	}

	/**
	 * Does nothing until the options menu exists. The panel is shown only while a filter is
	 * active, and for the fixed category ids both the filter menu item and the panel are hidden.
	 */
	private void hideOrShowFilters() {
		if(_menu != null) {
			if(isFiltered()) {
				show(_filtersUsingInfo);
			} else {
				hide(_filtersUsingInfo);
			}
			
			if(TextUtils.equals(_categoryId, "00000000000000000000000000000000") ||
					TextUtils.equals(_categoryId, "00000000000000000000000000000000") ||
					TextUtils.equals(_categoryId, "9A0289C453F3D8B84561C652E1AB40DE")) {
				hideMenuItem(_menu.findItem(R.id.menu_filter));
				hide(_filtersUsingInfo);
			} else {
				showMenuItem(_menu.findItem(R.id.menu_filter));
			}
		}
	}

	/**
	 * Every result is ignored once the view or activity is gone; each sender is matched by its
	 * task TAG.
	 */
	@Override
	public void onTaskComplete(String sender, int code, String message, Object data) {
		super.onTaskComplete(sender, code, message, data);
		
		if(getView() != null && getActivity() != null) {
			if(TextUtils.equals(sender, LoadNomenclaturesAsyncTask.TAG)) {
				hide(R.id.nomenclature_list_progress);
				// On success the response replaces the list data; on failure only a toast is shown
				// and the previous data stays, and the list is shown in both cases.
				if(code == 0) {
					_catalogResponse = (CatalogResponse) data;
					
					//add displayed element from search
					if( !TextUtils.isEmpty(_findId) &&
						!_catalogResponse.hasProductWithId(_findId) &&
						_findProduct instanceof Product) {
						_catalogResponse.addSearchedProduct((Product)_findProduct);
					}
					
					NomenclatureListAdapter adapter = (NomenclatureListAdapter)_listView.getAdapter();

					adapter.setCharacteristicId(_charateristicId);
					adapter.setResponse(_catalogResponse);
					adapter.notifyDataSetChanged();
					
					String cacheKey = SELECT_CATEGORY_PREFIX + _categoryId;
					// A searched product takes priority over the cached category selection; the
					// cache key is removed after use so later reloads of the same category do not
					// jump again.
					if(!TextUtils.isEmpty(_findId)) {
						int position = adapter.getProductHltPosition();
						scrollList(position);
					} else if(getArguments().containsKey(cacheKey)) {
						String selectCategory = getArguments().getString(cacheKey);
						
						int position = adapter.getCategoryPosition(selectCategory);
						scrollList(position);
						
						getArguments().remove(cacheKey);
					}
					
					// Fills the back stack from the breadcrumbs only while it is empty, leaving
					// out the current category.
					initBackStack(_catalogResponse.getBreadcrumbs());
				} else {
					Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
				}
				show(_listView);
				hideOrShowFilters();
			} else if(TextUtils.equals(sender, RemoveProductAsyncTask.TAG)) {
				hideProgressDialog();
				
				if(code == 0) {
					ProductOperationResponse response = (ProductOperationResponse)data;
					interact(FragmentAction.UPDATE_BASKET, Basket.newInstance(response.getBasket()));
					
					NomenclatureListAdapter adapter = (NomenclatureListAdapter) _listView.getAdapter();
					// The row is found by the result's product id and guid; if it is not in the
					// current list only the basket is updated and no success toast appears.
					IProduct product = adapter.getProduct(response.getResult().getProductId(), response.getResult().getGuid());
					if(product != null) {
						product.setRemains(response.getResult().getProductCount());
						product.setReserve(response.getResult().getProductReserve());
						adapter.notifyDataSetChanged();
						Toast.makeText(getActivity(), R.string.remove_product_success, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
				}
			} else if(TextUtils.equals(sender, BuyProductAsyncTask.TAG)) {
				// No progress dialog is opened for this task, so unlike removal none is hidden
				// here.
				if(code == 0) {
					ProductOperationResponse response = (ProductOperationResponse)data;
					NomenclatureListAdapter adapter = (NomenclatureListAdapter) _listView.getAdapter();
					
					IProduct product = adapter.getProduct(response.getResult().getProductId(), response.getResult().getGuid());
					interact(FragmentAction.UPDATE_BASKET, Basket.newInstance(response.getBasket()));
					if(product != null) {
						product.setRemains(response.getResult().getProductCount());
						product.setReserve(response.getResult().getProductReserve());
						adapter.notifyDataSetChanged();
						
						Toast.makeText(getActivity(), R.string.dialog_buy_product_success, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Regular products are bought through DialogBuyProduct; its positive result updates the basket
	 * and the product object passed in here, which the adapter then redraws.
	 */
	@Override
	public void onProductBuy(final Product product) {
		DialogBuyProduct dialog = DialogBuyProduct.newInstance(product);
		dialog.setOnDialogResultListener(new DialogBuyProduct.OnDialogResultListener() {
			
			@Override
			public void onPositiveResult(int code, String message, final ProductOperationResponse data) {
				if(getView() != null && getActivity() != null) {
					if(code == 0) {
						interact(FragmentAction.UPDATE_BASKET, Basket.newInstance(data.getBasket()));
						
						product.setRemains(data.getResult().getProductCount());
						product.setReserve(data.getResult().getProductReserve());
						
						NomenclatureListAdapter adapter = (NomenclatureListAdapter) _listView.getAdapter();
						adapter.notifyDataSetChanged();
						
						Toast.makeText(getActivity(), R.string.dialog_buy_product_success, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
					}
				}
			}
			
			@Override
			public void onNegativeResult() {}
		});
		dialog.showAllowingStateLoss(getFragmentManager(), DialogBuyProduct.TAG);
	}

	@Override
	public void onProductRemove(Product product) {
		// A second removal is ignored while one runs; the progress dialog stays until
		// onTaskComplete hides it.
		if(!_taskManager.isTaskRunning(RemoveProductAsyncTask.TAG)) {
			showProgressDialog(R.string.remove_product_title, R.string.remove_product_progress);
			_taskManager.executeOnExecutor(new RemoveProductAsyncTask(), product.getId());
		}
	}

	@Override
	public void onMarkDownProductBuy(MarkDownProduct product) {
		if(!_taskManager.isTaskRunning(BuyProductAsyncTask.TAG)) {
			// Markdown buys skip the dialog and run the task with the product id, "1" and the
			// guid; the result arrives in onTaskComplete under BuyProductAsyncTask.TAG.
			_taskManager.execute(new BuyProductAsyncTask(), product.getId(), "1", product.getGuid());
		}
	}

	@Override
	public void onMarkDownProductRemove(MarkDownProduct product) {
		if(!_taskManager.isTaskRunning(RemoveProductAsyncTask.TAG)) {
			showProgressDialog(R.string.remove_product_title, R.string.remove_product_progress);
			_taskManager.executeOnExecutor(new RemoveProductAsyncTask(), product.getId(), product.getGuid());
		}
	}
	
	@Override
	public void onProductAddCompare(Product product) {
		if(getView() != null && getActivity() != null) {
			// At most 5 compare codes are kept; a sixth add only shows a warning. A successful add
			// redraws the rows and rebuilds the menu.
			if(App.current().getCompareCodes().size() < 5) {
				App.current().getCompareCodes().add(product.getCode());
				
				NomenclatureListAdapter adapter = (NomenclatureListAdapter) _listView.getAdapter();
				adapter.notifyDataSetChanged();
				
				getActivity().invalidateOptionsMenu();
			} else {
				Toast.makeText(getActivity(), getString(R.string.nomenclature_compare_warning, 5), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void onProductRemoveCompare(Product product) {
		if(getView() != null && getActivity() != null) {
			App.current().getCompareCodes().remove(product.getCode());
			
			NomenclatureListAdapter adapter = (NomenclatureListAdapter) _listView.getAdapter();
			adapter.notifyDataSetChanged();
			
			getActivity().invalidateOptionsMenu();
		}
	}
	
	private void updateCategoryId(String categoryId) {
		_categoryId = categoryId;
	}

	/**
	 * Removes both product keys from the arguments as well as the fields, so a later recreation
	 * does not restore the old search.
	 */
	private void searchClear() {
		getArguments().remove(ARG_PRODUCT);
		getArguments().remove(ARG_MARKDOWN_PRODUCT);
		
		_findProduct = null;
		_findId = null;
		_findGuid = null;
	}
	
	/**
	 * Keeps the price and warehouse filters across categories while clearFilters resets the rest.
	 * The back stack is updated from the old _categoryId before that field is overwritten, so
	 * these steps must stay in this order.
	 */
	private void loadNewCategory(String categoryId, String charateristicId) {
		boolean hasPrice = App.current().getProductFilter().hasPrice();
		GoodsAvailability onWarehouse = App.current().getProductFilter().onWareHouse();
		
		clearFilters();
		
		App.current().getProductFilter().setHasPrice(hasPrice);
		App.current().getProductFilter().setOnWareHouse(onWarehouse);
		
		formatBackStack(_categoryId, categoryId);
		
		// A fresh adapter per category, built without search ids, so no row stays highlighted
		// after navigating.
		NomenclatureListAdapter adapter = new NomenclatureListAdapter(getActivity(), categoryId, null);
		adapter.setOnProductInteractionListener(this);
		_listView.setAdapter(adapter);
		
		_categoryId = categoryId;
		_charateristicId = charateristicId;
		
		adapter.setCharacteristicId(_charateristicId);
		
		refresh();
	}
	
	private void loadNewCategory(String categoryId) {
		loadNewCategory(categoryId, "");
	}
	
	/**
	 * Cancels any running load before starting one for the current _categoryId and
	 * _charateristicId; the list and filters panel stay hidden until onTaskComplete.
	 */
	private void runUpdateTask() {
		if(_taskManager.isTaskRunning(LoadNomenclaturesAsyncTask.TAG)) {
			_taskManager.cancelTask(LoadNomenclaturesAsyncTask.TAG);
		}
		
		show(R.id.nomenclature_list_progress);
		hide(_listView);
		hide(_filtersUsingInfo);
		_taskManager.executeOnExecutor(new LoadNomenclaturesAsyncTask(), _categoryId, _charateristicId);
	}
	
	private void initBackStack(List<Breadcrumb> breadcrumbs) {
		if(_backStack.isEmpty() && breadcrumbs != null && !breadcrumbs.isEmpty()) {
			for(Breadcrumb breadcrumb : breadcrumbs) {
				if(!TextUtils.equals(breadcrumb.getId(), _categoryId))
					_backStack.push(breadcrumb.getId());
			}
		}
	}
	
	/**
	 * Posting defers setSelection until the list has taken in the new data set.
	 */
	private void scrollList(final int position) {
		_listView.post(new Runnable() {
			@Override
			public void run() {
				_listView.setSelection(position);
			}
		});
	}
	
	/**
	 * Stack.search gives the 1-based distance from the top, or -1 when absent. With stack [A, B,
	 * C] and C on top, moving to B gives 2, so C and B are popped and [A] remains; moving to a new
	 * id D pushes the current category instead. Moving to the first fixed id empties the stack.
	 */
	private void formatBackStack(final String currCategoryId, String newCategoryId) {
		if(TextUtils.equals(newCategoryId, "00000000000000000000000000000000")) {
			_backStack.clear();
		} else {
			int index = _backStack.search(newCategoryId);
			if(index != -1) {
				for(int i = 0; i < index; i++) {
					_backStack.pop();
				}
			} else {
				_backStack.push(currCategoryId);
			}
		}
	}
}
