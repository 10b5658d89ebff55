// Stand-in for the sales server: office commands (owned by server-docs).
package stubs.server;

final class OfficeCommands {
    static void register(SalesServer s) {
    }
}
