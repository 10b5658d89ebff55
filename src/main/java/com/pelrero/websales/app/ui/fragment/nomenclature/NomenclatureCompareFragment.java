/*
 * Compares the products whose codes are queued in App.current().getCompareCodes(). On refresh the
 * codes are joined with commas and sent to LoadCompareAsyncTask; onTaskComplete keeps the
 * CompareResponse and draws a header row of product columns plus an expandable list of
 * characteristic groups, both taken from the first template only. Orientation decides how many
 * products fit in the header and which mode the list adapter uses. Scrolling the list switches the
 * header between a full form (large icon and title) and a compact form. Clearing the queue returns
 * to the previous screen.
 */
package com.pelrero.websales.app.ui.fragment.nomenclature;

import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.views.ClubExpert.ProductTemplate;
import com.pelrero.websales.app.core.views.CompareResponse;
import com.pelrero.websales.app.core.views.Product;
import com.pelrero.websales.app.ui.adapter.CompareGroupsCharacteristicsAdapter;
import com.pelrero.websales.app.ui.fragment.BaseFragment;
import com.pelrero.websales.app.ui.fragment.FragmentAction;
import com.pelrero.websales.app.ui.fragment.IFragmentTitle;
import com.pelrero.websales.app.ui.tasks.nomenclature.LoadCompareAsyncTask;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.helper.StringUtil;

public class NomenclatureCompareFragment extends BaseFragment implements IFragmentTitle, AbsListView.OnScrollListener {

    public static final String TAG = NomenclatureCompareFragment.class.getSimpleName();

    /**
     * Holds one leading blank column followed by one column per shown product.
     */
    private LinearLayout _headerLayout;
    private ExpandableListView _characteristicsList;
    /**
     * Last successful load result; header redraws on scroll or rotation reuse it without
     * reloading.
     */
    private CompareResponse _response;
    private boolean _isLandscape;
    /**
     * Starts false, so the header is compact until a scroll reaches the top of the list.
     */
    private boolean _hasFullHeader;

    public static NomenclatureCompareFragment newInstance() {
        return new NomenclatureCompareFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        TypedArray a = getActivity().getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
        a.recycle();

        // Read once here; onConfigurationChanged keeps it current when the activity handles
        // rotations itself.
        _isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nomenclature_compare, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        _headerLayout = (LinearLayout) view.findViewById(R.id.fragment_nomenclature_compare_header);
        _characteristicsList = (ExpandableListView) view.findViewById(R.id.fragment_nomenclature_characteristics_list);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the views exist, because the task's completion fills the header and list
        // views.
        refresh();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        _isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Header and list are redrawn from the stored response, since the product limit and
        // adapter mode depend on orientation.
        refreshHeader();
        refreshList();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.compare, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.menu_delete:
                clear();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void refresh() {
        // Skips the load while one is already running or when nothing is queued; for example codes
        // A1 and B2 are sent as "A1,B2".
        if (!_taskManager.isTaskRunning(LoadCompareAsyncTask.TAG) && !App.current().getCompareCodes().isEmpty()) {
            _taskManager.execute(new LoadCompareAsyncTask(), new String[]{StringUtil.join(App.current().getCompareCodes(), ",")});
        }
    }

    private void refreshHeader() {
        if (_response != null && _response.getTemplates() != null && _response.getTemplates().size() != 0) {
            if (_response.getProducts() != null && _response.getProducts().size() != 0) {
                fillCompareHeader(_response.getTemplates().get(0), _response.getProducts());
            }
        }
    }

    private void refreshList() {
        // Null before the first successful load, in which case there is nothing to redraw.
        CompareGroupsCharacteristicsAdapter adapter = (CompareGroupsCharacteristicsAdapter) _characteristicsList.getExpandableListAdapter();
        if (adapter == null) {
            return;
        }
        adapter.setMode(_isLandscape);
        adapter.notifyDataSetChanged();
    }

    @Override
    public CharSequence getTitle() {
        return getText(R.string.title_compare);
    }

    @Override
    public void onShowProgress(String tag, boolean show) {
        super.onShowProgress(tag, show);
        // Any earlier error panel is hidden whenever progress changes, and the result decides
        // whether it comes back.
        hide(R.id.fragment_nomenclature_compare_error);
        if (show) {
            show(R.id.fragment_nomenclature_compare_progress);
            hide(R.id.fragment_nomenclature_compare);
        } else {
            hide(R.id.fragment_nomenclature_compare_progress);
            show(R.id.fragment_nomenclature_compare);
        }
    }

    @Override
    public void onTaskComplete(String sender, int code, String message, Object data) {
        super.onTaskComplete(sender, code, message, data);
        // Results that arrive after the view or activity is gone are dropped to avoid touching
        // detached views.
        if (getView() != null) {
            if (getActivity() != null) {
                if (TextUtils.equals(sender, LoadCompareAsyncTask.TAG)) {
                    // Code 0 means success; any other code shows the error panel and the task's
                    // message.
                    if (code == 0) {
                        _response = (CompareResponse) data;
                        handle();
                    } else {
                        show(R.id.fragment_nomenclature_compare_error);
                        hide(R.id.fragment_nomenclature_compare);
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With four visible rows, a first visible position of 5 or more switches to the compact
        // header and position 0 switches to the full one; positions 1 to 4 keep the current form
        // but still redraw.
        if (firstVisibleItem >= visibleItemCount + 1) {
            _hasFullHeader = false;
            refreshHeader();
        } else if (firstVisibleItem < 1) {
            _hasFullHeader = true;
            refreshHeader();
        } else {
            refreshHeader();
        }
    }

    private void handle() {
        // A response without templates or products is shown as an error rather than an empty
        // comparison.
        if (getView() == null || _response == null || _response.getTemplates() == null || _response.getTemplates().size() == 0 || _response.getProducts() == null || _response.getProducts().size() == 0) {
            show(R.id.fragment_nomenclature_compare_error);
            hide(R.id.fragment_nomenclature_compare);
        } else {
            fillCompareHeader(_response.getTemplates().get(0), _response.getProducts());
            fillCompareList(_response.getTemplates().get(0));
        }
    }

    /** Информация о сравниваемых продуктах. */
    private void fillCompareHeader(ProductTemplate template, ArrayList<Product> products) {
        // Nothing is drawn if the template has no products with characteristics, so the previous
        // header stays.
        if (getView() == null || template == null || template.getProductsWithCharacteristics().size() == 0) {
            return;
        }

        _headerLayout.removeAllViews();
        // The first, blank column has no icon and lines up with the characteristic names in the
        // list below.
        _headerLayout.addView(getHeaderView(Product.empty(), null, true));

        int count = 0;
        for (Product product : products) {
            count++;
            // The counter is raised before the check, so in portrait with a limit of 2 the third
            // product gives 3 > 2 and stops the loop, leaving at most three columns.
            if (!isOverLimitComparedProducts(count)) {
                _headerLayout.addView(getHeaderView(product, template.getProductsWithCharacteristics(), false));
            } else {
                break;
            }
        }
    }

    private boolean isOverLimitComparedProducts(int position) {
        return position > getCompareLimit();
    }

    private int getCompareLimit() {
        return _isLandscape ? 5 : 2;
    }

    /** Информация о некоторых атрибутах продукта, включая изображение. */
    private View getHeaderView(Product product, List<com.pelrero.websales.app.core.views.ClubExpert.Product> productsData, boolean isFirstView) {
        View headerView = RelativeLayout.inflate(getContext(), R.layout.compare_header_item, null);
        headerView.setLayoutParams(getParams());

        ImageView ivIcon = (ImageView) headerView.findViewById(R.id.compare_header_item_icon);
        ivIcon.setVisibility(isFirstView ? View.GONE : View.VISIBLE);
        // Icon height follows the header form: full size at the top of the list, compact after
        // scrolling away.
        ivIcon.getLayoutParams().height = getResources().getDimensionPixelSize(_hasFullHeader ? R.dimen.compare_full_icon : R.dimen.compare_compact_icon);
        setProductImageToView(ivIcon, product.getId());

        TextView tvTitle = (TextView) headerView.findViewById(R.id.compare_header_item_title);
        // The title appears only in the full header; in compact form the code alone identifies the
        // column.
        if (_hasFullHeader) tvTitle.setText(getProductName(product, productsData));
        else tvTitle.setVisibility(View.GONE);

        TextView tvCode = (TextView) headerView.findViewById(R.id.compare_header_item_code);
        tvCode.setText(product.getCode());

        return headerView;
    }

    /** Получаем имя продукта для отображения в заголовке.
     * Если есть список продуктов с характеристиками, берем из него поле Title
     * (пустая строка, если продукта в списке нет), иначе имя самого продукта. */
    private String getProductName(Product product, List<com.pelrero.websales.app.core.views.ClubExpert.Product> productsData) {
        if (product == null) {
            return "";
        } else {
            if (productsData == null || productsData.size() == 0) {
                return product.getName();
            } else {
                for (com.pelrero.websales.app.core.views.ClubExpert.Product prod : productsData) {
                    // Products are matched to the characteristic data by id.
                    if (TextUtils.equals(product.getId(), prod.getId())) {
                        return prod.getTitle();
                    }
                }
            }
        }
        return "";
    }

    private ViewGroup.LayoutParams getParams() {
        // Zero width with equal weight makes all header columns share the row width evenly.
        return new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.2f);
    }

    /** Заполнение списка сравнений продукта.
     * Состоит из множества групп с различными показателями, в группе по несколько дочерних под показателей.*/
    private void fillCompareList(ProductTemplate template) {
        CompareGroupsCharacteristicsAdapter adapter = new CompareGroupsCharacteristicsAdapter(getActivity(), template);
        _characteristicsList.setAdapter(adapter);

        // With no groups the list is hidden and the empty placeholder is shown instead.
        if (adapter.getGroupCount() == 0) {
            hide(_characteristicsList);
            show(R.id.fragment_nomenclature_compare_empty);
        }

        // Every group is expanded so all sub-characteristics show without tapping.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            _characteristicsList.expandGroup(i);
        }

        adapter.setMode(_isLandscape);
        adapter.notifyDataSetChanged();

        // Set after the adapter so scroll events drive the header form.
        _characteristicsList.setOnScrollListener(this);
    }

    private void setProductImageToView(ImageView view, String productId) {
        try {
            // Picasso loads the small product image asynchronously into the icon.
            String imgUrl = App.getImageSmallUrl(productId);
            Picasso.with(getActivity())
                    .load(imgUrl)
                    .into(view);
        } catch (Throwable e) {
            // ошибки загрузки изображения игнорируются
        }
    }

    private void clear() {
        // Emptying the shared queue also hides the compare item in CatalogFragment the next time
        // its menu is built.
        App.current().getCompareCodes().clear();
        interact(FragmentAction.GO_BACK);
    }
}
