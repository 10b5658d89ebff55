// Stand-in for the sales server: an answer with a non-zero code.
package stubs.server;

public class Failure extends Exception {
    public final int code;

    public Failure(int code, String message) {
        super(message);
        this.code = code;
    }
}
