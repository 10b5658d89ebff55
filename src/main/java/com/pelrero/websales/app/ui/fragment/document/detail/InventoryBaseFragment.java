/*
 * Base class for fragments that show parts of an inventory document and are driven by bus events.
 * Each @Subscribe handler stores the event's data and a state code, then render() dispatches on
 * that state to an overridable hook that does nothing by default. The owner must call subscribe
 * with a bus before events arrive; onDestroy unregisters and drops the activity listener.
 * Subclasses also get fade-based show and hide helpers and pass-throughs to the bus and to the
 * host activity.
 */
package com.pelrero.websales.app.ui.fragment.document.detail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.pelrero.websales.app.core.views.documents.InventoryDocument;
import com.pelrero.websales.app.ui.bus.document.EmptyBasketEvent;
import com.pelrero.websales.app.ui.bus.document.ErrorEvent;
import com.pelrero.websales.app.ui.bus.document.ProgressEvent;
import com.pelrero.websales.app.ui.bus.document.inventory.RefreshList;
import com.pelrero.websales.app.ui.bus.document.inventory.UpdateComment;
import com.pelrero.websales.app.ui.bus.document.inventory.UpdateEvent;
import com.pelrero.websales.app.ui.fragment.FragmentAction;
import com.pelrero.websales.app.ui.fragment.IFragmentInteractionListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@SuppressWarnings("unused")
public abstract class InventoryBaseFragment extends Fragment {

    /**
     * These are the state codes read by render(). _state starts at 0, so a render before any event
     * shows progress.
     */
    private static final int PROGRESS = 0;
    private static final int READY = 1;
    private static final int ERROR = 2;
    private static final int EMPTY_BASKET = 3;
    private static final int COMMENT = 4;
    public static final int REFRESH_LIST = 5;
    private EventBus _bus;
    private int _state;
    /**
     * The last error text and comment text are kept so that render() can replay them from the
     * stored state.
     */
    private String _errorMessage;
    private String _message;
    private IFragmentInteractionListener _listener;
    protected InventoryDocument _document;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement IFragmentInteractionListener; otherwise attaching fails
        // with a ClassCastException that names the activity.
        try {
            _listener = (IFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unsubscribe();
        _listener = null;
    }

    /**
     * A null bus is allowed: nothing is registered, and post() then does nothing.
     */
    public void subscribe(EventBus bus) {
        _bus = bus;
        if (_bus != null) {
            _bus.register(this);
        }
    }

    public void unsubscribe() {
        if (_bus != null) {
            _bus.unregister(this);
        }
    }

    /**
     * A document update replaces the held document and moves the state to READY, so render() draws
     * it.
     */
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

    /**
     * A comment update does not re-render the whole document; it only passes the new text to
     * replaceComment.
     */
    @Subscribe
    public void onEvent(UpdateComment event) {
        _state = COMMENT;
        _message = event.comment;
        render();
    }

    @Subscribe
    public void onEvent(EmptyBasketEvent event) {
        _state = EMPTY_BASKET;
        render();
    }

    @Subscribe
    public void onEvent(RefreshList event) {
        _state = REFRESH_LIST;
        render();
    }

    protected void render() {
        switch (_state) {
            case REFRESH_LIST:
                refreshList();
                break;
            case PROGRESS:
                renderProgress();
                break;
            case READY:
                renderDocument(_document);
                break;
            case ERROR:
                renderError(_errorMessage);
                break;
            case COMMENT:
                replaceComment(_message);
                break;
        }
    }

    /**
     * The hooks are no-ops, so subclasses override only the states they display.
     */
    protected void refreshList() {

    }

    protected void renderDocument(InventoryDocument document) {

    }

    protected void renderProgress() {

    }

    protected void renderError(String message) {

    }

    protected void replaceComment(String message) {

    }

    /**
     * After onDestroy the listener is null, so interactions are dropped.
     */
    protected void interact(FragmentAction action, Object... params) {
        if (_listener != null) {
            _listener.onFragmentInteraction(action, params);
        }
    }

    protected void post(Object event) {
        if (_bus != null) {
            _bus.post(event);
        }
    }

    /**
     * Looks the id up in the current view, and does nothing when there is no view.
     */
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
     * Fades to transparent over the system's short animation time and only then sets GONE, so the
     * view keeps its space during the fade.
     */
    protected void hide(final View view) {
        if (view != null) {
            int animTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            view.animate().setDuration(animTime).alpha(0.f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.GONE);
                }
            });
        }
    }


    protected void show(final View view) {
        if (view != null) {
            int animTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            // Fades in. VISIBLE is set before the fade starts, so a view that was GONE takes its
            // space and is seen fading in to full opacity.
            view.setVisibility(View.VISIBLE);
            view.animate().setDuration(animTime).alpha(1.f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.VISIBLE);
                }
            });
        }
    }

}
