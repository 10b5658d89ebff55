/*
 * Application entry point that builds the dependency component and exposes the instance as a
 * global Context. It installs a crash handler that queues an error report, and starts the report
 * and notepad services at launch.
 */
package com.pelrero.websales.app;

import android.app.Application;
import android.content.Context;

import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.Report;
import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.di.AppComponent;
import com.pelrero.websales.app.di.AppModule;
import com.pelrero.websales.app.di.DaggerAppComponent;

public class WebSalesApplication extends Application {
    /**
     * Captured when the application object is constructed, before onCreate installs the
     * replacement, so it holds the handler that was in place before.
     */
    private final Thread.UncaughtExceptionHandler _defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    private static WebSalesApplication _instance;

    private AppComponent _appComponent;

    public static Context getInstance() {
        // Null until onCreate has run.
        return _instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initAppComponent();

        _instance = this;

        Thread.setDefaultUncaughtExceptionHandler( new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException( Thread thread, Throwable ex ) {
                // Fields that need no App state are filled first, so the report has them even if
                // the block below fails.
                Report report = new Report();
                report.setHeader( "Android: error report" );
                report.setMessage( Ln.getFullStackTrace( ex ) );
                report.setCurrentDateTime();
                report.setCurrentDevice();

                try {
                    App app = App.current( getApplicationContext() );
                    report.setEnv( app );
                    report.setIP( App.getNetworkInterfaceSummary() );
                    report.setUser( app.getUser() );
                    report.setBranch( app.getBranch() );
                } catch ( Exception ignored ) {

                }

                // Hands the report to ReportService through startService; saving it happens in the
                // service.
                ReportService.report( getApplicationContext(), report );

                // Passing the crash on to the earlier handler keeps the usual crash handling.
                _defaultHandler.uncaughtException( thread, ex );
            }
        } );

        // Starting the service at launch sends any reports still stored from earlier sessions.
        ReportService.start( getApplicationContext() );
        NotepadService.start( getApplicationContext() );
    }

    private void initAppComponent() {
        _appComponent = DaggerAppComponent.builder()
                .appModule( new AppModule( this ) )
                .build();
    }

    public AppComponent getAppComponent() {
        return _appComponent;
    }
}
