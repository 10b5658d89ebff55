/*
 * Adapts a CatalogResponse to a ListView by turning each response entry into a typed
 * NomenclatureItem. setResponse rebuilds the item list and records the list position of the
 * selected product. The adapter's category id, selection, characteristic id and listener are
 * copied into each item when it is created. As the offsets show, rows run in this order:
 * breadcrumbs, then categories, then products. getView hands rendering to each item's own cached
 * view.
 */
package com.pelrero.websales.app.ui.adapter.nomenclature;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelrero.websales.app.core.sale.IProduct;
import com.pelrero.websales.app.core.views.MarkDownProduct;
import com.pelrero.websales.app.core.views.Product;
import com.pelrero.websales.app.core.views.catalog.CatalogResponse;
import com.pelrero.websales.app.ui.adapter.OnProductInteractionListener;

import java.util.ArrayList;

public class NomenclatureListAdapter extends BaseAdapter {

    private CatalogResponse _response;

    /**
     * The list stays empty after construction until setResponse runs.
     */
    private ArrayList<NomenclatureItem> _items;
    /**
     * Like _characteristicId, this is copied into items only inside setResponse. Set it before
     * calling setResponse, or existing items keep the old value.
     */
    private OnProductInteractionListener _listener;

    private String _categoryId;
    private String _characteristicId;
    private String _selectedId;
    private String _selectedGuid;
    /**
     * This is updated only when setResponse finds the selected product. Otherwise it keeps its
     * previous value, starting at 0.
     */
    private int _savePosition = 0;

    private final Context _context;

    public NomenclatureListAdapter(Context context, String categoryId, CatalogResponse response) {
        this(context, categoryId, null, null, response);
    }

    public NomenclatureListAdapter(Context context, String categoryId, String selectedId, String selectedGuid, CatalogResponse response) {
        _context = context;
        _categoryId = categoryId;
        _response = response;
        _selectedId = selectedId;
        _selectedGuid = selectedGuid;
        _items = new ArrayList<>();
    }

    /**
     * A product is looked up among regular products only when guid is empty, and then by id alone.
     * Every other case, and any id not found there, falls through to markdown products, which must
     * match both id and guid. The result is null if there is no response or no match.
     */
    public IProduct getProduct(String productId, String guid) {

        if (_response == null)
            return null;

        if (TextUtils.isEmpty(guid)) {
            if (_response.getProducts() != null) {
                for (Product p : _response.getProducts()) {
                    if (TextUtils.equals(p.getId(), productId))
                        return p;
                }
            }
        }

        // не найден среди обычных товаров - ищем среди уценённых
        if (_response.getMarkDownProducts() == null)
            return null;
        for (MarkDownProduct p : _response.getMarkDownProducts()) {
            if (TextUtils.equals(p.getId(), productId) && TextUtils.equals(p.getGuid(), guid))
                return p;
        }
        return null;
    }

    @Override
    public int getCount() {
        return _items.size();
    }

    @Override
    public NomenclatureItem getItem(int position) {
        return _items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        return CatalogResponse.getTypesMaxCount();
    }

    /**
     * convertView is ignored. Each item returns the view it created and cached, so recycled views
     * are never reused here.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NomenclatureItem item = getItem(position);
        return item.getView(_context, position);
    }

    /**
     * Returns the category's row index including the breadcrumb rows before it. For example, with
     * 2 breadcrumbs, the category at index 3 is at position 5. Returns -1 when there are no
     * categories or the id is not found.
     */
    public int getCategoryPosition(String id) {
        if (_response.getCategories() == null)
            return -1;

        int breadcrumbsOffset;
        if (_response.getBreadcrumbs() == null)
            breadcrumbsOffset = 0;
        else
            breadcrumbsOffset = _response.getBreadcrumbs().size();

        for (int i = 0; i < _response.getCategories().size(); i++) {
            if (TextUtils.equals(_response.getCategories().get(i).getId(), id))
                return i + breadcrumbsOffset;
        }
        return -1;
    }

    public int getProductHltPosition() {
        return _savePosition;
    }

    /**
     * A null response returns early without touching _items, so the rows from the previous
     * response stay in place. This method does not call notifyDataSetChanged.
     */
    public void setResponse(CatalogResponse response) {
        _response = response;

        if (_response == null)
            return;

        // Each entry's class comes from the response, and newInstance returns null when it cannot
        // create one, so the list may hold null entries.
        _items = new ArrayList<>(_response.getCount());
        for (int i = 0; i < _response.getCount(); i++) {
            _items.add(NomenclatureItem.newInstance(
                    _response.getItemTypeClass(i),
                    _response.getNomenclature(i),
                    _categoryId, _selectedId,
                    _selectedGuid,
                    _characteristicId,
                    _listener));
        }

        int breadcrumbsOffset;
        if (_response.getBreadcrumbs() == null)
            breadcrumbsOffset = 0;
        else
            breadcrumbsOffset = _response.getBreadcrumbs().size();

        int categoryOffset;
        if (_response.getCategories() == null)
            categoryOffset = 0;
        else
            categoryOffset = _response.getCategories().size();

        // ищем позицию "найденного" продукта
        if (_response.getProducts() != null)
            for (int i = 0; i < _response.getProducts().size(); i++)
                if (TextUtils.equals(_response.getProducts().get(i).getId(), _selectedId) &&
                        TextUtils.equals(_response.getProducts().get(i).getGuid(), _selectedGuid)) {
                    // For example, with 1 breadcrumb and 4 categories, the selected product at
                    // index 2 gets position 7. The search uses the product's index among regular
                    // products only, so markdown products are not counted.
                    _savePosition = i + breadcrumbsOffset + categoryOffset;
                    break;
                }
    }

    public void setOnProductInteractionListener(OnProductInteractionListener listener) {
        _listener = listener;
    }

    public void setCharacteristicId(String characteristicId) {
        _characteristicId = characteristicId;
    }

}
