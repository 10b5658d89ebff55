/*
 * Polls the server for new notepad messages once a minute while the user is logged in, and posts a
 * system notification for any message not yet in the local messages table. A static Timer runs a
 * TimerTask that launches GetNewMessagesAsyncTask through a static AsyncTaskManager, and the
 * manager reports back to this service through onTaskComplete. Each result is filtered against the
 * database and compared with the previous batch. It is then shown either as a single-message
 * notification or as an inbox-style summary, both under one notification id, so each post replaces
 * the last.
 */
package com.pelrero.websales.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.db.DatabaseHelper;
import com.pelrero.websales.app.core.db.TableMessages;
import com.pelrero.websales.app.core.notepad.Message;
import com.pelrero.websales.app.core.utils.CommonUtils;
import com.pelrero.websales.app.core.utils.Db;
import com.pelrero.websales.app.core.utils.IExecutableScalar;
import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.ui.AsyncTaskManager;
import com.pelrero.websales.app.ui.OnAsyncTaskManagerListener;
import com.pelrero.websales.app.ui.tasks.notepad.GetNewMessagesAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NotepadService extends Service implements OnAsyncTaskManagerListener {
    /**
     * Shared by the single and the group notification, so only one notepad notification is visible
     * at a time.
     */
    public static final int NOTIFICATION_ID = 0;

    /**
     * Polling period in milliseconds, one minute, used as the fixed rate of the timer task.
     */
    private static final int REQUEST_INTERVAL = 60000;
    /**
     * Alternating off and on durations in milliseconds, starting with no delay before the first
     * buzz.
     */
    private static final long[] VIBRATE_PATTERN = { 0, 200, 300, 400 };
    /**
     * LED on and off durations in milliseconds, passed to setLights as its second and third
     * arguments.
     */
    private static final int[] LIGHT_PATTERN = { 800, 2100 };

    private static final String GROUP_KEY_NOTIFICATIONS = "group_key_notifications";

    /**
     * Static, so the manager and the timer outlive any one service instance; a recreated service
     * reuses them and only swaps the polling task.
     */
    private static final AsyncTaskManager _taskManager = new AsyncTaskManager();
    private static final Timer _timer = new Timer();
    /**
     * Current polling task; start() cancels it before scheduling a new one, so at most one task
     * polls the shared timer.
     */
    private static TimerTask _task;

    /**
     * The batch shown last; a poll that yields an equal list is not notified again. This is
     * instance state, so it starts empty whenever the service is recreated.
     */
    private List< Message > _last;

    public static void start( Context context ) {

        Intent service = new Intent( context, NotepadService.class );
        // Calling this while the service already runs only triggers another onStartCommand, which
        // reschedules the poll.
        context.startService( service );
    }

    // Services
    @Override
    public int onStartCommand( Intent intent, int flags, int startId ) {

        start();
        // START_STICKY asks the system to recreate the service after killing it; onStartCommand
        // then runs again and start() restores polling.
        return START_STICKY;
    }

    @Override
    public IBinder onBind( Intent intent ) {

        // Not a bound service; clients only start it.
        return null;
    }

    // Events
    @Override
    public void onShowProgress( final String sender, final boolean isShow ) {

        // Do nothing
    }

    @Override
    public void onTaskComplete( final String sender, final int code, final String message, final Object data ) {

        // Only a successful result (code 0) of the message query is handled; other senders and
        // codes are ignored.
        if ( TextUtils.equals( sender, GetNewMessagesAsyncTask.TAG ) && code == 0 ) {
            @SuppressWarnings( "unchecked" )
            List< Message > messages = filter( ( List< Message > ) data );

            // A null or empty result shows nothing. A batch equal by List.equals to the previous
            // one, meaning equal elements in the same order, is skipped, so the same unread
            // messages do not alert every minute.
            if ( messages != null && messages.size() != 0 && !messages.equals( _last ) ) {
                _last = messages;

                if ( messages.size() == 1 ) {
                    showNotification( messages.get( 0 ) );
                } else {
                    showGroup( messages );
                }
            }
        }
    }

    @Override
    public void onTaskCancelled( final String sender ) {

        // Do nothing
    }

    // Base methods
    private void start() {

        // The manager is static, so rebinding the listener on each start points callbacks at the
        // current service instance.
        _taskManager.setContext( getApplicationContext() );
        _taskManager.setOnAsyncTaskManagerListener( this );

        if ( _task != null ) {
            // Without this cancel, every onStartCommand would add one more polling task to the
            // shared timer.
            _task.cancel();
        }
        _task = new TimerTask() {
            @Override
            public void run() {

                // Runs on the timer thread. When logged out, the task cancels itself and purge
                // drops it from the queue. The Timer itself stays alive, so a later start() can
                // schedule a fresh task.
                if ( !App.current().isLoggedIn() ) {
                    cancel();
                    _timer.purge();

                    Ln.d( "NotepadService.stop", "" );
                    return;
                }

                // The lock makes the running check and the launch one step, so two firings cannot
                // both start a query.
                synchronized ( _taskManager ) {
                    if ( !_taskManager.isTaskRunning( GetNewMessagesAsyncTask.TAG ) ) {
                        _taskManager.executeOnExecutor( new GetNewMessagesAsyncTask(), new String[ 0 ] );
                    }
                }
            }
        };
        // The first poll runs at once, then every REQUEST_INTERVAL; at a fixed rate, polls that
        // were delayed are run back to back to catch up.
        _timer.scheduleAtFixedRate( _task, 0, REQUEST_INTERVAL );

        Ln.d( "NotepadService.start", "" );
    }

    // Notification
    private void showNotification( Message message ) {

        if ( message != null ) {
            Intent resultIntent = new Intent( this, NotepadActivity.class );
            resultIntent.putExtra( "action", "open_message" );
            resultIntent.putExtra( "message", message.getGuid() );

            // Tapping and dismissing are sent as broadcasts carrying the message guid. Both use
            // request code 0 but different actions, so they are separate PendingIntents, and
            // FLAG_UPDATE_CURRENT overwrites their extras with this guid.
            Intent resultIntentContent = new Intent( "CONTENT_NOTIFICATION" );
            resultIntentContent.putExtra( "message", message.getGuid() );
            PendingIntent resultPendingIntentContent = PendingIntent.getBroadcast( this, 0, resultIntentContent, PendingIntent.FLAG_UPDATE_CURRENT );

            Intent resultIntentDelete = new Intent( "DELETE_NOTIFICATION" );
            resultIntentDelete.putExtra( "message", message.getGuid() );
            PendingIntent resultPendingIntentDelete = PendingIntent.getBroadcast( this, 0, resultIntentDelete, PendingIntent.FLAG_UPDATE_CURRENT );

            Notification notif = new NotificationCompat.Builder( getApplicationContext() )
                    .setLargeIcon( BitmapFactory.decodeResource( getResources(), R.drawable.ic_launcher ) )
                    .setSmallIcon( R.drawable.ic_notepad_notification )
                    .setContentTitle( message.getFrom() )
                    .setContentText( message.getSubject() )
                    .setGroup( GROUP_KEY_NOTIFICATIONS )
                    .setGroupSummary( true )
                    .setOnlyAlertOnce( true )
                    .setAutoCancel( true )
                    .setLights( getResources().getColor( R.color.message_led_light ), LIGHT_PATTERN[ 0 ], LIGHT_PATTERN[ 1 ] )
                    .setVibrate( VIBRATE_PATTERN )
                    .setSound( RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION ) )
                    .setContentIntent( resultPendingIntentContent )
                    .setDeleteIntent( resultPendingIntentDelete )
                    .build();

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from( this );

            // Cancelling first makes this a new post rather than an update of a shown
            // notification, so setOnlyAlertOnce does not mute sound, vibration and light for the
            // new message.
            notificationManager.cancel( NOTIFICATION_ID );
            notificationManager.notify( NOTIFICATION_ID, notif );
        }
    }

    private void showGroup( List< Message > messages ) {

        // The title is the user's name, so nothing is shown without a user; makeGroupStyle also
        // relies on this check.
        if ( messages != null && !messages.isEmpty() && App.current().getUser() != null ) {
            Intent resultIntentContent = new Intent( "CONTENT_NOTIFICATION" );
            // The group broadcasts carry every guid under "messages", while a single notification
            // uses "message", so a receiver can tell the two cases apart by key.
            resultIntentContent.putStringArrayListExtra( "messages", getGuids( messages ) );
            PendingIntent resultPendingIntentContent = PendingIntent.getBroadcast( this, 0, resultIntentContent, PendingIntent.FLAG_UPDATE_CURRENT );

            Intent resultIntentDelete = new Intent( "DELETE_NOTIFICATION" );
            resultIntentDelete.putStringArrayListExtra( "messages", getGuids( messages ) );
            PendingIntent resultPendingIntentDelete = PendingIntent.getBroadcast( this, 0, resultIntentDelete, PendingIntent.FLAG_UPDATE_CURRENT );

            Notification notif = new NotificationCompat.Builder( getApplicationContext() )
                    .setLargeIcon( BitmapFactory.decodeResource( getResources(), R.drawable.ic_launcher ) )
                    .setSmallIcon( R.drawable.ic_notepad_notification )
                    .setContentTitle( App.current().getUser().getName() )
                    .setContentText( getGroupCount( messages.size() ) )
                    .setStyle( makeGroupStyle( messages ) )
                    .setGroup( GROUP_KEY_NOTIFICATIONS )
                    .setGroupSummary( true )
                    .setOnlyAlertOnce( true )
                    .setAutoCancel( true )
                    .setLights( getResources().getColor( R.color.message_led_light ), LIGHT_PATTERN[ 0 ], LIGHT_PATTERN[ 1 ] )
                    .setVibrate( VIBRATE_PATTERN )
                    .setSound( RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION ) )
                    .setContentIntent( resultPendingIntentContent )
                    .setDeleteIntent( resultPendingIntentDelete )
                    .build();

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from( this );

            notificationManager.cancel( NOTIFICATION_ID );
            notificationManager.notify( NOTIFICATION_ID, notif );
        }
    }

    private NotificationCompat.Style makeGroupStyle( List< Message > messages ) {

        NotificationCompat.InboxStyle inboxStyle = null;

        // A null or empty list gets a bare InboxStyle. Otherwise the title is the user's name, the
        // summary is the count text, and there is one "from: subject" line per message, so two
        // messages give two lines.
        if ( messages == null || messages.size() == 0 ) {
            inboxStyle = new NotificationCompat.InboxStyle();

        } else {
            inboxStyle = new NotificationCompat.InboxStyle().setBigContentTitle( App.current().getUser().getName() ).setSummaryText( getGroupCount( messages.size() ) );

            for ( Message message : messages ) {
                inboxStyle.addLine( message.getFrom() + ": " + message.getSubject() );
            }
        }

        return inboxStyle;
    }

    private String getGroupCount( int count ) {

        // Formats the count into three phrasings and returns whichever one CommonUtils.decline
        // yields for count.
        return CommonUtils.decline( count, new String[] {
            String.format( "%s новое сообщение", count ),
            String.format( "%s новых сообщения", count ),
            String.format( "%s новых сообщений", count )
        } );
    }

    /**
     * Returns null for a null list; otherwise returns the guids in list order.
     */
    private ArrayList< String > getGuids( List< Message > messages ) {

        ArrayList< String > guids = null;

        if ( messages != null ) {
            guids = new ArrayList< String >( messages.size() );

            for ( Message message : messages ) {
                guids.add( message.getGuid() );
            }
        }

        return guids;
    }

    /**
     * Returns null for null input and otherwise a new list, possibly empty, of messages whose guid
     * is not in the local table. Each message costs one database lookup.
     */
    private List< Message > filter( List< Message > messages ) {

        List< Message > filter = null;

        if ( messages != null ) {
            filter = new ArrayList< Message >();

            for ( final Message message : messages ) {
                boolean hasMessage = Db.execute( getApplicationContext(), new IExecutableScalar< Boolean >() {
                    @Override
                    public Boolean execute( DatabaseHelper helper ) {

                        return TableMessages.hasMessage( helper, message.getGuid() );
                    }
                } );

                if ( !hasMessage ) {
                    filter.add( message );
                }
            }
        }

        return filter;
    }
}
