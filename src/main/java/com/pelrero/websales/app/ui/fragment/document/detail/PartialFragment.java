/*
 * Base class for invoice detail fragments that are driven by greenrobot EventBus events. subscribe
 * hands over the bus and registers the fragment. Each event handler then records a state, along
 * with the document or error message where there is one, and calls render, which dispatches to one
 * of four empty hooks that subclasses override. onActivityCreated also calls render, so a view
 * created after an event shows the last recorded state. The class also offers helpers to post to
 * the bus, message the host activity and fade views in or out.
 */
package com.pelrero.websales.app.ui.fragment.document.detail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.pelrero.websales.app.core.sale.InvoiceDocument;
import com.pelrero.websales.app.ui.bus.document.EditProductEvent;
import com.pelrero.websales.app.ui.bus.document.EmptyBasketEvent;
import com.pelrero.websales.app.ui.bus.document.ErrorEvent;
import com.pelrero.websales.app.ui.bus.document.ProgressEvent;
import com.pelrero.websales.app.ui.bus.document.UpdateEvent;
import com.pelrero.websales.app.ui.fragment.FragmentAction;
import com.pelrero.websales.app.ui.fragment.IFragmentCallbacks;
import com.pelrero.websales.app.ui.fragment.IFragmentInteractionListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class PartialFragment extends Fragment implements IFragmentCallbacks {

    /**
     * Values of _state. A new fragment holds the int default 0, which is PROGRESS, so its first
     * render shows progress.
     */
    private static final int PROGRESS = 0;
    private static final int READY = 1;
    private static final int ERROR = 2;
    private static final int EMPTY_BASKET = 3;

    /**
     * Set only by UpdateEvent; subclasses read it in their hooks.
     */
    protected InvoiceDocument _document;

    private IFragmentInteractionListener _listener;
    private EventBus _bus;
    private int _state;
    private String _errorMessage;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement IFragmentInteractionListener, or attaching fails
            // with a ClassCastException naming the activity.
            _listener = (IFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() +
                    " must implement IFragmentInteractionListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        render();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the bus but keeps the reference, so post() can still reach the bus
        // after destroy.
        unsubscribe();
        _listener = null;
    }

    public EventBus getBus() {
        return _bus;
    }

    /**
     * A null bus clears the reference and skips registration, after which post() drops events.
     */
    public void subscribe(EventBus bus) {
        _bus = bus;
        if (_bus != null) {
            _bus.register(this);
        }
    }

    /**
     * Does nothing if subscribe was never called with a bus.
     */
    public void unsubscribe() {
        if (_bus != null) {
            _bus.unregister(this);
        }
    }

    @Subscribe
    public void onEvent(UpdateEvent event) {
        _document = event.document;
        _state = READY;
        render();
    }

    @Subscribe
    public void onEvent(ProgressEvent event) {
        _state = PROGRESS;
        render();
    }

    @Subscribe
    public void onEvent(ErrorEvent event) {
        _errorMessage = event.message;
        _state = ERROR;
        render();
    }

    @Subscribe
    public void onEvent(EmptyBasketEvent event) {
        _state = EMPTY_BASKET;
        render();
    }

    /**
     * Takes no action, so an EditProductEvent that a subclass posts through post() reaches this
     * fragment without changing its state.
     */
    @Subscribe
    public void onEvent(EditProductEvent event) {
        // Do nothing
    }

    protected void render() {
        switch (_state) {
            case PROGRESS:
                renderProgress();
                break;
            case READY:
                renderDocument(_document);
                break;
            case ERROR:
                renderError(_errorMessage);
                break;
            case EMPTY_BASKET:
                renderEmptyBasket();
                break;
            // Not reached by the four defined states.
            default:
                break;
        }
    }

    protected void renderDocument(InvoiceDocument document) {
    }

    protected void renderProgress() {
    }

    protected void renderError(String message) {
    }

    protected void renderEmptyBasket() {
    }

    protected void interact(FragmentAction action, Object... params) {
        // The listener is null before attach and after onDestroy; calls made then are dropped.
        if (_listener != null) {
            _listener.onFragmentInteraction(action, params);
        }
    }

    protected void post(Object event) {
        // Events are dropped silently when no bus has been supplied.
        if (_bus != null) {
            _bus.post(event);
        }
    }

    protected void hide(int id) {
        if (getView() != null) {
            hide(getView().findViewById(id));
        }
    }

    protected void show(int id) {
        if (getView() != null) {
            show(getView().findViewById(id));
        }
    }

    /**
     * Fades to alpha 0 over the platform's short animation time. The view takes up layout space
     * until the fade ends and it is set to GONE.
     */
    protected void hide(final View view) {
        if (view != null) {
            int animTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            view.animate().setDuration(animTime).alpha(0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * VISIBLE is set before the fade starts, so a view that was GONE is seen fading in to full
     * alpha.
     */
    protected void show(final View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            int animTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            view.animate().setDuration(animTime).alpha(1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void refresh() {
    }
}
