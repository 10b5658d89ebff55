/*
 * Supplies one EventBus to the fields of three injectable classes. initialize wraps
 * AppModule.provideEventBus in a DoubleCheck provider and gives that same provider to each
 * MembersInjector. Each inject method then hands its argument to the matching injector. A
 * component is made only through Builder, which must be given a non-null AppModule before build.
 */
package com.pelrero.websales.app.di;

import com.pelrero.websales.app.ui.fragment.document.InventoryDocumentFragment;
import com.pelrero.websales.app.ui.fragment.document.InventoryDocumentFragment_MembersInjector;
import com.pelrero.websales.app.ui.fragment.document.detail.ViewDocumentFragment;
import com.pelrero.websales.app.ui.fragment.document.detail.ViewDocumentFragment_MembersInjector;
import com.pelrero.websales.app.ui.fragment.document.detail.edit_composite_services.EditCompositeServicesPresenter;
import com.pelrero.websales.app.ui.fragment.document.detail.edit_composite_services.EditCompositeServicesPresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

/**
 * Written by hand in the generator's form. The bus is @Singleton, so one EventBus serves every
 * injection from this component.
 */
public final class DaggerAppComponent implements AppComponent {
  private Provider<EventBus> provideEventBusProvider;

  private MembersInjector<InventoryDocumentFragment> inventoryDocumentFragmentMembersInjector;

  private MembersInjector<EditCompositeServicesPresenter> editCompositeServicesPresenterMembersInjector;

  private MembersInjector<ViewDocumentFragment> viewDocumentFragmentMembersInjector;

  private DaggerAppComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    // Held in a final local so the anonymous provider can still reach the module after initialize
    // returns.
    final AppModule appModule = builder.appModule;
    // DoubleCheck calls the module only on the first get and returns that same object on later
    // gets, so the bus is created lazily and then reused.
    this.provideEventBusProvider = DoubleCheck.provider(new Provider<EventBus>() {
      @Override
      public EventBus get() {
        return appModule.provideEventBus();
      }
    });
    // Each injector gets the shared provider, not a bus, so creating the component does not itself
    // build the bus.
    this.inventoryDocumentFragmentMembersInjector = InventoryDocumentFragment_MembersInjector.create(provideEventBusProvider);
    this.editCompositeServicesPresenterMembersInjector = EditCompositeServicesPresenter_MembersInjector.create(provideEventBusProvider);
    this.viewDocumentFragmentMembersInjector = ViewDocumentFragment_MembersInjector.create(provideEventBusProvider);
  }

  @Override
  public void inject(InventoryDocumentFragment inventoryDocumentFragment) {
    // Writes the bus into the fragment's injected fields; the fragment has to call this before it
    // first uses them.
    inventoryDocumentFragmentMembersInjector.injectMembers(inventoryDocumentFragment);
  }

  @Override
  public void inject(EditCompositeServicesPresenter editCompositeServicesPresenter) {
    editCompositeServicesPresenterMembersInjector.injectMembers(editCompositeServicesPresenter);
  }

  @Override
  public void inject(ViewDocumentFragment viewDocumentFragment) {
    viewDocumentFragmentMembersInjector.injectMembers(viewDocumentFragment);
  }

  public static final class Builder {
    private AppModule appModule;

    private Builder() {
    }

    public AppComponent build() {
      // Calling build without appModule() fails here, before any provider is made.
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }

    public Builder appModule(AppModule appModule) {
      // A null module is rejected at the setter, so the error points at that call rather than at
      // build.
      if (appModule == null) {
        throw new NullPointerException("appModule");
      }
      this.appModule = appModule;
      return this;
    }
  }
}
