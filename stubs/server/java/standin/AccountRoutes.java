/*
 * Stand-in for the church web service: the account calls (sign-in, merchant, password, realm,
 * phone key). Part of StandInServer.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Users live in data.users as the account JSON plus "Password" and "Status" (UserStatus's code:
 * 0 active, 1 deactivated, 2 expired password, 4 locked); data.merchants and data.realms hold one
 * record per SiteNumber; posted phone keys go to data.pushvalues, sent invites to data.realminvites.
 */
class AccountRoutes {

    static void register(StandInServer s) {
        // The signed-in account; one that must first change its password, or may not sign in, is refused.
        s.route("GET", "account", r -> r.user.path("Status").asInt() != 0
                ? StandInServer.Reply.text(401, "The user name or password is not valid.")
                : StandInServer.Reply.json(account(r.user)));

        // Every site's account for this email (or user name) that the password opens.
        s.openRoute("POST", "accounts/findbyemail", r -> {
            JsonNode body = r.json();
            ArrayNode found = StandInServer.JSON.createArrayNode();
            for (JsonNode u : s.array("users")) {
                if ((u.path("Email").asText().equalsIgnoreCase(body.path("email").asText())
                        || u.path("UserName").asText().equalsIgnoreCase(body.path("email").asText()))
                        && u.path("Password").asText().equals(body.path("password").asText())) {
                    found.add(account(u));
                }
            }
            return StandInServer.Reply.json(found);
        });

        s.route("GET", "account/merchant", r -> {
            ObjectNode merchant = s.find("merchants", "SiteNumber", String.valueOf(r.siteOrUser()));
            return merchant == null ? StandInServer.Reply.status(204) : StandInServer.Reply.json(merchant.deepCopy().without("SiteNumber"));
        });

        // The status of the account that the body names on the path's site; a wrong pair is invalid input.
        s.openRoute("POST", "account/userstatus", r -> {
            JsonNode body = r.json();
            int code = 3;
            for (JsonNode u : s.array("users")) {
                if (u.path("UserName").asText().equalsIgnoreCase(body.path("username").asText())
                        && u.path("Password").asText().equals(body.path("password").asText())
                        && (r.site == 0 || u.path("SiteNumber").asInt() == r.site)) {
                    code = u.path("Status").asInt();
                    break;
                }
            }
            ObjectNode status = StandInServer.JSON.createObjectNode();
            status.put("StatusCode", code);
            status.put("StatusDescription", STATUS[code]);
            return StandInServer.Reply.json(status);
        });

        s.route("POST", "account/changepassword", r -> {
            JsonNode body = r.json();
            String newPassword = body.path("newPassword").asText();
            if (!body.path("username").asText().equalsIgnoreCase(r.user.path("UserName").asText())
                    || !body.path("oldPassword").asText().equals(r.user.path("Password").asText())) {
                return StandInServer.Reply.text(400, "The current password is not right");
            }
            if (newPassword.length() < 6 || !newPassword.equals(body.path("confirmPassword").asText())
                    || newPassword.equals(body.path("oldPassword").asText())) {
                return StandInServer.Reply.text(400, "The new password must have 6 or more characters, match its confirmation and differ from the current one");
            }
            r.user.put("Password", newPassword);
            r.user.put("Status", 0);
            return StandInServer.Reply.status(200);
        });

        s.route("GET", "account/getrealminfo", r -> {
            ObjectNode realm = s.find("realms", "SiteNumber", String.valueOf(r.siteOrUser()));
            return realm == null ? StandInServer.Reply.status(204) : StandInServer.Reply.json(realm.deepCopy().without("SiteNumber"));
        });

        // "200" when the invite went to the signed-in user's email for the realm that the site moved to.
        s.route("POST", "rc/sendrealminviteemail", r -> {
            JsonNode body = r.json();
            ObjectNode realm = s.find("realms", "SiteNumber", String.valueOf(r.siteOrUser()));
            if (realm == null || body.path("secid").asText().isEmpty()
                    || !realm.path("RealmSiteNumber").asText().equals(body.path("realmsiteNumber").asText())
                    || !r.user.path("Email").asText().equalsIgnoreCase(body.path("email").asText())) {
                return StandInServer.Reply.text(200, "404");
            }
            s.array("realminvites").add(body);
            return StandInServer.Reply.text(200, "200");
        });

        // Keeps the phone key of the posting user's account, one per user name and site.
        s.route("POST", "api/pushvalues", r -> {
            ObjectNode body = (ObjectNode) r.json();
            ArrayNode keys = s.array("pushvalues");
            for (int i = keys.size() - 1; i >= 0; i--) {
                if (keys.get(i).path("username").asText().equalsIgnoreCase(body.path("username").asText())
                        && keys.get(i).path("sitenumber").asInt() == body.path("sitenumber").asInt()) {
                    keys.remove(i);
                }
            }
            keys.add(body);
            return StandInServer.Reply.status(200);
        });
    }

    private static final String[] STATUS = {"Active", "Deactivated", "Expired password", "Invalid user name or password", "Account locked"};

    /** The account as the app reads it: the record without what only the service keeps. */
    private static ObjectNode account(JsonNode user) {
        return ((ObjectNode) user.deepCopy()).without(java.util.Arrays.asList("Password", "Status"));
    }
}
