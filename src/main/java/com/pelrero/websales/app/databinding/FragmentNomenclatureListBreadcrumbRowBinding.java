/*
 * Binds a breadcrumb row layout to one nomenclature item and shows the item's name in a text view.
 * Setting the item marks a dirty bit and asks for a rebind. executeBindings later takes and clears
 * the dirty bits under a lock, then writes the name text. The static inflate and bind methods
 * create or wrap the view tree after checking the root's layout tag. The icon view is only looked
 * up and never bound.
 */
package com.pelrero.websales.app.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrero.websales.app.R;

public class FragmentNomenclatureListBreadcrumbRowBinding extends ViewDataBinding {
    
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Registers the icon view's id at slot 2 of the array mapBindings returns, which the
     * constructor reads back as bindings[2].
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.fragment_nomenclature_list_breadcrumb_row_icon, 2);
    }
    // views
    public final android.widget.ImageView fragmentNomenclatureListBreadcrumbRowIcon;
    public final android.widget.TextView fragmentNomenclatureListBreadcrumbRowName;
    private final android.widget.LinearLayout mboundView0;
    // variables
    private com.pelrero.websales.app.core.views.INomenclature mNomenclature;

    public FragmentNomenclatureListBreadcrumbRowBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 3 is the size of the bindings array: root at 0, name at 1, icon at 2.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.fragmentNomenclatureListBreadcrumbRowIcon = (android.widget.ImageView) bindings[2];
        this.fragmentNomenclatureListBreadcrumbRowName = (android.widget.TextView) bindings[1];
        // The name view's and root's tags are cleared once mapped, and setRootTag then attaches
        // this binding to the root.
        this.fragmentNomenclatureListBreadcrumbRowName.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marking everything dirty here makes the first executeBindings write the name text even
        // before any item is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the "everything" bit (flag 1 in the mapping at the bottom). It replaces
                // the flags rather than ORing, which is enough because either bit in 0x3 triggers
                // the text write.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Pending means any dirty bit is set, which holds from a set or invalidate until the
            // next executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // 1 is the nomenclature's variable id, and any other id returns false to say this layout
        // has no such variable. A wrong-typed object passed with id 1 fails the cast with
        // ClassCastException.
        boolean variableSet = true;
        if (1 == variableId) {
            setNomenclature((com.pelrero.websales.app.core.views.INomenclature) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setNomenclature(com.pelrero.websales.app.core.views.INomenclature Nomenclature) {
        this.mNomenclature = Nomenclature;
        synchronized(this) {
            // Bit 0x1 marks the item as changed, and notifyPropertyChanged(1) tells listeners of
            // property 1 before the rebind is requested.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    public com.pelrero.websales.app.core.views.INomenclature getNomenclature() {
        return mNomenclature;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so field-change callbacks never mark anything dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing the flags under the lock means a set arriving during this pass
            // leaves fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String nomenclatureName = null;
        com.pelrero.websales.app.core.views.INomenclature nomenclature = mNomenclature;

        // Both bits share mask 0x3. For example, after setNomenclature(x) the flags are 0x1, and
        // 0x1 & 0x3 = 1, so the name is reread. A null item leaves the name null, which the text
        // view then receives.
        if ((dirtyFlags & 0x3L) != 0) {





                if (nomenclature != null) {
                    // read nomenclature.name
                    nomenclatureName = nomenclature.getName();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.fragmentNomenclatureListBreadcrumbRowName, nomenclatureName);
        }
    }

    public static FragmentNomenclatureListBreadcrumbRowBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentNomenclatureListBreadcrumbRowBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<FragmentNomenclatureListBreadcrumbRowBinding>inflate(inflater, R.layout.fragment_nomenclature_list_breadcrumb_row, root, attachToRoot, bindingComponent);
    }
    public static FragmentNomenclatureListBreadcrumbRowBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentNomenclatureListBreadcrumbRowBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // This overload inflates with no parent, and the tag check in bind below still runs on the
        // new root.
        return bind(inflater.inflate(R.layout.fragment_nomenclature_list_breadcrumb_row, null, false), bindingComponent);
    }
    public static FragmentNomenclatureListBreadcrumbRowBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentNomenclatureListBreadcrumbRowBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry exactly this layout tag; any other view makes bind throw
        // RuntimeException rather than wrap the wrong layout.
        if (!"layout/fragment_nomenclature_list_breadcrumb_row_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentNomenclatureListBreadcrumbRowBinding(bindingComponent, view);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): Nomenclature
        flag 1 (0x2L): null
    flag mapping end*/
}
