// Stand-in for the sales server: basket, document and inventory commands (owned by server-docs).
package stubs.server;

import com.google.gson.JsonObject;

final class DocumentCommands {
    static void register(SalesServer s) {
    }

    /** BasketData of the user's open basket or edited invoice in the branch, or null (TRY_AUTH/CHECK_AUTH "bsk"). */
    static JsonObject basket(SalesServer s, JsonObject user, String branchId) {
        return null;
    }
}
