/*
 * Builds the editable rows for one product line and saves the edited counts to the server. The
 * constructor picks the line by index, turns its composite services and, for a direct-service
 * line, the line itself into titled rows, and hands them to the view. On save, service rows become
 * id, type and count entries sent in one blocking server call on an io thread, with the reply
 * handled on the main thread. A successful reply is posted on the event bus and closes the screen.
 */
package com.pelrero.websales.app.ui.fragment.document.detail.edit_composite_services;

import android.content.Context;
import android.widget.Toast;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.sale.InvoiceDocument;
import com.pelrero.websales.app.core.sale.ProductLine;
import com.pelrero.websales.app.core.sale.ProductType;
import com.pelrero.websales.app.core.utils.CommonUtils;
import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.core.views.CompositeService;
import com.pelrero.websales.app.core.views.ServiceSimple;
import com.pelrero.websales.app.core.views.response.SaveServicesResponse;
import com.pelrero.websales.app.ui.bus.document.UpdateEvent;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EditCompositeServicesPresenter {
    private static final String TAG = EditCompositeServicesPresenter.class.getSimpleName();
    /**
     * Filled by the inject call at the end of the constructor, so it is null until then.
     */
    @Inject EventBus _bus;
    private Context _context;
    private EditCompositeServicesMVPView _mvpView;
    private InvoiceDocument _document;
    private ProductLine _productLine;
    private List<Item> _items;
    /**
     * The save request in flight, if any; it is cancelled before a new save starts and in
     * onDestroy.
     */
    private Subscription _editCountSubscription;

    EditCompositeServicesPresenter(Context context, EditCompositeServicesMVPView mvpView,
                                   InvoiceDocument document, int productLineIndex) {
        this._context = context;
        this._mvpView = mvpView;
        this._document = document;
        _productLine = document.getLines().get(productLineIndex);
        // Kept as a field because onSaveClick reads the counts from these same row objects.
        _items = productLineToItems();

        _mvpView.setItems(_items);
        CommonUtils.getAppComponent(_context).inject(this);
    }

    private List<Item> productLineToItems() {
        List<Item> items = new ArrayList<>();
        List<CompositeService> compositeServices = _productLine.getCompositeServices();
        if (compositeServices != null && !compositeServices.isEmpty()) {
            items.add(new TitleItem(_context.getString(R.string.edit_composite_services_composite_services_title)));
            // Runs synchronously with no scheduler, so the rows are already added when this method
            // returns; any error is only logged.
            Observable.from(compositeServices)
                    .map(CompositeServiceItem::new)
                    .toList().subscribe(
                            items::addAll,
                    throwable -> Ln.e(TAG, "", throwable)
            );
        }
        // A direct-service line gets its own row after any composite rows, under its own title.
        if (_productLine.getProductType().equals(ProductType.DirectService)) {
            items.add(new TitleItem(_context.getString(R.string.edit_composite_services_direct_services_title)));
            items.add(new DirectServiceItem(_productLine));
        }
        return items;
    }

    void onCancelClick() {
        _mvpView.close();
    }

    void onSaveClick() {
        CommonUtils.unsubscribe(_editCountSubscription);
        // The server call blocks, so it is subscribed on the io scheduler; results are observed on
        // the main thread because they touch the view.
        _editCountSubscription = itemsToSimpleServices(_items)
                .flatMap(this::saveSimpleServices)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> onServicesSaved(o),
                         throwable -> {
                            // On failure the error is logged and its full stack trace text is
                            // shown in a short toast.
                            Ln.e(TAG, "", throwable);
                            _mvpView.showToast(Ln.getFullStackTrace(throwable), Toast.LENGTH_SHORT);
                        }
                );
    }

    final void onServicesSaved(SaveServicesResponse response) {
        // Code 0 means success: the document returned by the server is posted as an UpdateEvent
        // and the screen closes; any other code shows the server's message instead.
        if (response.getCode() == 0) {
            InvoiceDocument document = response.getDocument();
            _bus.post(new UpdateEvent(document));
            _mvpView.close();
        } else {
            _mvpView.showToast(response.getMessage(), Toast.LENGTH_SHORT);
        }
    }

    public void onDestroy() {
        CommonUtils.unsubscribe(_editCountSubscription);
    }

    final Observable<SaveServicesResponse> saveSimpleServices(List<ServiceSimple> simpleServices) {
        // Wraps the blocking server call so it runs only when subscribed; any exception is passed
        // to onError instead of being thrown.
        return Observable.create(subscriber -> {
            try {
                SaveServicesResponse response = ServerQuery.saveProductLineServices(_document.getDocId(),
                        _document.getDocType(),
                        _productLine.getProductId(),
                        _productLine.getLine(),
                        simpleServices);
                subscriber.onNext(response);
                subscriber.onCompleted();
            } catch (Exception e) {
                subscriber.onError(e);
            }
        });
    }

    private Observable<List<ServiceSimple>> itemsToSimpleServices(List<Item> items) {
        // Title rows are dropped; each service row becomes one ServiceSimple, collected into a
        // single list in row order.
        return Observable.from(items)
                .filter(item -> item instanceof ServiceItem)
                .map(item -> (ServiceItem) item)
                .map(item -> serviceItemToSimpleService(item))
                .toList();
    }

    final ServiceSimple serviceItemToSimpleService(ServiceItem serviceItem) {
        String id = "";
        // Defaults kept when a service row has neither of the two known service types.
        ProductType type = ProductType.UNKNOWN;
        if (serviceItem.getType() == Item.TYPE_COMPOSITE_SERVICE) {
            CompositeServiceItem item = (CompositeServiceItem) serviceItem;
            CompositeService service = item.getCompositeService();
            id = service.getId();
            type = ProductType.CompositeService;
        } else if (serviceItem.getType() == Item.TYPE_DIRECT_SERVICE) {
            DirectServiceItem item = (DirectServiceItem) serviceItem;
            ProductLine service = item.getProductLine();
            id = service.getProductId();
            type = ProductType.DirectService;
        }
        // The count is read from the row, not from the wrapped service or product line.
        int count = serviceItem.getCount();
        return new ServiceSimple(id, type, count);
    }
}
