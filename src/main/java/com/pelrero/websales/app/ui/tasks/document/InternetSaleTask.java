package com.pelrero.websales.app.ui.tasks.document;

import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

/**
 * Runs one of three internet-sale server queries, chosen by the command in params[0]. It returns
 * the server's raw reply string without parsing it. Success sets _code to 0 and _message to the
 * command name, so a caller can tell which query finished.
 */
public class InternetSaleTask extends BaseAsyncTask<String, Integer, String> {

    public static final String TAG = InternetSaleTask.class.getSimpleName();

    public static final String IS_INTERNET_SALE = "IS_INTERNET_SALE";
    public static final String SEND_SMS = "SEND_SMS";
    public static final String CHECK_INTERNET_SALE_CODE = "CHECK_INTERNET_SALE_CODE";

    @Override
    protected String doInBackground(String... params) {
        String resp = "";

        try {
            String cmd = params[0];

            // A command that matches no case leaves resp at its initial value and still reports
            // code 0. A null command throws NullPointerException in the switch, which the catch
            // records as code 2.
            switch (cmd) {
                case IS_INTERNET_SALE:
                    resp = isInternetSale(params[1]);
                    break;

                case CHECK_INTERNET_SALE_CODE:
                    // This command needs three arguments: the command, the document id and the
                    // code to check.
                    resp = checkInternetSaleCode(params[1], params[2]);
                    break;

                case SEND_SMS:
                    resp = sendInternetSaleCode(params[1]);
                    break;
            }

            // _message carries the command, not any server text, so a reply's own code and message
            // stay inside resp.
            _message = cmd;
            _code = 0;
        } catch (Exception e) {
            _code = 2;
            // The catch sets code 2 and returns null but does not touch _message.
            resp = null;
        }

        return resp;
    }

    private String isInternetSale(String docId) throws Exception {
        return ServerQuery.isInternetSale(docId);
    }

    private String sendInternetSaleCode(String docId) throws Exception {
        return ServerQuery.sendInternetSaleCode(docId);
    }

    private String checkInternetSaleCode(String docId, String code) throws Exception {
        return ServerQuery.checkInternetSaleCode(docId, code);
    }
}
