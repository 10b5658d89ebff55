/*
 * Loads the photo URLs for a detail's product in a background task and inflates one image row per
 * URL. Each URL is loaded through Picasso and scaled to a fixed width, and Picasso's per-image
 * callbacks switch the progress and empty views. onResume calls refresh, which starts the load
 * only while no URLs are cached, clears the container and re-renders the cached list. onPause
 * empties the container, so each resume draws the rows again without stacking them. The task
 * result is drawn at once and cached in _response for later refreshes.
 */
package com.pelrero.websales.app.ui.fragment.nomenclature.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.sale.IProduct;
import com.pelrero.websales.app.core.views.ProductDetail;
import com.pelrero.websales.app.ui.custom.ProgressView;
import com.pelrero.websales.app.ui.fragment.BaseFragment;
import com.pelrero.websales.app.ui.tasks.nomenclature.LoadImagesAsyncTask;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

public class PhotosFragment extends BaseFragment implements Callback {
    public static final String TAG = PhotosFragment.class.getSimpleName();
    private final static String ARG_PRODUCT_DETAIL = "product_detail";
    private ProductDetail _detail;
    /**
     * Null until the first successful load; after that, refresh renders from it instead of
     * starting the task again.
     */
    private List<String> _response;
    private ProgressView _progressView;
    private TextView _emptyView;
    /**
     * Kept from onCreateView; renderImages does nothing until it is set.
     */
    private LayoutInflater _inflater;
    private PhotoTransformation _transformation;
    /**
     * Reset at the start of each render and set by the first successful image, so onError can tell
     * whether to show the empty view.
     */
    private boolean _isSomePhotosLoaded = false;

    public static PhotosFragment newInstance(ProductDetail detail) {
        PhotosFragment fragment = new PhotosFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PRODUCT_DETAIL, detail);
        fragment.setArguments(args);
        return fragment;
    }

    public PhotosFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            _detail = getArguments().getParcelable(ARG_PRODUCT_DETAIL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        _inflater = inflater;
        _transformation = new PhotoTransformation(getActivity().getApplicationContext());
        final View result = _inflater.inflate(R.layout.fragment_nomenclature_detail_photos, container, false);
        _progressView = (ProgressView) result.findViewById(R.id.load_photos_progress);
        _emptyView = (TextView) result.findViewById(R.id.load_photos_empty);
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getView() != null) {
            final ViewGroup container = (ViewGroup) getView().findViewById(R.id.fragment_nomenclature_detail_image_container);
            container.removeAllViews();
        }
    }

    @Override
    public void onTaskComplete(String task, int code, String message, Object result) {
        super.onTaskComplete(task, code, message, result);
        // A result that arrives after the view or activity is gone is dropped.
        if (getView() != null && getActivity() != null) {
            if (TextUtils.equals(task, LoadImagesAsyncTask.TAG)) {
                if (code == 0 && result != null) {
                    final List<String> urls = (List<String>) result;
                    // renderImages may insert the fallback URL into an empty list, so the cached
                    // list then holds that one URL and later refreshes show it too.
                    renderImages(getView(), urls);
                    if (_response == null) {
                        // The first result is stored as is; later results are appended to it.
                        _response = urls;
                    } else {
                        _response.addAll(urls);
                    }
                } else {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    show(R.id.load_photos_empty);
                }
            }
        }
    }

    @Override
    public void refresh() {
        if (getView() != null) {
            // Needs either a product or a markdown product; with neither, nothing loads and the
            // container is left as it was.
            if (_detail != null && (_detail.getProduct() != null || _detail.getMarkdownProduct() != null)) {
                if (_response == null) {
                    // The task result arrives later in onTaskComplete; on this first pass
                    // _response is null, so the render below draws nothing.
                    runLoadImagesTask(_detail.getProduct() == null ? _detail.getMarkdownProduct() : _detail.getProduct());
                }
                ((ViewGroup) getView().findViewById(R.id.fragment_nomenclature_detail_image_container)).removeAllViews();
                renderImages(getView(), _response);
            }
        }
    }

    private void renderImages(View v, List<String> images) {
        if (v != null && _inflater != null && images != null) {
            // Here the markdown product's id takes precedence over the product's, while the task
            // call in refresh prefers the product.
            if (images.size() == 0) {
                // без фотографий показываем основную картинку товара
                images.add(0, App.getImageLargeUrl(_detail.getMarkdownProduct() == null ? _detail.getProduct().getId() : _detail.getMarkdownProduct().getId()));
            }

            _isSomePhotosLoaded = false;
            final ViewGroup container = (ViewGroup) v.findViewById(R.id.fragment_nomenclature_detail_image_container);
            for (String path : images) {
                // Inflated with no parent, then added, so each row becomes its own child of the
                // container.
                View root = _inflater.inflate(R.layout.fragment_nomenclature_detail_photos_row, null);
                ImageView image = (ImageView) root.findViewById(R.id.fragment_nomenclature_detail_image);
                container.addView(root);

                try {
                    // Each image loads asynchronously and reports back to this fragment through
                    // onSuccess or onError.
                    Picasso.with(getActivity()).load(path)
                            .transform(_transformation)
                            .into(image, this);
                } catch (Throwable th) {
                    // nop.
                }
            }
        }
    }

    @Override
    public void onSuccess() {
        // вдруг первая фотка загрузилась, когда мы уже получили ошибку
        hide(_progressView, false);
        hide(_emptyView, false);
        _isSomePhotosLoaded = true;
    }

    @Override
    public void onError() {
        hide(_progressView, false);
        // A single failed image shows the empty view only if no image in the current render has
        // loaded.
        if (_isSomePhotosLoaded) {
            hide(_emptyView, false);
        } else {
            show(_emptyView, false);
        }
    }

    private void runLoadImagesTask(IProduct product) {
        // A running load is cancelled before a new one is started.
        if (_taskManager.isTaskRunning(LoadImagesAsyncTask.TAG)) {
            _taskManager.cancelTask(LoadImagesAsyncTask.TAG);
        }
        _taskManager.executeOnExecutor(new LoadImagesAsyncTask(), product.getId());
    }

    private static class PhotoTransformation implements Transformation {
        private final static String TAG = "transformation:" + PhotoTransformation.class.getSimpleName();
        private int _targetWidth;

        public PhotoTransformation(Context context) {
            // Fixed output width in pixels, read once from the dimension resource.
            _targetWidth = (int) context.getResources().getDimension(R.dimen.nomenclature_detail_photo_width);
        }

        @Override
        public Bitmap transform(Bitmap source) {
            // Height keeps the source proportions: an 800x600 source with a 400 target width gives
            // a ratio of 0.75 and a height of 300.
            double aspectRatio = (double) source.getHeight() / source.getWidth();
            int targetHeight = (int) (_targetWidth * aspectRatio);
            Bitmap result = Bitmap.createScaledBitmap(source, _targetWidth, targetHeight, false);
            // Recycling only when a new bitmap was created keeps the returned bitmap usable.
            if (result != source) {
                // Same bitmap is returned if sizes are the same
                source.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            // The key is constant, so it does not reflect _targetWidth.
            return TAG;
        }
    }
}
