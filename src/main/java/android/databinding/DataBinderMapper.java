/*
 * Resolves data-binding lookups for the app's single binding layout. A layout id or a root tag
 * yields the binding or the layout id, and a BR id yields its name. Anything unknown gives null or
 * 0.
 */
package android.databinding;

/**
 * Written by hand in the data-binding generator's form: maps the app's one binding layout (by id
 * and by root tag) to its binding class, and the BR ids to their names.
 */
class DataBinderMapper  {
    final static int TARGET_MIN_SDK = 16;
    public DataBinderMapper() {
    }
    /**
     * Only the breadcrumb row layout has a binding, so any other id falls through to null.
     */
    public android.databinding.ViewDataBinding getDataBinder(android.databinding.DataBindingComponent bindingComponent, android.view.View view, int layoutId) {
        switch(layoutId) {
                case com.pelrero.websales.app.R.layout.fragment_nomenclature_list_breadcrumb_row:
                    return com.pelrero.websales.app.databinding.FragmentNomenclatureListBreadcrumbRowBinding.bind(view, bindingComponent);
        }
        return null;
    }
    /**
     * No layout here binds several root views, so every id returns null.
     */
    android.databinding.ViewDataBinding getDataBinder(android.databinding.DataBindingComponent bindingComponent, android.view.View[] views, int layoutId) {
        switch(layoutId) {
        }
        return null;
    }
    int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // The hash only narrows the candidates. The equals check below confirms the exact tag, so
        // a different tag with the same hash still gives 0.
        final int code = tag.hashCode();
        switch(code) {
            case 119299954: {
                if(tag.equals("layout/fragment_nomenclature_list_breadcrumb_row_0")) {
                    return com.pelrero.websales.app.R.layout.fragment_nomenclature_list_breadcrumb_row;
                }
                break;
            }
        }
        return 0;
    }
    String convertBrIdToString(int id) {
        // Ids index sKeys directly: 0 gives "_all" and 1 gives "nomenclature". A negative id, or 2
        // and up, gives null.
        if (id < 0 || id >= InnerBrLookup.sKeys.length) {
            return null;
        }
        return InnerBrLookup.sKeys[id];
    }
    private static class InnerBrLookup {
        static String[] sKeys = new String[]{
            "_all"
            ,"nomenclature"};
    }
}
