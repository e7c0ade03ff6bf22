/*
 * Stand-in for the church's web pages: the online giving and event registration pages of a site
 * ({site}/giving, {site}/eventregistration). No payment or registration service is rebuilt: each
 * page is plain HTML whose buttons call the app's bridge (window.Android: showToast,
 * givingComplete) and take nothing. Part of StandInServer.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;

class PageRoutes {

    static void register(StandInServer s) {
        s.openRoute("GET", "(giving|eventregistration)", r -> {
            JsonNode user = s.find("users", "SiteNumber", Integer.toString(r.site));
            if (r.site == 0 || user == null) {
                return StandInServer.Reply.text(404, "No such site: " + r.site);
            }
            boolean giving = r.group(1).equals("giving");
            String title = (giving ? "Online giving: " : "Event registration: ") + html(user.path("SiteName").asText());
            String field = giving ? "Amount <input id=\"v\" type=\"number\" value=\"25\">" : "Event <input id=\"v\" type=\"text\">";
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                    + "<h1>" + title + "</h1><p>" + field + "</p>"
                    + "<button onclick=\"Android.showToast('Nothing was taken for ' + document.getElementById('v').value"
                    + " + ': this page is a stand-in.')\">" + (giving ? "Give" : "Register") + "</button> "
                    + "<button onclick=\"Android.givingComplete()\">Done</button></body></html>";
            return new StandInServer.Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        });
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
