/*
 * Defines the common base for the typed row items of the nomenclature list. newInstance creates a
 * subclass by reflection through its no-argument constructor. It then copies in the nomenclature,
 * the category, selection and characteristic ids, and the listener. Subclasses read this state
 * when building their views. A subclass builds its row once and keeps it in _view, so each item
 * owns one view.
 */
package com.pelrero.websales.app.ui.adapter.nomenclature;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.pelrero.websales.app.core.views.INomenclature;
import com.pelrero.websales.app.ui.adapter.OnProductInteractionListener;

public abstract class NomenclatureItem {

    /**
     * Subclasses assign this the first time their getView runs. While it is non-null, they reuse
     * it instead of inflating again.
     */
    protected View _view;

    private String _categoryId;
    private String _characteristicId;
    private String _selectedId;
    private String _selectedGuid;

    private OnProductInteractionListener _listener;
    private INomenclature _nomenclature;

    /**
     * Returns null when the class cannot be instantiated, for example when it has no accessible
     * no-argument constructor. Callers may therefore receive null entries. The nomenclature and
     * selected guid have private setters, so they can only be set through this method.
     */
    public static NomenclatureItem newInstance(Class itemClass,
                                               INomenclature nomenclature,
                                               String categoryId,
                                               String selectedId,
                                               String selectedGuid,
                                               String characteristicId,
                                               OnProductInteractionListener listener) {
        NomenclatureItem item;
        try {
            item = (NomenclatureItem) itemClass.newInstance();
        } catch (Exception e) {
            Log.e("Web-base", e.getMessage());
            return null;
        }
        item.setNomenclature(nomenclature);
        item.setCategoryId(categoryId);
        item.setSelectedId(selectedId);
        item.setSelectedGuid(selectedGuid);
        item.setCharacteristicId(characteristicId);
        item.setListener(listener);
        return item;
    }

    /**
     * The value is passed to the adapter's getItemViewType, so it must lie below the adapter's
     * view type count.
     */
    public abstract int getType();

    public abstract View getView(final Context context, int position);

    private void setNomenclature(INomenclature nomenclature) {
        _nomenclature = nomenclature;
    }

    public INomenclature getNomenclature() {
        return _nomenclature;
    }

    public void setCategoryId(String categoryId) {
        _categoryId = categoryId;
    }

    public String getCategoryId() {
        return _categoryId;
    }

    public String getCharacteristicId() {
        return _characteristicId;
    }

    public void setCharacteristicId(String characteristicId) {
        _characteristicId = characteristicId;
    }

    public void setSelectedId(String selectedId) {
        _selectedId = selectedId;
    }

    public String getSelectedId() {
        return _selectedId;
    }

    public String getSelectedGuid() {
        return _selectedGuid;
    }

    private void setSelectedGuid(String selectedGuid) {
        _selectedGuid = selectedGuid;
    }

    public void setListener(OnProductInteractionListener listener) {
        _listener = listener;
    }

    public OnProductInteractionListener getListener() {
        return _listener;
    }
}
