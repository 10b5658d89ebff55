/*
 * Backs a RecyclerView where the user sets how many of each service to include. Title rows show
 * text, and service rows (composite or direct) show a name with a count spinner. Every spinner
 * shares one ArrayAdapter of counts, so a count added for one row appears in all of them. Binding
 * a row selects its item's current count. Picking a value writes it back into that ServiceItem
 * through setCount, so the base adapter's item list is the edited model.
 */
package com.pelrero.websales.app.ui.fragment.document.detail.edit_composite_services;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.sale.ProductLine;
import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.views.CompositeService;
import com.pelrero.websales.app.ui.utils.DefaultRecyclerViewAdapter;

public class ServicesAdapter extends DefaultRecyclerViewAdapter<Item, ServicesAdapter.ItemVH> {
    static final String TAG = ServicesAdapter.class.getSimpleName();
    private static final int MIN_SELECTION_COUNT = 0;
    private static final int MAX_SELECTION_COUNT = 10;

    /**
     * Shared by every service row's spinner; it only grows, since out-of-range counts are added
     * and never removed.
     */
    private ArrayAdapter<CountSelection> _countSpinnerAdapter;

    public ServicesAdapter(Context context) {
        super(context);
        initCountSpinnerAdapter();
    }

    private void initCountSpinnerAdapter() {
        _countSpinnerAdapter = new ArrayAdapter<>(_context, android.R.layout.simple_spinner_item);
        _countSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Per-add notifications are suppressed so the eleven entries 0..10 are announced by the
        // single notifyDataSetChanged below.
        _countSpinnerAdapter.setNotifyOnChange(false);

        for (int i = MIN_SELECTION_COUNT; i <= MAX_SELECTION_COUNT; ++i) {
            _countSpinnerAdapter.add(new CountSelection(i));
        }
        _countSpinnerAdapter.notifyDataSetChanged();
    }

    /**
     * Linear search by count value, returning the adapter position or -1. The count cannot serve
     * as the index, because positions shift once extra counts are sorted in.
     */
    private int findCountPositionInSpinnerAdapter(int count) {
        for (int i = 0; i < _countSpinnerAdapter.getCount(); ++i) {
            if (_countSpinnerAdapter.getItem(i).getCount() == count) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Selects the entry matching count, adding it first when absent. For count 15 the first lookup
     * fails, 15 is added and sorted after 10, and the retry selects it. The retry ends only
     * because CountSelection reports back the count it was built with.
     */
    private void setCountSpinnerSelection(Spinner spinner, int count) {
        int position = findCountPositionInSpinnerAdapter(count);
        if (position >= 0) {
            spinner.setSelection(position);
        } else {
            // Count outside the predefined range: add it, keep the list ordered and retry
            _countSpinnerAdapter.setNotifyOnChange(false);
            _countSpinnerAdapter.add(new CountSelection(count));
            _countSpinnerAdapter.sort((lhs, rhs) -> lhs.compareTo(rhs));
            _countSpinnerAdapter.notifyDataSetChanged();
            setCountSpinnerSelection(spinner, count);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type constant picks the holder built in onCreateViewHolder.
        Item item = _items.get(position);
        return item.getType();
    }

    @Override
    public ItemVH onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemVH vh;
        // Composite and direct services share one layout and differ only in how bind reads the
        // name; an unknown type throws.
        switch (viewType) {
            case Item.TYPE_TITLE:
                View iView0 = _inflater.inflate(R.layout.edit_composite_service_item_title, parent, false);
                vh = new TitleVH(iView0);
                break;
            case Item.TYPE_COMPOSITE_SERVICE:
                View iView1 = _inflater.inflate(R.layout.edit_composite_service_item_service, parent, false);
                vh = new CompositeServiceVH(iView1);
                break;
            case Item.TYPE_DIRECT_SERVICE:
                View iView2 = _inflater.inflate(R.layout.edit_composite_service_item_service, parent, false);
                vh = new DirectServiceVH(iView2);
                break;
            default:
                throw new RuntimeException("Type " + viewType + " is not supported");
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(ItemVH holder, int position) {
        Item item = _items.get(position);
        holder.bind(item);
    }

    abstract class ItemVH extends DefaultViewHolder {
        ItemVH(View view) {
            super(view);
        }

        abstract void bind(Item item);
    }

    private class TitleVH extends ItemVH {
        TextView _tvTitle;

        TitleVH(View view) {
            super(view);
            _tvTitle = (TextView) view.findViewById(R.id.tv_title);
        }

        @Override
        void bind(Item item) {
            TitleItem tItem = (TitleItem) item;
            _tvTitle.setText(tItem.getTitle());
        }
    }

    private abstract class ServiceVH extends ItemVH {
        TextView _tvName;
        Spinner _spnrCount;

        ServiceVH(View view) {
            super(view);
            _tvName = (TextView) view.findViewById(R.id.tv_name);
            _spnrCount = (Spinner) view.findViewById(R.id.spnr_count);
            _spnrCount.setAdapter(_countSpinnerAdapter);
            // Fires on user picks and also after bind calls setSelection. The holder's adapter
            // position locates the item, and only service holders register this listener, so that
            // item is a ServiceItem.
            _spnrCount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        CountSelection cs = _countSpinnerAdapter.getItem(position);
                        ServiceItem item = (ServiceItem) _items.get(getAdapterPosition());
                        item.setCount(cs.getCount());
                    } catch (IndexOutOfBoundsException e) {
                        Ln.d(TAG, Ln.getFullStackTrace(e));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    private class CompositeServiceVH extends ServiceVH {
        CompositeServiceVH(View view) {
            super(view);
        }

        @Override
        void bind(Item item) {
            CompositeServiceItem csItem = (CompositeServiceItem) item;
            CompositeService cs = csItem.getCompositeService();
            _tvName.setText(cs.getName());
            // The name comes from the CompositeService, while the spinner shows the count stored
            // on the item.
            setCountSpinnerSelection(_spnrCount, csItem.getCount());
        }
    }

    private class DirectServiceVH extends ServiceVH {
        DirectServiceVH(View view) {
            super(view);
        }

        @Override
        void bind(Item item) {
            DirectServiceItem dsItem = (DirectServiceItem) item;
            ProductLine pl = dsItem.getProductLine();
            // Direct services are named by their ProductLine's product name.
            _tvName.setText(pl.getProductName());
            setCountSpinnerSelection(_spnrCount, dsItem.getCount());
        }
    }
}
