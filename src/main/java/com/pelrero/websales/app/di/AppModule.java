/*
 * Supplies the application object as the Context, along with one EventBus. Both are
 * singleton-scoped, so every class injected from one component shares the same instances.
 */
package com.pelrero.websales.app.di;

import android.content.Context;

import com.pelrero.websales.app.WebSalesApplication;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import org.greenrobot.eventbus.EventBus;

@Module
public class AppModule {

    private WebSalesApplication _application;

    public AppModule(WebSalesApplication application) {
        _application = application;
    }

    @Singleton
    @Provides
    Context provideContext() {
        // Returning the application keeps this Context valid for the app's whole life rather than
        // tying it to one screen.
        return _application;
    }

    @Singleton
    @Provides
    EventBus provideEventBus() {
        return new EventBus();
    }

}
