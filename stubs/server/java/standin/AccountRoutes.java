/*
 * Stand-in for the church web service: the account calls (sign-in, merchant, password, realm,
 * phone key). Part of StandInServer.
 */
package standin;

class AccountRoutes {

    static void register(StandInServer s) {
    }
}
