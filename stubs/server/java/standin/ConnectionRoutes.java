/*
 * Stand-in for the church web service: the connection calls (the signed-in user's assignments,
 * a person's connections, one connection and its responses, the connection types, teams and
 * response types, adding a connection) and the comment calls (a person's comment summary, the
 * comments of one type, the comment types, adding a comment). Part of StandInServer.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * data.connectionTypes (ConnectionTypeID, Description, Color, PickListID), data.connectionTeams
 * (TeamID, Description), data.responseTypes (RespID, Resp_Desc, PickListID), data.connections
 * (ConnectionId, IndvID the person, ConnectionTypeID, TeamID, AssignedToIndvID, Comment, DueDate,
 * Completed, Authors, Responses and CRResponses: RespIDs saved and waiting in a change request),
 * data.commentTypes (CommentTypeID, CommentType, CommentColor), data.comments (CommentID, IndvID,
 * CommentTypeID, CommentBody, CommentDate, Author). Dates are yyyy-MM-dd'T'HH:mm:ss.
 */
class ConnectionRoutes {

    static final int PAGE_SIZE = 20;

    static void register(StandInServer s) {
        // The user's open assignments counted per connection type.
        s.route("GET", "connections/assignments", r -> {
            Map<Integer, ObjectNode> byType = new LinkedHashMap<>();
            for (JsonNode c : assigned(s, r.user)) {
                JsonNode type = s.find("connectionTypes", "ConnectionTypeID", c.path("ConnectionTypeID").asText());
                ObjectNode row = byType.computeIfAbsent(type.path("ConnectionTypeID").asInt(), k -> {
                    ObjectNode o = StandInServer.JSON.createObjectNode();
                    o.put("AssignmentTypeID", k);
                    o.put("AssignmentType", type.path("Description").asText());
                    o.put("AssignmentColor", type.path("Color").asText(""));
                    return o;
                });
                row.put("AssignmentCount", row.path("AssignmentCount").asInt() + 1);
            }
            return StandInServer.Reply.json(StandInServer.page(new ArrayList<>(byType.values()), r.intParam("pageindex", 0), PAGE_SIZE));
        });

        // The user's open assignments of one type, soonest due first, with the person's details.
        s.route("GET", "connections/assignments/(\\d+)", r -> {
            List<ObjectNode> rows = new ArrayList<>();
            for (JsonNode c : assigned(s, r.user)) {
                if (c.path("ConnectionTypeID").asInt() == r.intGroup(1)) {
                    ObjectNode o = StandInServer.JSON.createObjectNode();
                    o.put("AssignmentID", c.path("ConnectionId").asInt());
                    o.put("AssignmentTypeID", r.intGroup(1));
                    o.put("AssignmentType", s.find("connectionTypes", "ConnectionTypeID", r.group(1)).path("Description").asText());
                    o.put("DueDate", c.path("DueDate").asText());
                    o.set("ContactInformation", IndividualRoutes.listRow(s.find("individuals", "IndvId", c.path("IndvID").asText())));
                    rows.add(o);
                }
            }
            rows.sort(Comparator.comparing(o -> o.path("DueDate").asText()));
            return StandInServer.Reply.json(StandInServer.page(rows, r.intParam("pageindex", 0), PAGE_SIZE));
        });

        s.route("GET", "connections/teams", r -> StandInServer.Reply.json(s.array("connectionTeams")));

        s.route("GET", "types/connections", r -> StandInServer.Reply.json(s.array("connectionTypes")));

        // The responses that one pick list offers.
        s.route("GET", "types/responses/(\\d+)", r -> {
            ArrayNode list = StandInServer.JSON.createArrayNode();
            for (JsonNode t : s.array("responseTypes")) {
                if (t.path("PickListID").asInt() == r.intGroup(1)) {
                    list.add(t);
                }
            }
            return StandInServer.Reply.json(list);
        });

        s.route("GET", "connections/(\\d+)", r -> {
            ObjectNode c = s.find("connections", "ConnectionId", r.group(1));
            return c == null ? StandInServer.Reply.status(404) : StandInServer.Reply.json(reply(s, c));
        });

        // A person's connections, latest due first; only the completed ones unless includeopen=true.
        s.route("GET", "individuals/(\\d+)/connections", r -> {
            boolean open = "true".equalsIgnoreCase(r.param("includeopen", ""));
            List<ObjectNode> rows = new ArrayList<>();
            for (JsonNode c : s.array("connections")) {
                if (c.path("IndvID").asInt() == r.intGroup(1) && (open || c.path("Completed").asBoolean())) {
                    rows.add(reply(s, c));
                }
            }
            rows.sort(Comparator.comparing((ObjectNode o) -> o.path("DueDate").asText()).reversed());
            return StandInServer.Reply.json(StandInServer.page(rows, r.intParam("pageindex", 0), r.intParam("pagesize", PAGE_SIZE)));
        });

        // The saved responses, those waiting in a change request, and the most recent choice
        // (the waiting ones when there are any, else the saved ones).
        s.route("GET", "connections/(\\d+)/(selectedresponses|selectedcrresponses|selectedrecentresponses)", r -> {
            ObjectNode c = s.find("connections", "ConnectionId", r.group(1));
            if (c == null) {
                return StandInServer.Reply.status(404);
            }
            JsonNode ids = r.group(2).equals("selectedresponses") ? c.path("Responses") : c.path("CRResponses");
            if (r.group(2).equals("selectedrecentresponses") && ids.size() == 0) {
                ids = c.path("Responses");
            }
            ArrayNode list = StandInServer.JSON.createArrayNode();
            for (JsonNode id : ids) {
                JsonNode t = s.find("responseTypes", "RespID", id.asText());
                list.addObject().put("RespID", id.asInt()).put("Resp_Desc", t.path("Resp_Desc").asText());
            }
            return StandInServer.Reply.json(list);
        });

        // ConnectionId 0 adds a connection by the user; an existing id keeps the posted responses
        // waiting as that connection's change request.
        s.route("POST", "connections", r -> {
            JsonNode body = r.json();
            if (body.path("ConnectionId").asInt() != 0) {
                ObjectNode c = s.find("connections", "ConnectionId", body.path("ConnectionId").asText());
                if (c == null) {
                    return StandInServer.Reply.status(404);
                }
                c.set("CRResponses", body.path("Responses"));
                return StandInServer.Reply.status(200);
            }
            if (s.find("connectionTypes", "ConnectionTypeID", body.path("ConnectionTypeID").asText()) == null
                    || s.find("individuals", "IndvId", body.path("IndvID").asText()) == null) {
                return StandInServer.Reply.text(400, "No such person or connection type.");
            }
            ObjectNode c = s.array("connections").addObject();
            c.put("ConnectionId", nextId(s.array("connections"), "ConnectionId"));
            for (String key : new String[]{"IndvID", "ConnectionTypeID", "TeamID", "AssignedToIndvID"}) {
                c.put(key, body.path(key).asInt());
            }
            c.put("Comment", body.path("Comment").asText(""));
            c.put("DueDate", body.path("DueDate").asText(now()));
            c.put("Completed", body.path("Completed").asBoolean());
            c.putArray("Authors").add(name(r.user));
            c.set("Responses", body.path("Responses").isArray() ? body.path("Responses") : StandInServer.JSON.createArrayNode());
            c.putArray("CRResponses");
            return StandInServer.Reply.status(200);
        });

        // A person's comments counted per comment type, in the types' order.
        s.route("GET", "individuals/(\\d+)/comments", r -> {
            List<ObjectNode> rows = new ArrayList<>();
            for (JsonNode t : s.array("commentTypes")) {
                int count = comments(s, r.intGroup(1), t.path("CommentTypeID").asInt()).size();
                if (count > 0) {
                    ObjectNode o = t.deepCopy();
                    o.put("CommentCount", count);
                    rows.add(o);
                }
            }
            return StandInServer.Reply.json(StandInServer.page(rows, r.intParam("pageIndex", 0), PAGE_SIZE));
        });

        s.route("GET", "individuals/(\\d+)/comments/(\\d+)", r -> StandInServer.Reply.json(
                StandInServer.page(comments(s, r.intGroup(1), r.intGroup(2)), r.intParam("pageIndex", 0), PAGE_SIZE)));

        s.route("GET", "types/comments", r -> StandInServer.Reply.json(s.array("commentTypes")));

        s.route("POST", "individuals/(\\d+)/comments/(\\d+)", r -> {
            if (s.find("commentTypes", "CommentTypeID", r.group(2)) == null
                    || s.find("individuals", "IndvId", r.group(1)) == null) {
                return StandInServer.Reply.text(400, "No such person or comment type.");
            }
            ObjectNode c = s.array("comments").addObject();
            c.put("CommentID", nextId(s.array("comments"), "CommentID"));
            c.put("IndvID", r.intGroup(1));
            c.put("CommentTypeID", r.intGroup(2));
            c.put("CommentBody", r.json().path("CommentBody").asText(""));
            c.put("CommentDate", now());
            c.put("Author", name(r.user));
            return StandInServer.Reply.status(200);
        });
    }

    /** The open connections assigned to the user. */
    private static List<JsonNode> assigned(StandInServer s, JsonNode user) {
        List<JsonNode> rows = new ArrayList<>();
        for (JsonNode c : s.array("connections")) {
            if (c.path("AssignedToIndvID").asInt() == user.path("IndvId").asInt() && !c.path("Completed").asBoolean()) {
                rows.add(c);
            }
        }
        return rows;
    }

    /** A connection in CoreConnection's keys, with its type's description. */
    private static ObjectNode reply(StandInServer s, JsonNode c) {
        ObjectNode o = c.deepCopy();
        o.put("ConnectionTypeDescription", s.find("connectionTypes", "ConnectionTypeID", c.path("ConnectionTypeID").asText()).path("Description").asText());
        return o;
    }

    /** A person's comments of one type, newest first. */
    private static List<JsonNode> comments(StandInServer s, int indvId, int typeId) {
        List<JsonNode> rows = new ArrayList<>();
        for (JsonNode c : s.array("comments")) {
            if (c.path("IndvID").asInt() == indvId && c.path("CommentTypeID").asInt() == typeId) {
                rows.add(c);
            }
        }
        rows.sort(Comparator.comparing((JsonNode c) -> c.path("CommentDate").asText()).thenComparing(c -> c.path("CommentID").asInt()).reversed());
        return rows;
    }

    private static int nextId(ArrayNode rows, String key) {
        int id = 1;
        for (JsonNode n : rows) {
            id = Math.max(id, n.path(key).asInt() + 1);
        }
        return id;
    }

    private static String name(JsonNode user) {
        return (user.path("FirstName").asText("") + " " + user.path("LastName").asText("")).trim();
    }

    private static String now() {
        return new SimpleDateFormat(NotificationRoutes.DATE).format(new Date());
    }
}
