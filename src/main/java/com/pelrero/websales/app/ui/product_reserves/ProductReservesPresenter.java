/*
 * Loads the reserves of one product and decides what the reserves dialog shows. onCreateView
 * starts one of two background tasks, chosen by whether a guid was given, and onDestroy cancels
 * the same one by its tag. The task manager reports back through onTaskComplete, which hides the
 * progress, reveals the content and then shows the rows, the empty notice or the error message. An
 * item click turns into navigation to that reserve's document, followed by closing the dialog.
 */
package com.pelrero.websales.app.ui.product_reserves;

import android.content.Context;
import android.text.TextUtils;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.sale.DocumentType;
import com.pelrero.websales.app.core.views.ReserveView;
import com.pelrero.websales.app.ui.AsyncTaskManager;
import com.pelrero.websales.app.ui.OnAsyncTaskManagerListener;
import com.pelrero.websales.app.ui.tasks.nomenclature.GetMarkdownReservesAsyncTask;
import com.pelrero.websales.app.ui.tasks.nomenclature.GetReservesAsyncTask;

import java.util.List;

public class ProductReservesPresenter implements OnAsyncTaskManagerListener {

    private Context _context;

    private ProductReservesMVPView _view;

    private AsyncTaskManager _taskManager;

    private String _productId;
    private String _guid;


    /**
     * Same as the full constructor with no guid, so the plain reserves task is used.
     */
    public ProductReservesPresenter(Context context, ProductReservesMVPView view, String productId,
                                    AsyncTaskManager taskManager) {
        this(context, view, productId, null, taskManager);
    }

    public ProductReservesPresenter(Context context, ProductReservesMVPView view, String productId,
                                    String guid, AsyncTaskManager taskManager) {
        _context = context;
        _view = view;
        _productId = productId;
        _taskManager = taskManager;
        _guid = guid;
    }

    public void onCreateView() {
        _view.setTitle(_context.getString(R.string.reserves_dialog_title));

        _view.setReservesListVisibility(false);
        // An empty or null guid selects the plain reserves task, which gets the product id alone;
        // otherwise the markdown task also receives the guid.
        if(TextUtils.isEmpty(_guid)) {
            _taskManager.execute(
                    new GetReservesAsyncTask(), _productId);
        }else {
            _taskManager.execute(
                    new GetMarkdownReservesAsyncTask(), _productId, _guid);
        }
    }

    public void onDestroy() {
        // Repeats the guid test from onCreateView, so the cancelled tag matches the task that was
        // started.
        if(TextUtils.isEmpty(_guid)) {
            _taskManager.cancelTask(GetReservesAsyncTask.TAG);
        }else {
            _taskManager.cancelTask(GetMarkdownReservesAsyncTask.TAG);
        }
    }

    @Override
    public void onTaskComplete(String sender, int code, String message, Object data) {
        // Nothing is shown when the presenter was built without a context.
        if (_context == null) {
            return;
        }

        // Results from other tasks that share the manager are ignored.
        if(TextUtils.equals(sender, GetReservesAsyncTask.TAG) ||
                TextUtils.equals(sender, GetMarkdownReservesAsyncTask.TAG)) {
            _view.setProgressVisibility(false);
            _view.setContentVisibility(true);
            // A zero code means success, and data is then expected to be a list of reserves. Any
            // other code shows the task's message as the error text.
            if (code == 0) {
                List<ReserveView> response = (List<ReserveView>) data;

                // An empty result shows the no-reserves notice and leaves the list hidden.
                if (!response.isEmpty()) {
                    _view.setReservesList(response);
                    _view.setReservesListVisibility(true);
                } else {
                    _view.setNoReservesViewVisibility(true);
                }
            } else {
                _view.setErrorText(message);
            }
        }
    }

    @Override
    public void onTaskCancelled(String sender) {

    }

    @Override
    public void onShowProgress(String sender, boolean progress) {

    }

    /**
     * Navigation is requested before the dialog is closed.
     */
    public void onReserveItemClick(ReserveView reserveView) {
        String docId = reserveView.getDocId();
        DocumentType docType = reserveView.getDocType();

        _view.navigateToViewDocuments(docId, docType);
        _view.close();

    }
}
