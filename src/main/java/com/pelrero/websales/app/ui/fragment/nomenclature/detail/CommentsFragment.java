/*
 * Shows the comments for one product, passed in as a parcelable ProductDetail argument, in one of
 * four states: progress, comment list, empty or error. Each state is drawn by showing one view and
 * hiding the other three. refresh, run once the activity exists, either redraws the cached
 * response or starts LoadCommentsAsyncTask with the product id. The result comes back through
 * onTaskComplete, which caches it in _response and picks the state to show. Every render method
 * returns early when the fragment has no view.
 */
package com.pelrero.websales.app.ui.fragment.nomenclature.detail;

import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.sale.IProduct;
import com.pelrero.websales.app.core.views.ClubExpert.CommentsResponse;
import com.pelrero.websales.app.core.views.ProductDetail;
import com.pelrero.websales.app.ui.adapter.NomenclatureDetailCommentsAdapter;
import com.pelrero.websales.app.ui.fragment.BaseFragment;
import com.pelrero.websales.app.ui.tasks.nomenclature.LoadCommentsAsyncTask;

public class CommentsFragment extends BaseFragment
{
    public static final String TAG = CommentsFragment.class.getSimpleName();
    private static final String ARG_PRODUCT_DETAIL = "product_detail";

    private ProductDetail _detail;
    /**
     * Last successful load. refresh reuses it without a new request, but only while it holds at
     * least one comment.
     */
    private CommentsResponse _response;

    public CommentsFragment()
    {
    }

    /**
     * Use this factory rather than the constructor so the detail travels in the arguments bundle
     * that onCreate reads back.
     */
    public static CommentsFragment newInstance(ProductDetail detail)
    {
        CommentsFragment fragment = new CommentsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PRODUCT_DETAIL, detail);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            _detail = getArguments().getParcelable(ARG_PRODUCT_DETAIL);
        }
        TypedArray array = getActivity().getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
        array.recycle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Without a container the fragment gets no view, so the getView() checks in the render
        // methods make them do nothing.
        return container == null ? null : inflater.inflate(R.layout.fragment_nomenclature_detail_comments, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        refresh();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onTaskComplete(String sender, int code, String message, Object data)
    {
        super.onTaskComplete(sender, code, message, data);
        // Results can arrive after the view or activity is gone, and the result is then dropped
        // rather than drawn onto missing views.
        if (getView() == null || getActivity() == null)
        {
            return;
        }
        if (TextUtils.equals(sender, LoadCommentsAsyncTask.TAG))
        {
            // A nonzero code counts as failure. Code 0 with null data counts as no comments.
            if (code != 0)
            {
                renderError();
            } else if (data == null)
            {
                renderEmptyComments();
            } else
            {
                _response = (CommentsResponse)data;
                renderComments(_response);
            }
        }
    }

    @Override
    public void refresh()
    {
        if (_detail == null)
        {
            return;
        }
        // An empty cached list is treated like no cache, so the load is retried. For example, a
        // response with 0 comments brings refresh back here and starts a new request.
        if (_response == null || _response.getComments().size() == 0)
        {
            // Falls back to the markdown product when the regular one is null. If both are null,
            // renderProgress returns at once and no request starts.
            renderProgress(_detail.getProduct() == null ? _detail.getMarkdownProduct() : _detail.getProduct());
        } else
        {
            renderComments(_response);
        }
    }

    private void renderProgress(IProduct product)
    {
        if (getView() == null || product == null)
        {
            return;
        }
        // The request starts before the views switch, and its result is handled later in
        // onTaskComplete.
        runLoadCommentsTask(product);
        show(R.id.fragment_nomenclature_detail_progress);
        hide(R.id.fragment_nomenclature_detail_comments);
        hide(R.id.fragment_nomenclature_detail_empty);
        hide(R.id.fragment_nomenclature_detail_error);
    }

    private void renderError()
    {
        if (getView() == null)
        {
            return;
        }
        hide(R.id.fragment_nomenclature_detail_progress);
        hide(R.id.fragment_nomenclature_detail_comments);
        hide(R.id.fragment_nomenclature_detail_empty);
        show(R.id.fragment_nomenclature_detail_error);
    }

    private void renderEmptyComments()
    {
        if (getView() == null)
        {
            return;
        }
        hide(R.id.fragment_nomenclature_detail_progress);
        hide(R.id.fragment_nomenclature_detail_comments);
        show(R.id.fragment_nomenclature_detail_empty);
        hide(R.id.fragment_nomenclature_detail_error);
    }

    private void renderComments(CommentsResponse response)
    {
        if (getView() == null)
        {
            return;
        }
        // A response with an empty list shows the empty view instead of an empty list.
        if (response.getComments().size() == 0)
        {
            renderEmptyComments();
        } else
        {
            hide(R.id.fragment_nomenclature_detail_progress);
            hide(R.id.fragment_nomenclature_detail_empty);
            hide(R.id.fragment_nomenclature_detail_error);
            ExpandableListView list = (ExpandableListView)getView().findViewById(R.id.fragment_nomenclature_detail_comments);
            NomenclatureDetailCommentsAdapter adapter = new NomenclatureDetailCommentsAdapter(getActivity(), _response);
            list.setAdapter(adapter);
            show(list);
        }
    }

    private void runLoadCommentsTask(IProduct product)
    {
        // Only one load runs at a time: a running one is cancelled and replaced, so repeated
        // refreshes restart the request instead of stacking requests.
        if (_taskManager.isTaskRunning(LoadCommentsAsyncTask.TAG))
        {
            _taskManager.cancelTask(LoadCommentsAsyncTask.TAG);
        }
        _taskManager.executeOnExecutor(new LoadCommentsAsyncTask(), product.getId());
    }

}
