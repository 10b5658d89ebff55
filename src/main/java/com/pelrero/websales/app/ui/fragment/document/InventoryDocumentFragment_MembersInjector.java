/*
 * Sets the fragment's _bus field from a Provider<EventBus>. injectMembers rejects a null instance
 * before assigning. The static inject_bus does the same assignment with no null check, and create
 * builds the injector around the given provider.
 */
package com.pelrero.websales.app.ui.fragment.document;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class InventoryDocumentFragment_MembersInjector implements MembersInjector<InventoryDocumentFragment> {
  private final Provider<EventBus> _busProvider;

  public InventoryDocumentFragment_MembersInjector(Provider<EventBus> _busProvider) {  
    assert _busProvider != null;
    this._busProvider = _busProvider;
  }

  public static MembersInjector<InventoryDocumentFragment> create(Provider<EventBus> _busProvider) {  
      return new InventoryDocumentFragment_MembersInjector(_busProvider);
  }

  @Override
  public void injectMembers(InventoryDocumentFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // A new value is fetched from the provider on every injection.
    instance._bus = _busProvider.get();
  }

  public static void inject_bus(InventoryDocumentFragment instance, Provider<EventBus> _busProvider) {  
    instance._bus = _busProvider.get();
  }
}
