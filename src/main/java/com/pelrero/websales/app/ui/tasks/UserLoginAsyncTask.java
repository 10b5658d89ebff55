/*
 * Performs one of two authorization requests in the background, chosen by the first parameter, and
 * turns the server's JSON answer into an AuthResponse. Both requests parse the answer the same
 * way: code 0 builds the response from the data object, and any other code returns null with the
 * server's message. Malformed JSON is rethrown carrying the raw reply.
 */
package com.pelrero.websales.app.ui.tasks;

import android.text.TextUtils;

import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.core.views.AuthResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * used for different purposes to process authorization items
 *
 */
public class UserLoginAsyncTask extends BaseAsyncTask<String, Integer, AuthResponse>{ // We come param as String and return data as Response object

    public static final String TAG = UserLoginAsyncTask.class.getSimpleName(); //used for indicate loading in progress

    // types of actions
    public final static String PARAM_CHECK_USER = "CHECK_USER";
    public final static String PARAM_TRY_LOGIN = "TRY_LOGIN";

    @Override
    protected AuthResponse doInBackground(String... params) {
        AuthResponse resp = null;
        try {
            String action = params[0];
            if(TextUtils.equals(action, PARAM_CHECK_USER)){
               resp = checkUser();
            }else if(TextUtils.equals(action, PARAM_TRY_LOGIN)){
               // TRY_LOGIN needs three parameters in this order: action, login and password.
               String login = params[1];
               String pass = params[2];
               resp = tryLogin(login, pass);
            }else{
               // An unknown action reports code 2 without storing an exception, so the base class
               // passes the null result to the manager.
               _code = 2;
               _message = "Неверный формат запроса";
            }
        } catch (Exception ex) {
            _code = 2;
            // When a helper wraps a JSON error, the raw server reply is its message, so the
            // failing body appears in this stack trace.
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }
        return resp;
    }

    private AuthResponse checkUser() throws Exception{
        String data = ServerQuery.checkAuth();
        try{
            JSONObject answer = new JSONObject(data);
            _code = answer.getInt("code");
            if(_code != 0){
                _message = answer.getString("message");
                return null;
            }else {
                // On success _message is read from the same data field that is then parsed as an
                // object.
                _message = answer.getString("data");
                return new AuthResponse(answer.getJSONObject("data"));
            }
        }catch (JSONException ex){
            throw new Exception(data, ex);
        }
    }

    private AuthResponse tryLogin(String login, String password) throws Exception{
        String data = ServerQuery.tryAuth(login, password);
        try{
            JSONObject answer = new JSONObject(data);
            _code = answer.getInt("code");
            if(_code != 0){
                _message = answer.getString("message");
                return null;
            }else {
                _message = answer.getString("data");
                return new AuthResponse(answer.getJSONObject("data"));
            }
        }catch (JSONException ex){
            throw new Exception(data, ex);
        }
    }

}
