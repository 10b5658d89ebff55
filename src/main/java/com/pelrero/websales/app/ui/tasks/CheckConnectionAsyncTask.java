/*
 * Probes every configured server on a background thread and returns, in list order, those whose
 * connection check answers code 0. A failing server is only skipped. The final _code and _message,
 * which the base class forwards, are set once after the loop from whether any server passed.
 */
package com.pelrero.websales.app.ui.tasks;

import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.utils.ServerQuery;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 *
 * Find valid servers from known
 *
 */
public class CheckConnectionAsyncTask extends BaseAsyncTask<Object, Integer, String[]>{

    public static final String TAG = CheckConnectionAsyncTask.class.getSimpleName(); //used for indicate loading in progress

    @Override
    protected String[] doInBackground(Object... params) {
        ArrayList<String> servers = new ArrayList<String>();
        for (String server : App.getServersList()) {
            try {
                URL url = new URL(String.format("http://%s/public/mobile/service.ashx", server));
                String data = ServerQuery.checkConnection(url);
                JSONObject jsAnswer = new JSONObject(data);
                _code = jsAnswer.getInt("code");
                if(_code == 0){
                    servers.add(server); // success
                }
            } catch (Exception ex) {
                _code = 2;
                _message = "Сервер недоступен";
            }
        }
        // Any code left by the loop is overwritten here: with three servers and one answering code
        // 0, the result is a one-element array with code 0.
        if(servers.isEmpty()){
            _code = 1;
            _message = "Сервера недоступны";
        }else{
            _code = 0; // clear code to indicate that we have list of available servers
            _message = "";
        }
        String[] serversOut =  new String[servers.size()];
        servers.toArray(serversOut);
        return serversOut;
}

}
