/*
 * Dagger member injector that sets ViewDocumentFragment's _bus field from an EventBus provider.
 * injectMembers calls the provider on each injection and rejects a null target. The static
 * inject_bus does the same assignment without that null check.
 */
package com.pelrero.websales.app.ui.fragment.document.detail;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class ViewDocumentFragment_MembersInjector implements MembersInjector<ViewDocumentFragment> {
  private final Provider<EventBus> _busProvider;

  public ViewDocumentFragment_MembersInjector(Provider<EventBus> _busProvider) {  
    // Checked only when the JVM runs with assertions enabled.
    assert _busProvider != null;
    this._busProvider = _busProvider;
  }

  public static MembersInjector<ViewDocumentFragment> create(Provider<EventBus> _busProvider) {  
      return new ViewDocumentFragment_MembersInjector(_busProvider);
  }

  @Override
  public void injectMembers(ViewDocumentFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance._bus = _busProvider.get();
  }

  public static void inject_bus(ViewDocumentFragment instance, Provider<EventBus> _busProvider) {  
    instance._bus = _busProvider.get();
  }
}
