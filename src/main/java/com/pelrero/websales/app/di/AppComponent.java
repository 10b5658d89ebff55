/*
 * Declares the app-wide singleton injection graph built from AppModule. It has one inject method
 * for each of the two fragment types and the presenter that receive fields from it.
 */
package com.pelrero.websales.app.di;

import com.pelrero.websales.app.ui.fragment.document.InventoryDocumentFragment;
import com.pelrero.websales.app.ui.fragment.document.detail.ViewDocumentFragment;
import com.pelrero.websales.app.ui.fragment.document.detail.edit_composite_services.EditCompositeServicesPresenter;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {

    void inject(InventoryDocumentFragment inventoryDocumentFragment);

    void inject(EditCompositeServicesPresenter editCompositeServicesPresenter);

    void inject(ViewDocumentFragment viewDocumentFragment);

}
