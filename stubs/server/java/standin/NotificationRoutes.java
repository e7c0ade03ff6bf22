/*
 * Stand-in for the church web service: the push notification calls (a site's sent notifications,
 * one of them, deleting one, sending one). Part of StandInServer.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Notifications live in data.notifications in CoreNotification's keys (id, userid, username,
 * sitenumber, line1 the title, line2 the text, dateAdded, dateUpdated as yyyy-MM-dd'T'HH:mm:ss,
 * isdeleted). The seed gives the day added as "Day" (days from the start) and "Time" (HH:mm)
 * instead of the two dates, so that it stays recent. A sent one is kept for its site; a deleted
 * one stays, marked isdeleted, and is no longer listed or read.
 */
class NotificationRoutes {

    static final String DATE = "yyyy-MM-dd'T'HH:mm:ss";

    static void register(StandInServer s) {
        for (JsonNode n : s.array("notifications")) {
            String added = CalendarRoutes.CORE_DATE.format(CalendarRoutes.at(n, "Time"));
            ((ObjectNode) n).put("dateAdded", added).put("dateUpdated", added).remove(Arrays.asList("Day", "Time"));
        }

        // The site's notifications added since sd, newest first: sd is a number of days back (the
        // app's default is 15) or a date such as 2024-05-01.
        s.route("GET", "cwpn", r -> {
            String sd = r.param("sd", "15");
            String since = sd.matches("\\d+")
                    ? new SimpleDateFormat(DATE).format(new Date(System.currentTimeMillis() - Long.parseLong(sd) * 86400000L))
                    : sd;
            List<JsonNode> rows = new ArrayList<>();
            for (JsonNode n : s.array("notifications")) {
                if (listed(n, r.siteOrUser()) && n.path("dateAdded").asText().compareTo(since) >= 0) {
                    rows.add(n);
                }
            }
            rows.sort(Comparator.comparing((JsonNode n) -> n.path("dateAdded").asText())
                    .thenComparing(n -> n.path("id").asInt()).reversed());
            return StandInServer.Reply.json(StandInServer.page(rows, 0, r.intParam("pagesize", 200)));
        });

        s.route("GET", "cwpn/(\\d+)", r -> {
            ObjectNode n = s.find("notifications", "id", r.group(1));
            return n != null && listed(n, r.siteOrUser()) ? StandInServer.Reply.json(n) : StandInServer.Reply.status(404);
        });

        s.route("DELETE", "cwpn/(\\d+)", r -> {
            ObjectNode n = s.find("notifications", "id", r.group(1));
            if (n == null || !listed(n, r.siteOrUser())) {
                return StandInServer.Reply.status(404);
            }
            n.put("isdeleted", true);
            n.put("dateUpdated", new SimpleDateFormat(DATE).format(new Date()));
            return StandInServer.Reply.status(200);
        });

        // A sent notification (ApiNotifications.postCWPN): kept for the site in siteid, from the
        // signed-in user.
        s.route("POST", "api/mpn", r -> {
            JsonNode body = r.json();
            int id = 1;
            for (JsonNode n : s.array("notifications")) {
                id = Math.max(id, n.path("id").asInt() + 1);
            }
            String now = new SimpleDateFormat(DATE).format(new Date());
            ObjectNode n = s.array("notifications").addObject();
            n.put("id", id);
            n.put("userid", r.user.path("IndvId").asInt());
            n.put("username", body.path("username").asText(r.user.path("UserName").asText()));
            n.put("sitenumber", body.path("siteid").asInt());
            n.put("line1", body.path("line1").asText(""));
            n.put("line2", body.path("line2").asText(""));
            n.put("dateAdded", now);
            n.put("dateUpdated", now);
            n.put("isdeleted", false);
            return StandInServer.Reply.json(n);
        });
    }

    private static boolean listed(JsonNode n, int site) {
        return n.path("sitenumber").asInt() == site && !n.path("isdeleted").asBoolean();
    }
}
