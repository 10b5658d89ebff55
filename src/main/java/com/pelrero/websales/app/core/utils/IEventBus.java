/*
 * Contract for objects that attach to a given greenrobot EventBus and detach later.
 */
package com.pelrero.websales.app.core.utils;

import org.greenrobot.eventbus.EventBus;

public interface IEventBus {

    void subscribe(EventBus eventBus);
    void unsubscribe();
}
