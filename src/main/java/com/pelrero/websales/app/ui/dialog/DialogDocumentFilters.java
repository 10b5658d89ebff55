/*
 * A dialog that edits the saved filters for one document list type. The type arrives as a
 * Serializable argument, and onCreate loads a DocumentsFilters for it. fillView sets the paid,
 * in-stock and halted checkboxes from the filter's string parameters, then shows a type-specific
 * section: a period list for "site" or a reserve checkbox for "my". Yes copies the view state into
 * the filter, saves the filter and the App, then notifies the listener. Reset swaps in a fresh
 * filter of the same type and refills the view. No notifies the negative callback.
 */
package com.pelrero.websales.app.ui.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.sale.Filters.DocumentsFilters;
import com.pelrero.websales.app.ui.adapter.SingleChoiceAdapter;
import com.pelrero.websales.app.ui.fragment.document.DocumentListType;
import com.pelrero.websales.app.ui.fragment.document.DocumentsFragment;
import com.pelrero.websales.app.ui.fragment.document.IDocumentsFilterDialog;

import java.util.ArrayList;
import java.util.List;

public class DialogDocumentFilters extends BaseDialogFragment
    implements View.OnClickListener,
               AdapterView.OnItemClickListener,
               IDocumentsFilterDialog
{

  // region Nested definition(s)

  public static class PeriodHolder{
    public String title;
    public int value;

    public PeriodHolder(String title, int value) {
      this.title = title;
      this.value = value;
    }

    @Override
    public String toString() {
      return  title;
    }
  }

  // endregion

  // region Fields, constants

  public static final String TAG = DialogDocumentFilters.class.getSimpleName();

  private static final String ARG_DOCUMENT_LIST_TYPE = "doc_list_type";

  private DocumentsFilters _filter;

  private DocumentsFragment.OnDialogResultListener _onDialogResultListener;

  //endregion

  //region Constructors

  public static DialogDocumentFilters newInstance(DocumentListType type) {
    DialogDocumentFilters dialog = new DialogDocumentFilters();

    Bundle args = new Bundle();
    args.putSerializable(ARG_DOCUMENT_LIST_TYPE, type);
    dialog.setArguments(args);

    return dialog;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    DocumentListType type = null;

    if (this.getArguments() != null) {

      type = (DocumentListType) this.getArguments().getSerializable(ARG_DOCUMENT_LIST_TYPE);

    }

    // A missing type closes the dialog, yet getFilter is still called with null; onCreateView
    // builds nothing while _filter is null.
    if (type == null) {
      dismissAllowingStateLoss();
    }

    _filter = DocumentsFilters.getFilter(type);
  }

  //endregion

  //region Overrides

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = null;

    if (_filter != null) {
      getDialog().setTitle(R.string.dialog_document_filters_title);

      view = inflater.inflate(R.layout.dialog_document_filters, null);
      fillView(view);

      view.findViewById(R.id.btnYes).setOnClickListener(this);
      view.findViewById(R.id.btnNo).setOnClickListener(this);
      view.findViewById(R.id.btnReset).setOnClickListener(this);
    }

    return view;
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btnNo:
        // Выход по Отмена
        negativeResult();
        dismissAllowingStateLoss();
        break;
      case R.id.btnYes:
        // Выход сохранием настроек
        saveFilters();
        dismissAllowingStateLoss();
        break;
      case R.id.btnReset:
        // Сброс фильтров
        _filter = DocumentsFilters.getNewFilter(_filter.getFilterType());
        refresh();
        break;
    }
  }

  // region AdapterView.OnItemClickListener

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    switch (parent.getId()) {
      case R.id.dialog_document_filter_period_list:
        // Clicking a row marks it in the adapter and redraws the list so that the check mark moves
        // to that row.
        SingleChoiceAdapter adapter = (SingleChoiceAdapter)parent.getAdapter();
        adapter.setSelected(position);
        adapter.notifyDataSetChanged();
        break;
      default:
        break;
    }
  }

  // endregion

  //endregion

  //region Private

  private void refresh() {
    View view = getView();
    // getView is null before the view exists, so a reset at that point only replaces the filter.
    if (view != null && _filter != null) {
      fillView(view);
    }
  }

  private void fillView(View view) {
    CheckBox paidFlag = (CheckBox)view.findViewById(R.id.dialog_document_filter_paid_flag);
    CheckBox inStockFlag = (CheckBox)view.findViewById(R.id.dialog_document_filter_in_stock_flag);
    CheckBox haltedFlag = (CheckBox)view.findViewById(R.id.dialog_document_filter_halted_flag);

    // Parameters hold their value as a string in Key; parseBoolean gives true only for "true" in
    // any letter case, and false for anything else, including null.
    paidFlag.setChecked(Boolean.parseBoolean(_filter.getParameter("paid")
                                                 .Key));
    inStockFlag.setChecked(Boolean.parseBoolean(
        _filter.getParameter("inStock").Key));
    haltedFlag.setChecked(Boolean.parseBoolean(_filter.getParameter(
        "halted").Key));

    // The type is compared by string, and types other than "site" and "my" get only the three
    // shared checkboxes.
    switch (_filter.getFilterType()) {
      case "site":
        this.fillSiteDocsFilters(view);
        break;
      case "my":
        this.fillMyDocsFilters(view);
        break;
    }

  }

  /**
   * Заполнить поля фильтров моих документов
   */
  private void fillMyDocsFilters(@NonNull View view) {

    CheckBox reserveFlag = (CheckBox)view.findViewById(R.id.dialog_document_filter_reserve_flag);
    reserveFlag.setChecked(Boolean.parseBoolean(
        _filter.getParameter("reserve").Key));
    // The reserve checkbox stays hidden unless the filter type is "my".
    reserveFlag.setVisibility(View.VISIBLE);
  }

  /**
   * Заполнить поля фильтров документов сайта
   */
  private void fillSiteDocsFilters(@NonNull View view) {

    // Заполнение данных для списка периодов выгрузки
    final ArrayList<PeriodHolder> periodHolders = new ArrayList<>(4);
    // The order of the rows matters, because getCurrentPeriod returns an index into this list.
    periodHolders.add(new PeriodHolder(getString(R.string.dialog_document_filter_period_one_day), 1));
    periodHolders.add(new PeriodHolder(getString(R.string.dialog_document_filter_period_two_days), 2));
    periodHolders.add(new PeriodHolder(getString(R.string.dialog_document_filter_period_week), 7));
    periodHolders.add(new PeriodHolder(getString(R.string.dialog_document_filter_period_two_weeks), 14));

    // Создание и заполнение списка периодов выгрузки
    final ListView periodList = (ListView)view.findViewById(R.id.dialog_document_filter_period_list);
    final SingleChoiceAdapter periodAdapter = new SingleChoiceAdapter(
        getActivity(),
        periodHolders,
        getCurrentPeriod(periodHolders));
    periodList.setAdapter(periodAdapter);
    periodList.setOnItemClickListener(this);

    // Показ панели со списком периодов выгрузки
    view.findViewById(R.id.dialog_site_document_filter).setVisibility(View.VISIBLE);
  }

  /**
   * Текущий период выгрузки для отображения галочки
   */
  private int getCurrentPeriod(List<PeriodHolder> periodHolders) {
    // parseInt throws on a non-numeric value. Traced through the loop, "7" gives index 2, while
    // "3" matches no row and gives -1.
    final int currPeriodValue = Integer.parseInt(_filter
                                                     .getParameter("d-period")
                                                     .Key);

    for (int i = 0; i < periodHolders.size(); i++) {
      if (periodHolders.get(i).value == currPeriodValue) {
        return i;
      }
    }

    return -1;
  }

  /**
   * Сохранение фильтров
   */
  private void saveFilters() {
    // The order is read the view, save the filter, save the App, then notify, so the listener runs
    // after the new settings are stored.
    _filter.setParams(getView());
    _filter.save();
    App.current().save();

    this.positiveResult();
  }

  @Override
  public void setOnDialogResultListener(DocumentsFragment.OnDialogResultListener listener) {

    _onDialogResultListener = listener;
  }

  private void negativeResult() {
    if (_onDialogResultListener != null) {
      _onDialogResultListener.onNegativeResult();
    }
  }

  private void positiveResult() {
    if (_onDialogResultListener != null) {
      _onDialogResultListener.onPositiveResult();
    }
  }

  //endregion
}
