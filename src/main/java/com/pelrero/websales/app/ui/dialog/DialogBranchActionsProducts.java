/*
 * Shows the products of a MarketingAction and opens a product's detail screen when one is tapped.
 * The action arrives through newInstance's arguments, is moved into a field in onCreate and is
 * saved in onSaveInstanceState, so it survives recreation. onCreateView either lists the products
 * the action already holds or fetches them with GetBranchActionProductsAsyncTask. onTaskComplete
 * stores fetched products back on the action, so a recreated dialog lists them without fetching
 * again.
 */
package com.pelrero.websales.app.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.views.MarketingAction;
import com.pelrero.websales.app.core.views.MarketingActionProduct;
import com.pelrero.websales.app.ui.adapter.BranchActionsProductsAdapter;
import com.pelrero.websales.app.ui.custom.ErrorView;
import com.pelrero.websales.app.ui.custom.ProgressView;
import com.pelrero.websales.app.ui.fragment.FragmentAction;
import com.pelrero.websales.app.ui.fragment.nomenclature.detail.DetailFragment;
import com.pelrero.websales.app.ui.tasks.actions.GetBranchActionProductsAsyncTask;

import java.util.ArrayList;

public class DialogBranchActionsProducts extends BaseDialogFragment {
        public static final String TAG = DialogBranchActionsProducts.class.getSimpleName();
        private static final String ARG_ACTION = "action";

        private MarketingAction _action;
        private ErrorView _errorView;
        private ProgressView _progressView;
        private ListView _productsList;
        private View _empty;

        public static DialogBranchActionsProducts newInstance(MarketingAction action) {
                DialogBranchActionsProducts dialog = new DialogBranchActionsProducts();
                Bundle args = new Bundle();
                args.putParcelable(ARG_ACTION, action);
                dialog.setArguments(args);
                return dialog;
        }

        /**
         * Public no-argument constructor that the framework needs to recreate the fragment;
         * newInstance is the entry point that supplies the action.
         */
        @SuppressWarnings("UnusedDeclaration")
        public DialogBranchActionsProducts() {}

        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                if (getArguments() != null) {
                        _action = getArguments().getParcelable(ARG_ACTION);
                        // Arguments are emptied after reading, so from here on _action is held
                        // in the field and the saved instance state.
                        getArguments().clear();
                }
                // After a recreation the cleared arguments yield null, so the action is read from
                // the saved state instead.
                if (_action == null && savedInstanceState != null)
                        _action = savedInstanceState.getParcelable(ARG_ACTION);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
                super.onSaveInstanceState(outState);
                // The saved action includes any products fetched during this session.
                outState.putParcelable(ARG_ACTION, _action);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                getDialog().setTitle(getString(R.string.branch_actions_products_dialog_title));
                View v = inflater.inflate(R.layout.dialog_branch_actions_products, container, false);
                _errorView = (ErrorView) v.findViewById(R.id.dialog_branch_actions_products_error);
                _progressView = (ProgressView) v.findViewById(R.id.dialog_branch_actions_products_progress);
                _empty = v.findViewById(R.id.dialog_branch_actions_products_empty);
                _productsList = (ListView) v.findViewById(R.id.branch_actions_products_list);

                // Products are loaded from the server only when the action doesn't carry them yet
                if (_action.getMAProducts().size() == 0) {
                        // A fetch that is still running is cancelled before a new one starts, so a
                        // view created again does not leave two fetches running.
                        if (_taskManager.isTaskRunning(GetBranchActionProductsAsyncTask.TAG))
                                _taskManager.cancelTask(GetBranchActionProductsAsyncTask.TAG);
                        _taskManager.execute(new GetBranchActionProductsAsyncTask(), _action.getId());
                        // The progress view stays visible until onTaskComplete hides it.
                        _progressView.setVisibility(View.VISIBLE);
                } else fillProductsList(_action.getMAProducts());

                return v;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onTaskComplete(String sender, int code, String message, Object data) {
                super.onTaskComplete(sender, code, message, data);
                // Results that arrive after the view or activity is gone are dropped.
                if (getActivity() == null || getView() == null) return;

                // The progress view is hidden for any completed task, before the sender is
                // checked.
                _progressView.setVisibility(View.GONE);

                if (TextUtils.equals(sender, GetBranchActionProductsAsyncTask.TAG)) {
                        if (code == 0) {
                                ArrayList<MarketingActionProduct> products;

                                // A null payload on success is treated as an empty list, which
                                // shows the empty view instead of the list.
                                if (data == null) products = new ArrayList<MarketingActionProduct>(0);
                                else products = (ArrayList<MarketingActionProduct>) data;

                                if (products.size() == 0) {
                                        _empty.setVisibility(View.VISIBLE);
                                } else {
                                        // Only a non-empty result is stored on the action; an
                                        // empty one leaves its product list empty, so a recreated
                                        // view fetches again.
                                        _action.setMAProducts(products);
                                        fillProductsList(products);
                                }
                        } else {
                                // On any non-zero code the task's message goes to the error view
                                // and the list stays hidden.
                                _errorView.setText(message);
                                _errorView.setVisibility(View.VISIBLE);
                        }
                }
        }

        private void fillProductsList(ArrayList<MarketingActionProduct> products) {
                // The adapter is final so the click listener can read the tapped product from it.
                final BranchActionsProductsAdapter adapter = new BranchActionsProductsAdapter(getActivity(), products);
                _productsList.setAdapter(adapter);
                _productsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Asks the host activity, through interact, to replace the current
                                // screen with the product's detail fragment on the back stack,
                                // then closes the dialog. Example: tapping row 2 opens the details
                                // for the id of adapter.getItem(2).
                                interact(FragmentAction.REPLACE_WITH_BACKSTACK,
                                        DetailFragment.newInstance(adapter.getItem(position).getId(), ""), DetailFragment.TAG);
                                dismissAllowingStateLoss();
                        }
                });
                _productsList.setVisibility(View.VISIBLE);
        }
}
