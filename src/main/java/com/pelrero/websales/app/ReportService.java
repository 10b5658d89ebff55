/*
 * Stores error reports in a local table and sends them to the server from a background timer,
 * deleting each one only after it is delivered. Callers use report() to queue a report or start()
 * to trigger sending; both become intents handled on the IntentService worker thread. The static
 * timer reads the table every five minutes and shuts itself down once the table is empty, so a
 * later report starts it again. Reports with the back-report header are also posted as a notepad
 * message to the report recipients.
 */
package com.pelrero.websales.app;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelrero.websales.app.core.Report;
import com.pelrero.websales.app.core.db.DatabaseHelper;
import com.pelrero.websales.app.core.db.TableReports;
import com.pelrero.websales.app.core.notepad.EditMessage;
import com.pelrero.websales.app.core.notepad.EditRecipient;
import com.pelrero.websales.app.core.notepad.MessageStatus;
import com.pelrero.websales.app.core.utils.Db;
import com.pelrero.websales.app.core.utils.IExecutableNonQuery;
import com.pelrero.websales.app.core.utils.IExecutableScalar;
import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ReportService extends IntentService {
    private static final String ACTION_NOTEPAD_MESSAGE_SEND = "send";
    private static final String ACTION_REPORTING = "REPORTING";
    private static final String ACTION_START_SERVICE = "START_SERVICE";

    /**
     * Extra key for the Parcelable report carried by a reporting intent.
     */
    public static final String PARAM_REPORT = "REPORT";

    /**
     * HTML body with ten %s slots, filled by sendReports in this order: version, code version,
     * time, user, branch, device, IP, message, environment and dump.
     */
    private static final String EMAIL_TEMPLATE = "<strong>Версия программы:&nbsp;</strong>%s (версия кода: %s)<br/>"
            + "<strong>Дата:&nbsp;</strong>%s<br/>"
            + "<strong>Пользователь:&nbsp;</strong>%s<br/>"
            + "<strong>Филиал:&nbsp;</strong>%s<br/>"
            + "<strong>DEVICE:&nbsp;</strong>%s<br/>"
            + "<strong>IP:&nbsp;</strong>%s<br/>"
            + "<br/><br/><strong>Сообщение:</strong><pre>%s</pre><br/><br/><strong>Переменные окружения:</strong><br/><pre>%s</pre><br/><br/><strong>Дамп:</strong><br/><pre>%s</pre>";

    /**
     * Shared by all instances and guarded by the class lock; null means no sending round is
     * scheduled.
     */
    private static Timer _timer;

    public static void report( Context context, Report report ) {
        Intent intent = new Intent( context, ReportService.class );
        intent.setAction( ACTION_REPORTING );
        intent.putExtra( PARAM_REPORT, report );
        context.startService( intent );
    }

    public static void start( Context context ) {
        Intent intent = new Intent( context, ReportService.class );
        intent.setAction( ACTION_START_SERVICE );
        context.startService( intent );
    }

    public ReportService() {
        super( ReportService.class.getSimpleName() );
    }

    @Override
    protected void onHandleIntent( Intent intent ) {

        // IntentService delivers intents one at a time on its worker thread.
        if ( intent != null ) {
            String action = intent.getAction();

            if ( TextUtils.equals( action, ACTION_REPORTING ) ) {
                Report report = intent.getExtras().getParcelable( PARAM_REPORT );
                // Saved before start(), so the round triggered right after can read this report
                // from the table.
                save( report );
                start();
            } else if ( TextUtils.equals( action, ACTION_START_SERVICE ) ) {
                start();
            }
        }
    }

    /**
     * At most one timer across all service instances; a call while it exists sends the stored
     * reports at once on that timer's thread, so two rounds never run side by side. Synchronized
     * on the class because stop() runs on the timer thread.
     */
    private void start() {

        synchronized ( ReportService.class ) {
            if ( _timer == null ) {
                _timer = new Timer();

                // The period of 300000 ms is five minutes, and the first round runs at once.
                _timer.scheduleAtFixedRate( new TimerTask() {
                    @Override
                    public void run() {

                        List< Report > lst;

                        // An empty table stops the timer; the next report or start call creates a new
                        // one. Read under the lock, so a start call either finds the timer gone or
                        // its report is read here.
                        synchronized ( ReportService.class ) {
                            lst = getReports();
                            if ( lst == null || lst.isEmpty() ) {
                                stop();
                                return;
                            }
                        }
                        sendReports( lst );
                    }
                }, 0, 300000 );

                Ln.d( "ReportService.start", "" );
            } else {
                // Unlike the periodic task, this one-shot round leaves the timer running when the
                // table is empty.
                _timer.schedule( new TimerTask() {
                    @Override
                    public void run() {

                        List< Report > lst = getReports();
                        if ( lst != null && !lst.isEmpty() ) {
                            sendReports( lst );
                        }
                    }
                }, 0 );
            }
        }
    }

    /**
     * Runs on the timer thread. Timer.cancel called from inside a running task lets that task
     * finish and drops all later runs.
     */
    private void stop() {

        synchronized ( ReportService.class ) {
            if ( _timer != null ) {
                _timer.cancel();
                _timer = null;
            }
        }

        Ln.d( "ReportService.stop", "" );
    }

    private void sendReports( List< Report > lst ) {

        // Reports go out in the order getReports returns them. Any failure returns at once,
        // leaving this report and every later one in the table for the next round.
        for ( Report report : lst ) {
            Ln.d( "ReportService.sendReports", "begin report: %s", report.getHeader() );

            try {
                String subject = report.getHeader();
                String body = String.format(
                        EMAIL_TEMPLATE,
                        "1.7.3",
                        Integer.toString( 43 ),
                        report.getTime(),
                        report.getUser(),
                        report.getBranch(),
                        report.getDevice(),
                        report.getIP(),
                        report.getMessage(),
                        report.getEnv(),
                        report.getDump()
                );

                String answer = ServerQuery.sendReport( subject, body );

                // The answer is parsed as JSON; a nonzero "code" is a refusal, logged with its
                // "message" text.
                JSONObject data = new JSONObject( answer );
                int code = data.getInt( "code" );

                if ( code != 0 ) {
                    Ln.e( "ReportService.sendReports", "send error: " + data.getString( "message" ) );
                    return;
                }
            } catch ( Exception e ) {
                // Any exception, whether from building the body, the query or parsing the answer,
                // ends the round here.
                Ln.e( "ReportService.sendReports", "incorrect encoding", e );
                return;
            }

            // If the notepad post fails, the report stays stored, so its email is sent again on
            // the next round.
            if ( TextUtils.equals( report.getHeader(), "Android: back report" ) ) {
                try {
                    sendNotepadMessage( report.getMessage(), EditRecipient.getReportRecipients() );
                } catch ( Throwable ex ) {
                    Ln.e( "ReportService.sendReports", "Send notepad message", ex );
                    return;
                }
            }

            Ln.d( "ReportService.sendReports", "end report: %s", report.getHeader() );

            // Deletion by report id happens only after every step above has succeeded.
            delete( report );
        }
    }

    /**
     * Posts an information-status message with a fixed subject and the report text as body, using
     * the "send" action. Response code 2 is logged as an error and any other code as debug;
     * neither case throws, so the caller deletes the report either way. Exceptions from the query
     * or from JSON parsing propagate to the caller.
     */
    private void sendNotepadMessage( String content, List< EditRecipient > recipients ) throws Exception {
        EditMessage notepad_msg = new EditMessage();
        notepad_msg.addWhom( recipients );
        notepad_msg.setSubject( "Android: back report" );
        notepad_msg.setEditBody( content );
        notepad_msg.setStatus( MessageStatus.INFORMATION );

        String data = ServerQuery.saveMessage( notepad_msg.toString(), ACTION_NOTEPAD_MESSAGE_SEND );

        JSONObject answer = new JSONObject( data );
        int response_code = answer.getInt( "code" );
        String response_msg = answer.getString( "message" );

        switch ( response_code ) {
        case 2:
            Ln.e( "ReportService.sendNotepadMessage", response_msg );
            break;
        default:
            Ln.d( "ReportService.sendNotepadMessage", response_msg );
            break;
        }
    }

    /**
     * Reads every stored report through the Db helper; a null or empty result makes the periodic
     * round stop the timer.
     */
    private List< Report > getReports() {

        return Db.execute( getApplicationContext(), new IExecutableScalar< List< Report > >() {
            @Override
            public List< Report > execute( DatabaseHelper helper ) {

                return TableReports.getList( helper );
            }
        } );
    }

    private void save( final Report report ) {

        Db.execute( getApplicationContext(), new IExecutableNonQuery() {
            @Override
            public void execute( DatabaseHelper helper ) {

                TableReports.save( helper, report );
            }
        } );
    }

    private void delete( final Report report ) {

        Db.execute( getApplicationContext(), new IExecutableNonQuery() {
            @Override
            public void execute( DatabaseHelper helper ) {

                TableReports.delete( helper, report.getId() );
            }
        } );
    }
}
