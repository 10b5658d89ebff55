/*
 * Shows a product comparison table as an expandable list. Each group is a characteristic group
 * from the template, and each child row is one characteristic: a title cell followed by one value
 * cell per compared product. Child rows are built by hand inside a LinearLayout that is cleared on
 * reuse, and a row is tinted when the products' values differ. setMode sets the number of value
 * columns, 2 in portrait and 5 in landscape, and products past that limit are left out of every
 * row.
 */
package com.pelrero.websales.app.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.views.ClubExpert.Product;
import com.pelrero.websales.app.core.views.ClubExpert.ProductCharacteristic;
import com.pelrero.websales.app.core.views.ClubExpert.ProductCharacteristicGroup;
import com.pelrero.websales.app.core.views.ClubExpert.ProductTemplate;

import java.util.List;

public class CompareGroupsCharacteristicsAdapter extends BaseExpandableListAdapter {

    /**
     * Defaults to false, so the portrait limit of 2 applies until setMode(true) is called.
     */
    private boolean _isLandscape;
    private ProductTemplate _template;
    private LayoutInflater _inflater;

    public CompareGroupsCharacteristicsAdapter(Context c, ProductTemplate template) {
        super();
        _template = template;
        _inflater = LayoutInflater.from(c);
    }

    @Override
    public int getGroupCount() {
        // A template with no group list yields zero groups; the other accessors return null or -1
        // in the same case.
        List<ProductCharacteristicGroup> characteristics = _template.getTemplateCharacteristics();

        return characteristics == null ? 0 : characteristics.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int r = 0;
        List<ProductCharacteristicGroup> characteristics = _template.getTemplateCharacteristics();

        if (characteristics != null) {
            // A group whose characteristic list is null has zero children.
            r = (characteristics.get(groupPosition).getCharacteristics() != null) ?
                    _template.getTemplateCharacteristics().get(groupPosition).getCharacteristics().size()
                    : 0;
        }
        return r;
    }

    @Override
    public ProductCharacteristicGroup getGroup(int groupPosition) {
        List<ProductCharacteristicGroup> characteristics = _template.getTemplateCharacteristics();
        return (characteristics == null) ? null : characteristics.get(groupPosition);
    }

    @Override
    public ProductCharacteristic getChild(int groupPosition, int childPosition) {

        List<ProductCharacteristicGroup> characteristics = _template.getTemplateCharacteristics();

        if (characteristics != null) {
            return (characteristics.get(groupPosition).getCharacteristics() != null) ?
                    characteristics.get(groupPosition).getCharacteristics().get(childPosition)
                    : null;
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {

        List<ProductCharacteristicGroup> characteristics = _template.getTemplateCharacteristics();

        // The id comes from the group model, but hasStableIds returns false, so the list does not
        // rely on ids staying the same across data changes.
        return (characteristics == null) ? -1 : characteristics.get(groupPosition).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        List<ProductCharacteristicGroup> characteristics = _template.getTemplateCharacteristics();
        // -1 marks a missing child; getChildView narrows this id to int to look up each product's
        // value.
        return (characteristics != null) ?
                ((characteristics.get(groupPosition).getCharacteristics() != null) ?
                        characteristics.get(groupPosition).getCharacteristics().get(childPosition).getId() : -1) : -1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.fragment_nomenclature_compare_group_line, null);
        }

        TextView groupTitle = (TextView) convertView.findViewById(R.id.compare_group_title);
        // getGroup returns null only when there are no groups, and then getGroupCount is zero, so
        // no group view is requested.
        groupTitle.setText(getGroup(groupPosition).getTitle());

        // Expanded groups get a transparent background and collapsed groups get black_transparent,
        // so a group header shows whether it is open.
        if (isExpanded) {
            convertView.setBackgroundResource(android.R.color.transparent);
        } else {
            convertView.setBackgroundResource(R.color.black_transparent);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        LinearLayout llCharateristicLine;
        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.fragment_nomenclature_compare_line, null);
            llCharateristicLine = (LinearLayout) convertView.findViewById(R.id.fragment_nomenclature_compare_line);
            // The tag holds the inner LinearLayout, so a recycled row reaches it without another
            // lookup.
            convertView.setTag(llCharateristicLine);
        } else {
            llCharateristicLine = (LinearLayout) convertView.getTag();
        }

        // чистим, чтобы избежать дублей при переиспользовании строки
        llCharateristicLine.removeAllViews();

        // With no products the data is null and the row stays empty after the clear above, with
        // not even a title cell.
        String characteristicData[] = findCharacteristicsInProducts((int) getChildId(groupPosition, childPosition), _template.getProductsWithCharacteristics());
        if (characteristicData != null) {
            fillCompareTitle(llCharateristicLine, groupPosition, childPosition);
            fillCompareLine(llCharateristicLine, characteristicData);
            convertView.setPadding(2, 2, 2, 2);
        }

        return convertView;
    }

    private void fillCompareLine(LinearLayout llCharateristicLine, String[] characteristicData) {

        // сверяем первое значение и сравниваем все следующие с ним
        String firstValue = characteristicData[0];
        boolean hasDifference = false;
        // The background ends up showing whether any value differs from the first, because
        // hasDifference only goes from false to true. For values ["4", "4", "8"] the first two
        // cells keep compare_characteristic_background and the third switches the row to inv_diff.
        for (String rawTextData : characteristicData) {

            TextView tvProduct = getViewForCompareLine(_inflater.getContext());
            tvProduct.setText(rawTextData);
            llCharateristicLine.addView(tvProduct);

            hasDifference |= !rawTextData.equals(firstValue);
            llCharateristicLine.setBackgroundResource(
                    !hasDifference ? R.color.compare_characteristic_background
                            : R.color.inv_diff
            );

            // A divider follows every value cell, the last one included.
            llCharateristicLine.addView(getDividerForCompareLine(llCharateristicLine.getContext()));
        }
    }

    private void fillCompareTitle(LinearLayout llCharateristicLine, int groupPosition, int childPosition) {

        TextView tvTitle = new TextView(_inflater.getContext());
        // Title and value cells all have width 0 and weight 0.2, so the space left after the
        // fixed-width dividers is split evenly. A title plus 2 values gives each cell a third, and
        // a title plus 5 values gives each a sixth.
        tvTitle.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.2f));
        tvTitle.setText(getChild(groupPosition, childPosition).getTitle());
        llCharateristicLine.addView(tvTitle);
        llCharateristicLine.addView(getDividerForCompareLine(llCharateristicLine.getContext()));
    }

    private TextView getViewForCompareLine(Context c) {
        TextView result = new TextView(c);
        result.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.2f));
        result.setPadding(2, 0, 2, 0);
        result.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        return result;
    }

    private View getDividerForCompareLine(Context c) {

        View dividerView = new View(c);
        // The divider has a fixed width from vertical_divider_width and takes the full row height.
        dividerView.setLayoutParams(new LinearLayout.LayoutParams(
                c.getResources().getDimensionPixelSize(R.dimen.vertical_divider_width),
                LinearLayout.LayoutParams.MATCH_PARENT
        ));
        dividerView.setBackgroundColor(c.getResources().getColor(android.R.color.white));
        return dividerView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are for display only and cannot be selected.
        return false;
    }

    private String[] findCharacteristicsInProducts(int characteristicId, List<Product> products) {
        String[] characteristicData = null;

        if (products != null && products.size() != 0) {
            // Takes the first products in list order up to the limit; with 4 products in portrait
            // only the first 2 get columns.
            characteristicData = new String[ getProductsLenght(products) ];
            for(int i = 0; i < characteristicData.length; i++){
                characteristicData[i] = products.get(i).getValuesByCharacteristicId(characteristicId);
            }
        }

        return characteristicData;
    }

    private int getProductsLenght(List<Product> products) {
        // For example, 7 products in landscape give 5, and 3 products in landscape give 3.
        return  isOverLimitComparedProducts(products.size()) ?  getCompareLimit() : products.size();
    }

    private boolean isOverLimitComparedProducts(int productsCount) {
        return productsCount > getCompareLimit();
    }

    // сколько товаров помещается в строку сравнения
    private int getCompareLimit() {
        // The limit is read each time a row is bound, so a change made through setMode shows only
        // in rows bound after it.
        return _isLandscape ? 5 : 2;
    }

    public void setMode(boolean isLandscape) {
        this._isLandscape = isLandscape;
    }
}
