// Stand-in for the sales server: the decoded parameters and the session of one request.
package stubs.server;

import com.google.gson.JsonObject;

import java.util.Map;

public class Request {
    public final SalesServer server;
    public final Map<String, String> params;
    /** The signed-in user and the working branch (records of data()); null for open commands. */
    public JsonObject user, branch;
    /** The Host header the client used (host:port), for URLs that point back at this server. */
    public String host;

    Request(SalesServer server, Map<String, String> params) {
        this.server = server;
        this.params = params;
    }

    /** The parameter, or null when absent. */
    public String param(String k) {
        return params.get(k);
    }

    /** The parameter, or "" when absent. */
    public String str(String k) {
        String v = params.get(k);
        return v == null ? "" : v;
    }

    public int intParam(String k, int def) {
        try {
            return Integer.parseInt(params.get(k).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public long longParam(String k, long def) {
        try {
            return Long.parseLong(params.get(k).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public String branchId() {
        return branch.get("id").getAsString();
    }

    public String userId() {
        return user.get("id").getAsString();
    }
}
