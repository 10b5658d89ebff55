/*
 * Signs a user in through one AsyncTaskManager, which runs UserLoginAsyncTask and reports back
 * through onShowProgress and onTaskComplete. A restored session is re-checked only on a fresh
 * create. Typed credentials are checked for emptiness before a login task is queued, and a second
 * login task is not started while one is running. A successful answer fills App's user, branch and
 * basket from one AuthResponse, saves them, restarts notepad polling and hands over to
 * MainActivity. Code 3 opens the obsolete-version notice, and any other failure shows the server's
 * message. showOldVersion is also used by MainActivity for the same code.
 */
package com.pelrero.websales.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.Basket;
import com.pelrero.websales.app.core.Branch;
import com.pelrero.websales.app.core.User;
import com.pelrero.websales.app.core.views.AuthResponse;
import com.pelrero.websales.app.ui.AsyncTaskManager;
import com.pelrero.websales.app.ui.OnAsyncTaskManagerListener;
import com.pelrero.websales.app.ui.dialog.DialogChangeServer;
import com.pelrero.websales.app.ui.fragment.FragmentAction;
import com.pelrero.websales.app.ui.fragment.IFragmentInteractionListener;
import com.pelrero.websales.app.ui.tasks.UserLoginAsyncTask;

/**
 * Launcher screen. A saved session is re-checked with CHECK_USER; otherwise the user signs in with
 * login and password. On success the session is stored in App and the main screen opens.
 */
public class LoginActivity extends ActionBarActivity implements OnAsyncTaskManagerListener, IFragmentInteractionListener {

    /**
     * Preference key for the intro flag; nothing in this screen sets it back to false.
     */
    private static final String PREF_INTRO_SHOWN = "intro_shown";

    /**
     * Runs the login and session-check tasks and routes their progress and results back to this
     * activity through the listener set in onCreate.
     */
    private AsyncTaskManager _taskManager;

    private EditText _login;
    private EditText _password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        _login = (EditText) findViewById(R.id.login_name);
        _password = (EditText) findViewById(R.id.login_password);
        _password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action starts a login. Returning false leaves the default handling
                // of the action in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    tryLogin();
                }
                return false;
            }
        });
        findViewById(R.id.login_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryLogin();
            }
        });
        // The server is chosen before login; DialogChangeServer stores it in App itself.
        findViewById(R.id.login_change_server).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogChangeServer.newInstance(App.getServersList())
                        .showAllowingStateLoss(getSupportFragmentManager(), DialogChangeServer.TAG);
            }
        });

        _taskManager = new AsyncTaskManager();
        _taskManager.setContext(this);
        _taskManager.setOnAsyncTaskManagerListener(this);

        // CHECK_USER goes through post(), so it runs only when user and branch were restored.
        if (savedInstanceState == null && App.current().isLoggedIn()) {
            // Runs only when savedInstanceState is null, so recreating the screen after a rotation
            // does not send the check a second time.
            _taskManager.execute(new UserLoginAsyncTask(), UserLoginAsyncTask.PARAM_CHECK_USER);
        }

        // The intro is shown once, on the app's first start.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (!prefs.getBoolean(PREF_INTRO_SHOWN, false)) {
            // The flag is written before the intro opens, so the intro is not shown again even if
            // the user leaves it at once.
            prefs.edit().putBoolean(PREF_INTRO_SHOWN, true).apply();
            startActivity(new Intent(this, NotificationActivity.class)
                    .putExtra(NotificationActivity.ARG_ACTION, NotificationActivity.INTRO));
        }
    }

    @Override
    protected void onDestroy() {
        // Any task still running is cancelled together with the activity that listens to it.
        _taskManager.cancelAllTasks();
        super.onDestroy();
    }

    private void tryLogin() {
        // The login is trimmed of surrounding spaces, while the password is used exactly as typed.
        String login = _login.getText().toString().trim();
        String password = _password.getText().toString();

        // The checks run in order, so only the first empty field gets the error and the focus. For
        // example, with both fields empty only the login field is marked.
        if (TextUtils.isEmpty(login)) {
            _login.setError(getString(R.string.login_empty_login));
            _login.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            _password.setError(getString(R.string.login_empty_password));
            _password.requestFocus();
        } else if (!_taskManager.isTaskRunning(UserLoginAsyncTask.TAG)) {
            _taskManager.execute(new UserLoginAsyncTask(), UserLoginAsyncTask.PARAM_TRY_LOGIN, login, password);
        }
    }

    @Override
    public void onShowProgress(String sender, boolean isShow) {
        // The sign-in button is disabled while progress shows and enabled again when it hides,
        // which blocks a second tap during a request.
        findViewById(R.id.login_progress).setVisibility(isShow ? View.VISIBLE : View.GONE);
        findViewById(R.id.login_sign_in).setEnabled(!isShow);
    }

    @Override
    public void onTaskComplete(String sender, int code, String message, Object data) {
        // Success needs both code 0 and an AuthResponse. A code 0 carrying any other data falls to
        // the last branch and only shows the message.
        if (code == 0 && data instanceof AuthResponse) {
            AuthResponse auth = (AuthResponse) data;
            // User, branch and basket are all built from the same response, set together, then
            // saved by one call.
            App.current()
                    .setUser(new User(auth))
                    .setBranch(new Branch(auth))
                    .setBasket(Basket.newInstance(auth.getBasket()))
                    .save();
            // Polling stops itself while signed out, so it is started again here.
            NotepadService.start(this);

            // finish removes the login screen, so Back from the main screen does not come back
            // here.
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else if (code == 3) {
            // The obsolete-version notice opens on top, and this screen stays open beneath it.
            showOldVersion(this);
        } else {
            // A refused saved session (code 4) is dropped, so the user signs in again.
            if (code == 4) {
                App.current().setDefaults().save();
            }
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onTaskCancelled(String sender) {
    }

    @Override
    public void onFragmentInteraction(FragmentAction action, Object... params) {
        // DialogChangeServer needs an interaction listener but sends nothing.
    }

    /**
     * Opens the obsolete-version notice. SINGLE_TOP keeps repeated code 3 answers to one screen.
     */
    static void showOldVersion(Context context) {
        // Takes any Context so MainActivity can open the same notice for its own code 3 answers.
        Intent intent = new Intent(context, NotificationActivity.class);
        intent.putExtra(NotificationActivity.ARG_ACTION, NotificationActivity.OLD_VERSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
