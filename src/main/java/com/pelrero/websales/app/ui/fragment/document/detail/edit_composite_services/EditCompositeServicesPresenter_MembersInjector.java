/*
 * Sets the presenter's event bus field from a provider, either through an injector instance or
 * through a static helper.
 */
package com.pelrero.websales.app.ui.fragment.document.detail.edit_composite_services;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class EditCompositeServicesPresenter_MembersInjector implements MembersInjector<EditCompositeServicesPresenter> {
  private final Provider<EventBus> _busProvider;

  public EditCompositeServicesPresenter_MembersInjector(Provider<EventBus> _busProvider) {  
    assert _busProvider != null;
    this._busProvider = _busProvider;
  }

  public static MembersInjector<EditCompositeServicesPresenter> create(Provider<EventBus> _busProvider) {  
      return new EditCompositeServicesPresenter_MembersInjector(_busProvider);
  }

  @Override
  public void injectMembers(EditCompositeServicesPresenter instance) {  
    // A null target fails fast with a NullPointerException instead of failing on the field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance._bus = _busProvider.get();
  }
  
  /**
   * Same field write as injectMembers but without the null check, for callers that already hold a
   * provider.
   */
  public static void inject_bus(EditCompositeServicesPresenter instance, Provider<EventBus> _busProvider) {  
    instance._bus = _busProvider.get();
  }
}
