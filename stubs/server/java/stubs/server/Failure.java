// Stand-in for the sales server: an answer with a non-zero code (or a code 0 answer with a message).
package stubs.server;

import com.google.gson.JsonElement;

public class Failure extends Exception {
    public final int code;
    /** The "data" sent with the answer, or null for none (a code 0 answer that carries a message). */
    public JsonElement data;

    public Failure(int code, String message) {
        super(message);
        this.code = code;
    }

    public Failure(int code, String message, JsonElement data) {
        this(code, message);
        this.data = data;
    }
}
