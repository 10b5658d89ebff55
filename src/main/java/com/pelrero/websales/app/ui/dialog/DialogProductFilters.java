/*
 * Lets the user edit product list filters in a dialog: a has-price checkbox, a warehouse
 * availability radio group, a price range bar, and extended filters made of a kind plus controls
 * for that kind. Once the activity exists, the category's filter description loads in the
 * background. onTaskComplete stores it in _response and calls refresh, which fills the widgets
 * from the filters held by App. Clicking the extended area opens a kind spinner, and its selection
 * builds editable control views. Yes copies the widget state back into App, saves it and reports
 * whether anything differs from the defaults. No only reports, and Reset clears everything and
 * refreshes.
 */
package com.pelrero.websales.app.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.appyvet.rangebar.RangeBar;
import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.sale.Filters.ExtendedFilters;
import com.pelrero.websales.app.core.sale.Filters.ProductFilters;
import com.pelrero.websales.app.core.sale.GoodsAvailability;
import com.pelrero.websales.app.core.views.catalog.filters.CatalogFiltersResponse;
import com.pelrero.websales.app.core.views.catalog.filters.Control;
import com.pelrero.websales.app.core.views.catalog.filters.Item;
import com.pelrero.websales.app.ui.adapter.FilterSpinnerAdapter;
import com.pelrero.websales.app.ui.custom.catalog.filters.FilterView;
import com.pelrero.websales.app.ui.tasks.nomenclature.LoadExtendedFiltersAsyncTask;

import java.util.ArrayList;

public class DialogProductFilters extends BaseDialogFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    public static final String TAG = DialogProductFilters.class.getSimpleName();
    private static final String ARG_CATEGORY_ID = "CategoryID";

    /**
     * Filter description for the category, null until a load succeeds; the price bar, the kind
     * selector and isFiltered all depend on it.
     */
    private CatalogFiltersResponse _response;
    /**
     * Current pin values, copied into _filters only when Yes is pressed, so moving the bar and
     * then pressing No leaves the saved bounds untouched.
     */
    private int _minPrice;
    private int _maxPrice;
    private ProductFilters _filters;
    private ExtendedFilters _extendedFilters;
    private OnDialogResultListener _onDialogResultListener;
    /**
     * Assigned in setExtendedFilters and later read by onItemSelected, getChangedControls and
     * clearExtendedFiltersViews.
     */
    private LinearLayout _controlsHolder;

    /**
     * Both callbacks receive isFiltered(): on Yes it is computed after saving, and on No from the
     * unchanged state.
     */
    public interface OnDialogResultListener {
        void onNegativeResult(boolean isFiltered);

        void onPositiveResult(boolean isFiltered);
    }

    public static DialogProductFilters newInstance(String categoryId) {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_CATEGORY_ID, categoryId);
        DialogProductFilters dialog = new DialogProductFilters();
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.dialog_product_filters_title);
        View v = inflater.inflate(R.layout.dialog_product_filters, null);

        v.findViewById(R.id.btnYes).setOnClickListener(this);
        v.findViewById(R.id.btnNo).setOnClickListener(this);
        v.findViewById(R.id.btnReset).setOnClickListener(this);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no arguments nothing loads, and refresh then runs only after Reset.
        if (getArguments() != null) {
            loadCategoryFilters(getArguments().getString(ARG_CATEGORY_ID));
        }
    }

    private void refresh() {
        if (getView() == null) return;
        // Filters are taken from App lazily and kept, so a Reset that clears them in place shows
        // up on the next refresh.
        if (_filters == null) {
            _filters = App.current().getProductFilter();
        }
        if (_extendedFilters == null) {
            _extendedFilters = App.current().getExtendedFilters();
        }

        CheckBox hasPriceFlag = (CheckBox) getView().findViewById(R.id.dialog_product_filter_has_price_flag);
        hasPriceFlag.setChecked(_filters.hasPrice());

        RadioGroup onWarehouseFlag = (RadioGroup) getView().findViewById(R.id.dialog_product_filter_on_warehouse);
        // The availability's filter index is used as a child position in the radio group;
        // saveFilters maps it back through indexOfChild.
        onWarehouseFlag.check(onWarehouseFlag.getChildAt(_filters.onWareHouse().getFilterIndex()).getId());

        setRangeBarParameters();
        setExtendedFilters();
    }

    private void setRangeBarParameters() {
        if (getView() == null || _response == null || _filters == null) return;
        final RangeBar rangeBar = (RangeBar) getView().findViewById(R.id.dialog_product_price_rangebar);
        final TextView leftPrice = (TextView) getView().findViewById(R.id.dialog_product_price_range_left);
        final TextView rightPrice = (TextView) getView().findViewById(R.id.dialog_product_price_range_right);

        // Dividing the span by 100 gives 100 intervals, so pin indices run from 0 to 100; with
        // prices 200 and 1200 the tick step is 10.
        float rangeInterval = (_response.getMaxPrice() - _response.getMinPrice()) / 100f;
        rangeBar.setTickEnd(_response.getMaxPrice()); //As MAX_PRICE
        rangeBar.setTickStart(_response.getMinPrice()); //As MIN_PRICE
        rangeBar.setTickInterval(rangeInterval); //Interval between ticks

        // Saved bounds outside the category's range are reset to its edges: against a range of 200
        // to 1200, a saved minimum of 50 becomes 200 and a saved maximum of 5000 becomes 1200.
        if (_filters.getMinPrice() < _response.getMinPrice() || _filters.getMinPrice() > _response.getMaxPrice()) {
            _filters.setMinPrice(_response.getMinPrice());
        }
        if (_filters.getMaxPrice() > _response.getMaxPrice() || _filters.getMaxPrice() < _response.getMinPrice()) {
            _filters.setMaxPrice(_response.getMaxPrice());
        }
        _minPrice = _filters.getMinPrice();
        _maxPrice = _filters.getMaxPrice();

        leftPrice.setText(getString(R.string.price_amount, String.valueOf(_minPrice)));
        rightPrice.setText(getString(R.string.price_amount, String.valueOf(_maxPrice)));

        rangeBar.setRangePinsByValue(_minPrice, _maxPrice); //As current user value

        rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                // Pins are pulled back into the 0 to 100 index range set by the tick interval
                // above.
                if (leftPinIndex < 0) {
                    rangeBar.setRangePinsByIndices(0, rightPinIndex);
                }
                if (rightPinIndex > 100) {
                    rangeBar.setRangePinsByIndices(leftPinIndex, 100);
                }
                leftPrice.setText(getString(R.string.price_amount, leftPinValue));
                rightPrice.setText(getString(R.string.price_amount, rightPinValue));

                // Pin values arrive as text and may carry a fraction, so they are parsed and
                // rounded: 349.6 becomes 350.
                _minPrice = Math.round(Float.parseFloat(leftPinValue));
                _maxPrice = Math.round(Float.parseFloat(rightPinValue));
            }
        });

        // The formatter returns the value unchanged, so the pin shows the same text as the labels.
        rangeBar.setPinTextFormatter(new RangeBar.PinTextFormatter() {
            @Override
            public String getText(String value) {
                return value;
            }
        });
    }

    private void setExtendedFilters() {
        if (getView() == null) return;
        LinearLayout filterWrapper = (LinearLayout) getView().findViewById(R.id.dialog_product_filter_extended_wrapper);
        // Every refresh attaches this click listener again, so after Reset the kind selector can
        // be opened once more.
        filterWrapper.setOnClickListener(this);
        LinearLayout filtersInfoHolder = (LinearLayout) getView().findViewById(R.id.dialog_product_filter_extended_info);
        _controlsHolder = (LinearLayout) getView().findViewById(R.id.dialog_product_filter_controls_holder);

        // The empty hint shows only when there is no kind (null or id -1) and there are no saved
        // controls.
        if ((_extendedFilters.getKind() == null || _extendedFilters.getKind().getId() == -1)
                && (_extendedFilters.getControls() == null || _extendedFilters.getControls().isEmpty())) {
            filterWrapper.findViewById(R.id.dialog_product_filter_extended_empty).setVisibility(View.VISIBLE);
        } else {
            filterWrapper.findViewById(R.id.dialog_product_filter_extended_empty).setVisibility(View.INVISIBLE);

            // A kind line is added only for a real kind id, zero or above.
            if (_extendedFilters.getKind().getId() >= 0) {
                TextView kindView = new TextView(getContext());
                kindView.setText(getString(R.string.dialog_product_extended_filters_kind) + " " + _extendedFilters.getKind().getTitle());
                int padding = getResources().getDimensionPixelSize(R.dimen.extended_filter_padding);
                kindView.setPadding(padding, padding, padding, padding);
                filtersInfoHolder.addView(kindView);
            }
            // Each saved control is shown read-only together with its base control, which is
            // looked up by base id in the same extended filters.
            for (Control savedControl : _extendedFilters.getControls()) {
                FilterView filterView = FilterView.create(savedControl.getType());
                filterView.setData(_extendedFilters.getControlById(savedControl.getBaseId()), savedControl);
                filtersInfoHolder.addView(filterView.getInformView(this));
            }
        }
    }

    private void showKindFilterSelector(LinearLayout filterWrapper) {
        if (filterWrapper == null || _response == null) return;

        Spinner kinds = (Spinner) filterWrapper.findViewById(R.id.dialog_product_filter_kind);
        SpinnerAdapter adapter = new FilterSpinnerAdapter(getActivity(), _response.getKindControls());
        kinds.setAdapter(adapter);
        // The selector is shown and wired only when the category offers kinds. The listener is set
        // before setSelection so that the preselected kind also builds its controls in
        // onItemSelected.
        if (!adapter.isEmpty()) {
            filterWrapper.findViewById(R.id.dialog_product_filter_kind_holder).setVisibility(View.VISIBLE);
            kinds.setOnItemSelectedListener(this);
            kinds.setSelection(getCurrentKindPosition());
        }
    }

    private int getCurrentKindPosition() {
        if (_extendedFilters == null || _response == null || _response.getKindControls() == null) return 0;
        int id = _extendedFilters.getKind().getId();

        // Finds the saved kind in the category's kind list: if saved id 7 sits at index 2, the
        // spinner starts there, and an id not in the list falls back to 0.
        for (int i = 0; i < _response.getKindControls().size(); i++) {
            if (id == _response.getKindControls().get(i).getId()) {
                return i;
            }
        }
        return 0;
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        FilterSpinnerAdapter adapter = (FilterSpinnerAdapter) parent.getAdapter();
        int kindId = adapter.getItem(position).getId();

        // Old controls are dropped on every selection; id -1 leaves the holder empty, and
        // getChangedControls then returns null.
        _controlsHolder.removeAllViews();
        if (kindId != -1) {
            ArrayList<FilterView> viewControls = getUpdatedFilterViews(kindId);
            if (!viewControls.isEmpty()) {
                for (FilterView control : viewControls) {
                    _controlsHolder.addView(control.getView(this));
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing
    }


    private ArrayList<FilterView> getUpdatedFilterViews(int kindId) {
        ArrayList<FilterView> views = new ArrayList<>();
        FilterView controlView;
        ArrayList<Control> controls = _response.getControlsByKindId(kindId);
        Control savedControl;

        for (Control control : controls) {
            controlView = FilterView.create(control.getType());
            savedControl = null;
            // Saved values are reused only when the chosen kind is the saved one, matched by
            // control id; if two saved controls share an id, the later one wins.
            if (kindId == _extendedFilters.getKind().getId()) { //If is filtered with this kind
                for (Control extendedControl : _extendedFilters.getControls()) {
                    if (TextUtils.equals(extendedControl.getId(), control.getId())) { //If is saved already
                        savedControl = extendedControl;
                    }
                }
            }
            controlView.setData(control, savedControl);
            views.add(controlView);
        }

        return views;
    }

    /**
     * If the kind selector was never opened, the spinner has no adapter. The extended filters then
     * stay as App holds them.
     */
    private void fillExtendedFilters() {
        Item kind = getSelectedKind();
        if (kind == null) {
            _extendedFilters = App.current().getExtendedFilters();
        } else {
            // A new object replaces the saved one, so controls of an earlier kind are not kept.
            _extendedFilters = new ExtendedFilters();
            _extendedFilters.setKind(kind);
            ArrayList<Control> controls = getChangedControls();
            // With no controls shown the new filters keep their empty list.
            if (controls != null) _extendedFilters.setControls(controls);
        }
    }

    /**
     * Returns null when the view is gone or the spinner was never given an adapter.
     */
    private Item getSelectedKind() {
        Item item = null;
        if (getView() != null) {
            Spinner kindSpinner = (Spinner) getView().findViewById(R.id.dialog_product_filter_kind);
            FilterSpinnerAdapter adapter = (FilterSpinnerAdapter) kindSpinner.getAdapter();
            if (adapter != null) {
                item = adapter.getItem(kindSpinner.getSelectedItemPosition());
            }
        }
        return item;
    }

    private ArrayList<Control> getChangedControls() {
        ArrayList<Control> controls = new ArrayList<>();
        int count = _controlsHolder.getChildCount();

        // Returning null rather than an empty list tells fillExtendedFilters to leave the new
        // filters' list as it is.
        if (count <= 0) {
            return null;
        } else {
            for (int i = 0; i < count; i++) {
                // Each child carries its FilterView as its tag. setChanges reads the edited widget
                // into it before getData is called, and controls whose data stays null are
                // skipped.
                FilterView filterView = (FilterView) _controlsHolder.getChildAt(i).getTag();
                filterView.setChanges(_controlsHolder.getChildAt(i));
                if (filterView.getData() != null) {
                    controls.add(filterView.getData());
                }
            }
        }
        return controls;
    }

    private void clear() {
        // Filters are cleared in place and the views torn down; onClick then calls refresh to show
        // the cleared state.
        if (_extendedFilters != null) _extendedFilters.clear();
        if (_filters != null) _filters.clear();
        clearExtendedFiltersViews();
    }

    /**
     * Hides the kind selector and removes both the editable controls and the read-only summary,
     * leaving only the empty hint visible.
     */
    private void clearExtendedFiltersViews() {
        if (getView() == null) return;
        getView().findViewById(R.id.dialog_product_filter_kind_holder).setVisibility(View.INVISIBLE);
        if (_controlsHolder != null) {
            _controlsHolder.removeAllViews();
        }
        LinearLayout filtersInfoHolder = (LinearLayout) getView().findViewById(R.id.dialog_product_filter_extended_info);
        if (filtersInfoHolder != null) {
            filtersInfoHolder.removeAllViews();
            filtersInfoHolder.setVisibility(View.INVISIBLE);
        }

        View empty = getView().findViewById(R.id.dialog_product_filter_extended_empty);
        if (empty != null) {
            empty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnYes:
                saveFilters();
                dismiss();
                break;
            case R.id.btnNo:
                negativeResult();
                dismiss();
                break;
            case R.id.btnReset:
                clear();
                refresh();
                break;
            // Here v is the wrapper itself, so its child lookups stay inside the extended area.
            case R.id.dialog_product_filter_extended_wrapper:
                v.findViewById(R.id.dialog_product_filter_extended_empty).setVisibility(View.INVISIBLE);
                v.findViewById(R.id.dialog_product_filter_extended_info).setVisibility(View.INVISIBLE);

                showKindFilterSelector((LinearLayout) v);
                // Only the first click on the wrapper opens the kind selector
                v.setOnClickListener(null);
                break;
        }
    }

    private void saveFilters() {
        if (getView() == null) return;
        CheckBox hasPriceFlag = (CheckBox) getView().findViewById(R.id.dialog_product_filter_has_price_flag);
        RadioGroup onWarehouseFlag = (RadioGroup) getView().findViewById(R.id.dialog_product_filter_on_warehouse);

        if (_filters == null) {
            _filters = App.current().getProductFilter();
        }

        _filters.setHasPrice(hasPriceFlag.isChecked());
        // The checked button's position is turned back into an availability through its filter
        // index.
        View checkedChild = onWarehouseFlag.findViewById(onWarehouseFlag.getCheckedRadioButtonId());
        _filters.setOnWareHouse(GoodsAvailability.getByFilterIndex(onWarehouseFlag.indexOfChild(checkedChild)));

        // Without a response the price bar was never set, so the saved bounds stay.
        if (_response != null) {
            _filters.setMinPrice(_minPrice);
            _filters.setMaxPrice(_maxPrice);
        }

        // Runs after the prices are set and before App receives both objects and persists them.
        fillExtendedFilters();

        App.current().setProductFilters(_filters);
        App.current().setExtendedFilters(_extendedFilters);
        App.current().save();
        // Called last so that isFiltered sees the saved state.
        positiveResult();
    }

    private void loadCategoryFilters(String categoryId) {
        // An empty id or this fixed constant id starts no load, so _response stays null and the
        // price bar and kind selector stay unset.
        if (TextUtils.isEmpty(categoryId) || TextUtils.equals("00000000000000000000000000000000", categoryId)) {
            return;
        }

        // A running load is cancelled first so that two loads for this dialog do not run at once.
        if (_taskManager.isTaskRunning(LoadExtendedFiltersAsyncTask.TAG)) {
            _taskManager.cancelTask(LoadExtendedFiltersAsyncTask.TAG);
        }
        _taskManager.executeOnExecutor(new LoadExtendedFiltersAsyncTask(categoryId));
    }

    /**
     * Without a response it reports false. Otherwise it reports false only when two things hold.
     * First, the extended filters are null, have no kind, or have kind -1 with no controls.
     * Second, the product filters are null or match a fresh ProductFilters on has-price and
     * warehouse code, with the category's full price range. Any other state reports true.
     */
    private boolean isFiltered() {
        if (_response != null) {
            ProductFilters defFilters = new ProductFilters();
            defFilters.setMinPrice(_response.getMinPrice());
            defFilters.setMaxPrice(_response.getMaxPrice());
            if ((_extendedFilters == null || (_extendedFilters.getKind() == null)
                    || (_extendedFilters.getKind().getId() == -1)
                    && (_extendedFilters.getControls() == null || _extendedFilters.getControls().size() == 0))
                    && (_filters == null
                    || (_filters.hasPrice() == defFilters.hasPrice())
                    && _filters.getMinPrice() == defFilters.getMinPrice()
                    && _filters.getMaxPrice() == defFilters.getMaxPrice()
                    && _filters.onWareHouse().getCode() == defFilters.onWareHouse().getCode())) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    public void onShowProgress(String sender, boolean refresh) {
        super.onShowProgress(sender, refresh);
        View view = getView();
        if (view != null) {
            // A refresh value of true means loading, so the progress view replaces the form; false
            // brings the form back.
            if (refresh) {
                view.findViewById(R.id.dialog_product_load_filters_progress).setVisibility(View.VISIBLE);
                view.findViewById(R.id.dialog_product_filters).setVisibility(View.INVISIBLE);
            } else {
                view.findViewById(R.id.dialog_product_load_filters_progress).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.dialog_product_filters).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onTaskComplete(String sender, int code, String message, Object data) {
        super.onTaskComplete(sender, code, message, data);
        // Code 0 is success, and any other code shows the message. refresh runs in both cases, so
        // the checkbox and radio group are filled even when the price bar cannot be.
        if (code == 0) {
            _response = (CatalogFiltersResponse) data;
        } else {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
        refresh();
    }

    public void setOnDialogResultListener(OnDialogResultListener listener) {
        _onDialogResultListener = listener;
    }

    private void negativeResult() {
        if (_onDialogResultListener != null) {
            _onDialogResultListener.onNegativeResult(isFiltered());
        }
    }

    private void positiveResult() {
        if (_onDialogResultListener != null) {
            _onDialogResultListener.onPositiveResult(isFiltered());
        }
    }
}
