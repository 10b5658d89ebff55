// Stand-in for the sales server: one command of the stand-in sales server.
package stubs.server;

import com.google.gson.JsonElement;

public interface Command {
    /** Returns the "data" of a code 0 answer; throw Failure for any other code. */
    JsonElement run(Request r) throws Failure;
}
