/*
 * Stand-in for the church web service: the feedback call (POST account/logfeedback), keeping each
 * feedback in data.feedback with who sent it. Part of StandInServer.
 */
package standin;

import com.fasterxml.jackson.databind.node.ObjectNode;

class FeedbackRoutes {

    static void register(StandInServer s) {
        s.route("POST", "account/logfeedback", r -> {
            ObjectNode feedback = (ObjectNode) r.json();
            if (feedback.path("FeedBack").asText().trim().isEmpty()) {
                return StandInServer.Reply.text(400, "The feedback is empty.");
            }
            feedback.put("UserName", r.user.path("UserName").asText());
            feedback.put("SiteNumber", r.siteOrUser());
            s.array("feedback").add(feedback);
            return StandInServer.Reply.json(feedback);
        });
    }
}
