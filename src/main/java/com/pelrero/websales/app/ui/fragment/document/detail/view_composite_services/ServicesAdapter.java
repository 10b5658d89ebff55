/*
 * Renders the read-only list built by the presenter. Each entry's type picks a header row, a title
 * row, or a service row showing name, total price and total count. onCreateViewHolder creates
 * holders per type, and bind fills them, casting the item to the subclass that matches its type.
 */
package com.pelrero.websales.app.ui.fragment.document.detail.view_composite_services;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.utils.MoneyUtils;
import com.pelrero.websales.app.core.views.RelatedService;
import com.pelrero.websales.app.ui.utils.DefaultRecyclerViewAdapter;

public class ServicesAdapter extends DefaultRecyclerViewAdapter<Item, ServicesAdapter.ItemVH> {
    public ServicesAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes straight from the item, keeping view types and Item constants in step.
        Item item = _items.get(position);
        return item.getType();
    }

    @Override
    public ItemVH onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemVH vh;
        // Title rows reuse the edit screen's title layout, and header rows get their own layout.
        // Any other type throws, so every entry must carry one of the three constants.
        switch (viewType) {
            case Item.TYPE_HEADER:
                View view0 = _inflater.inflate(R.layout.view_composite_service_item_header, parent, false);
                vh = new HeaderVH(view0);
                break;
            case Item.TYPE_TITLE:
                View iView1 = _inflater.inflate(R.layout.edit_composite_service_item_title, parent, false);
                vh = new TitleVH(iView1);
                break;
            case Item.TYPE_SERVICE:
                View iView2 = _inflater.inflate(R.layout.view_composite_service_item_service, parent, false);
                vh = new ServiceVH(iView2);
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

    private class HeaderVH extends ItemVH {
        HeaderVH(View view) {
            super(view);
        }

        /**
         * The header layout is static, so nothing is bound.
         */
        @Override
        void bind(Item item) {
        }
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

    private class ServiceVH extends ItemVH {
        TextView _tvName;
        TextView _tvPrice;
        TextView _tvCount;

        ServiceVH(View view) {
            super(view);
            _tvName = (TextView) view.findViewById(R.id.tv_name);
            _tvCount = (TextView) view.findViewById(R.id.tv_count);
            _tvPrice = (TextView) view.findViewById(R.id.tv_price);
        }

        @Override
        void bind(Item item) {
            // Total price and count come from ServiceItem, already multiplied by the composite
            // count; MoneyUtils formats the price text.
            ServiceItem serviceItem = (ServiceItem) item;
            RelatedService relatedService = serviceItem.getRelatedService();
            _tvName.setText(relatedService.getName());
            _tvPrice.setText(MoneyUtils.toString(serviceItem.getPrice()));
            _tvCount.setText(String.valueOf(serviceItem.getCount()));
        }
    }
}
