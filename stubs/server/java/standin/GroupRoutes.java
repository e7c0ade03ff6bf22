/*
 * Stand-in for the church web service: the group calls (my groups and their rosters) and the
 * attendance-marking calls (groups to mark, marking dates, rosters, posted markings, the markings
 * email). Part of StandInServer. Data: "groups" (each with its Leaders and Members by IndvId, all
 * of them in "individuals"), "markings" (posted markings, one record per group, event and date;
 * Applied ones have gone into the records, so their marked roster comes back empty) and
 * "markingEmails".
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

class GroupRoutes {

    static final int GROUPS = 0, ACTIVITIES = 2, SMALLGROUPS = 4;
    static final DateTimeFormatter MDY = DateTimeFormatter.ofPattern("MM/dd/yyyy");

    static void register(StandInServer s) {
        GroupRoutes g = new GroupRoutes(s);
        // A seeded marking names its date as a number of meetings back from the latest one.
        for (JsonNode m : s.array("markings")) {
            if (m.has("WeeksAgo")) {
                ObjectNode group = g.group(m.path("Group_ID").asInt(), -1, -1);
                List<LocalDate> dates = g.meetingDates(group, 60);
                ((ObjectNode) m).put("MarkDate", dates.get(m.path("WeeksAgo").asInt()).format(MDY));
                ((ObjectNode) m).remove("WeeksAgo");
            }
        }
        // My groups: duplicates=1 lists a roster once although the person holds several positions in it.
        s.route("GET", "smallgroups/getmygroupslist", r -> StandInServer.Reply.json(StandInServer.page(
                g.memberships(r.intParam("id", 0), "1".equals(r.param("duplicates", "0")), false),
                0, r.intParam("pagesize", 250))));
        // Groups the person may mark: classes and small groups that they lead.
        s.route("GET", "smallgroups", r -> StandInServer.Reply.json(StandInServer.page(
                g.memberships(r.intParam("id", 0), "1".equals(r.param("duplicates", "0")), r.intParam("formarkings", 0) != 0),
                0, r.intParam("pagesize", 250))));
        s.route("GET", "smallgroups/getclassroster", r -> g.roster(r, g.group(r.intParam("id", 0), GROUPS, -1), false));
        s.route("GET", "smallgroups/getactivityroster", r -> g.roster(r, g.group(r.intParam("id", 0), ACTIVITIES, r.intParam("reserveid", 0)), false));
        s.route("GET", "smallgroups/getgrouproster", r -> g.roster(r, g.group(r.intParam("id", 0), SMALLGROUPS, -1), true));
        s.route("GET", "smallgroups/getsgmarkingDates", r -> g.dates(r, SMALLGROUPS));
        s.route("GET", "classes/getclassmarkingDates", r -> g.dates(r, GROUPS));
        s.route("GET", "smallgroups/getSGroster", r -> g.markRoster(r, SMALLGROUPS, null));
        s.route("GET", "smallgroups/getsgmarkedroster", r -> g.markRoster(r, SMALLGROUPS, r.param("markdate", "")));
        s.route("GET", "classes/getclassroster", r -> g.markRoster(r, GROUPS, null));
        s.route("GET", "classes/getclassmarkedroster", r -> g.markRoster(r, GROUPS, r.param("date", "")));
        s.route("POST", "smallgroups/postsgroupmarkings", r -> g.post(r, SMALLGROUPS));
        s.route("POST", "classes/postgroupmarkings", r -> g.post(r, GROUPS));
        s.route("POST", "smallgroups/sendsgmarkingemailinfo", r -> {
            ObjectNode email = (ObjectNode) r.json();
            email.put("SentBy", r.user.path("UserName").asText());
            s.array("markingEmails").add(email);
            return StandInServer.Reply.status(204);
        });
    }

    private final StandInServer _s;

    private GroupRoutes(StandInServer s) {
        _s = s;
    }

    /** The group with this id, of this type (-1: any) and, for an activity, this reserve id (-1: any). */
    ObjectNode group(int id, int type, int reserveId) {
        for (JsonNode g : _s.array("groups")) {
            if (g.path("Group_ID").asInt() == id && (type < 0 || g.path("Group_Type").asInt() == type)
                    && (reserveId < 0 || g.path("Reserve_ID1").asInt() == reserveId)) {
                return (ObjectNode) g;
            }
        }
        return null;
    }

    private static boolean has(JsonNode ids, int indvId) {
        for (JsonNode id : ids) {
            if (id.asInt() == indvId) {
                return true;
            }
        }
        return false;
    }

    /** Leaders first, then the other members, each person once. */
    private static Set<Integer> people(JsonNode group) {
        Set<Integer> ids = new LinkedHashSet<>();
        group.path("Leaders").forEach(id -> ids.add(id.asInt()));
        group.path("Members").forEach(id -> ids.add(id.asInt()));
        return ids;
    }

    /** The person's row (CoreIndividual keys) from "individuals". */
    private ObjectNode person(int indvId) {
        return IndividualRoutes.listRow(_s.find("individuals", "IndvId", String.valueOf(indvId)));
    }

    /** One row per position the person holds (CoreMyGroup / CoreMarkAttendance keys). */
    List<ObjectNode> memberships(int indvId, boolean once, boolean forMarkings) {
        List<ObjectNode> rows = new ArrayList<>();
        for (JsonNode g : _s.array("groups")) {
            int type = g.path("Group_Type").asInt();
            boolean leads = has(g.path("Leaders"), indvId);
            if (forMarkings && (!leads || type == ACTIVITIES)) {
                continue;
            }
            List<String> positions = new ArrayList<>();
            if (leads) {
                positions.add("Leader");
            }
            if (has(g.path("Members"), indvId) && (!once || positions.isEmpty())) {
                positions.add("Member");
            }
            for (String position : positions) {
                ObjectNode row = StandInServer.JSON.createObjectNode();
                row.put("MasterID", g.path("Group_ID").asInt() * 1000 + indvId);
                row.put("Group_ID", g.path("Group_ID").asInt());
                row.put("Group_Type", type);
                row.put("Reserve_ID1", g.path("Reserve_ID1").asInt(0));
                row.put("RosterDescription", g.path("RosterDescription").asText());
                row.put("Reserve_1", type == ACTIVITIES ? g.path("Reserve_1").asText() : position);
                row.put("Reserve_2", g.path("Reserve_2").asText(""));
                row.put("Reserve_3", g.path("Reserve_3").asText(""));
                row.put("Reserve_4", g.path("Reserve_4").asText(""));
                row.put("IsLeader", position.equals("Leader") ? "Y" : "N");
                row.put("event_ID", g.path("EventID").asInt(0));
                row.put("Description", g.path("EventDescription").asText(""));
                row.put("sort_Order", rows.size());
                rows.add(row);
                if (forMarkings) {
                    break;
                }
            }
        }
        return rows;
    }

    /** A group's or activity's roster (CoreMyGroupGroupRoster keys) or a small group's (CoreMyGroupSmallGroupRoster). */
    StandInServer.Reply roster(StandInServer.Request r, ObjectNode group, boolean small) throws Exception {
        if (group == null) {
            return StandInServer.Reply.text(404, "No such group.");
        }
        List<ObjectNode> rows = new ArrayList<>();
        for (int id : people(group)) {
            rows.add(small ? smallGroupRow(group, id, null) : groupRow(group, id));
        }
        return StandInServer.Reply.json(StandInServer.page(rows, r.intParam("pageindex", 0), r.intParam("pagesize", 500)));
    }

    private ObjectNode groupRow(JsonNode group, int indvId) {
        ObjectNode p = person(indvId);
        boolean leads = has(group.path("Leaders"), indvId);
        ObjectNode row = StandInServer.JSON.createObjectNode();
        row.put("Roster_ID", group.path("Group_ID").asInt() * 1000 + indvId);
        row.put("IndvID", indvId);
        row.put("Name", p.path("LastName").asText() + ", " + p.path("FirstName").asText());
        row.put("Email", p.path("Email").asText());
        row.put("EmailListed", "Y");
        row.put("AreaPhoneNumber", p.path("PhoneNumber").asText());
        row.put("Listed", "Y");
        row.put("Group_ID", group.path("Group_ID").asInt());
        row.put("Description", group.path("RosterDescription").asText());
        row.put("Position_ID", leads ? 1 : 2);
        row.put("Position", leads ? "Leader" : "Member");
        row.put("Primary_Flag", leads ? "Y" : "N");
        row.put("StatusID", 1);
        row.put("Status", "Active");
        row.put("Date_Added", "");
        row.put("Date_Modified", "");
        row.put("Date_Removed", "");
        for (int i = 1; i <= 4; i++) {
            row.put("Reserve_ID" + i, i == 1 ? group.path("Reserve_ID1").asInt(0) : 0);
            row.put("Reserve_" + i, group.path("Reserve_" + i).asText(""));
        }
        row.put("Active", "Y");
        row.put("lastname", p.path("LastName").asText());
        row.put("firstname", p.path("FirstName").asText());
        row.put("goesbyname", p.path("GoesByName").asText());
        row.put("suffix", "");
        return row;
    }

    private ObjectNode smallGroupRow(JsonNode group, int indvId, Boolean marked) {
        ObjectNode p = person(indvId);
        boolean leads = has(group.path("Leaders"), indvId);
        ObjectNode row = StandInServer.JSON.createObjectNode();
        row.put("RosterID", group.path("Group_ID").asInt() * 1000 + indvId);
        row.put("IndvID", indvId);
        row.put("GroupID", group.path("Group_ID").asInt());
        row.put("PositionID", leads ? 1 : 2);
        row.put("PositionName", leads ? "Leader" : "Member");
        for (String k : new String[] {"DateAdded", "DateUpdated", "DateRemoved", "MiddleName", "FriendlyName", "Suffix",
                "TitleDesc", "DOB", "MaritalStatusDesc", "Address", "Address2", "City", "State", "ZipCode", "CityStateZip"}) {
            row.put(k, "");
        }
        row.put("FirstName", p.path("FirstName").asText());
        row.put("LastName", p.path("LastName").asText());
        row.put("GoesByName", p.path("GoesByName").asText());
        row.put("FullName", p.path("FirstName").asText() + " " + p.path("LastName").asText());
        row.put("Email", p.path("Email").asText());
        row.put("Phone", p.path("PhoneNumber").asText());
        row.put("PhoneListed", "Y");
        row.put("EmailListed", "Y");
        row.put("Active", "Y");
        row.put("IsLeader", leads);
        if (marked != null) {
            row.put("isMarked", marked);
        }
        return row;
    }

    /** The group's meeting days (its MeetingDay) in the last daysBack days, latest first. */
    List<LocalDate> meetingDates(JsonNode group, int daysBack) {
        DayOfWeek day = DayOfWeek.valueOf(group.path("MeetingDay").asText().toUpperCase(Locale.US));
        List<LocalDate> dates = new ArrayList<>();
        for (LocalDate d = LocalDate.now(); d.isAfter(LocalDate.now().minusDays(daysBack)); d = d.minusDays(1)) {
            if (d.getDayOfWeek() == day) {
                dates.add(d);
            }
        }
        return dates;
    }

    /** The marking record of a group, event and date (MM/dd/yyyy), or null. */
    private ObjectNode marking(int groupId, int eventId, String date) {
        for (JsonNode m : _s.array("markings")) {
            if (m.path("Group_ID").asInt() == groupId && m.path("EventID").asInt(0) == eventId
                    && m.path("MarkDate").asText().equals(date)) {
                return (ObjectNode) m;
            }
        }
        return null;
    }

    /** The dates to mark (CoreMarkAttendDateSelect keys); a date with markings reads as marked. */
    StandInServer.Reply dates(StandInServer.Request r, int type) throws Exception {
        ObjectNode group = group(r.intParam("id", 0), type, -1);
        if (group == null) {
            return StandInServer.Reply.text(404, "No such group.");
        }
        int eventId = type == GROUPS ? r.intParam("eventid", 0) : 0;
        List<ObjectNode> rows = new ArrayList<>();
        for (LocalDate d : meetingDates(group, r.intParam("daysback", 30))) {
            ObjectNode row = StandInServer.JSON.createObjectNode();
            row.put("Group_ID", group.path("Group_ID").asInt());
            row.put("EventID", eventId);
            row.put("markdate", d + "T00:00:00");
            row.put("markDay", d.format(DateTimeFormatter.ofPattern("dd")));
            row.put("markMonth", d.format(DateTimeFormatter.ofPattern("MMM", Locale.US)));
            row.put("markDayDesc", d.format(DateTimeFormatter.ofPattern("EEEE", Locale.US)));
            row.put("ismarked", marking(group.path("Group_ID").asInt(), eventId, d.format(MDY)) != null);
            rows.add(row);
        }
        return StandInServer.Reply.json(StandInServer.page(rows, 0, Math.max(1, rows.size())));
    }

    /**
     * The roster to mark for a date; with markDate, the roster as marked then (empty once the
     * markings are applied). Small groups: CoreMyGroupSmallGroupRoster keys with isMarked;
     * classes: CoreMyGroupGroupRoster keys, or CoreMyGroupMarkGroupRoster keys when marked.
     */
    StandInServer.Reply markRoster(StandInServer.Request r, int type, String markDate) throws Exception {
        ObjectNode group = group(r.intParam("id", 0), type, -1);
        if (group == null) {
            return StandInServer.Reply.text(404, "No such group.");
        }
        int eventId = type == GROUPS ? r.intParam("eventid", 0) : 0;
        ObjectNode marking = markDate == null ? null : marking(group.path("Group_ID").asInt(), eventId, markDate);
        List<ObjectNode> rows = new ArrayList<>();
        if (marking == null || !marking.path("Applied").asBoolean()) {
            for (int id : people(group)) {
                boolean present = marking != null && has(marking.path("Present"), id);
                if (type == SMALLGROUPS) {
                    rows.add(smallGroupRow(group, id, present));
                } else if (markDate == null) {
                    rows.add(groupRow(group, id));
                } else {
                    ObjectNode p = person(id);
                    ObjectNode row = StandInServer.JSON.createObjectNode();
                    row.put("IndvId", id);
                    row.put("GroupId", group.path("Group_ID").asInt());
                    row.put("Description", group.path("RosterDescription").asText());
                    row.put("ReserveId1", 0);
                    row.put("ReserveId2", 0);
                    row.put("MarkingDate", markDate);
                    row.put("EventId", eventId);
                    row.put("MarkStatus", present ? "P" : "A");
                    row.put("Name", p.path("FirstName").asText() + " " + p.path("LastName").asText());
                    row.put("AreaPhoneNumber", p.path("PhoneNumber").asText());
                    row.put("Listed", "Y");
                    row.put("Email", p.path("Email").asText());
                    row.put("Position", has(group.path("Leaders"), id) ? "Leader" : "Member");
                    rows.add(row);
                }
            }
        }
        return StandInServer.Reply.json(StandInServer.page(rows, r.intParam("pageindex", 0), r.intParam("pagesize", 500)));
    }

    /** Keeps posted markings: one record per group, event and date, replacing an earlier one. */
    StandInServer.Reply post(StandInServer.Request r, int type) throws Exception {
        JsonNode body = r.json();
        JsonNode items = body.path("Items");
        if (!items.isArray() || items.size() == 0) {
            return StandInServer.Reply.text(400, "No markings.");
        }
        JsonNode first = items.get(0);
        int groupId = first.path("Group_ID").asInt();
        int eventId = type == GROUPS ? first.path("EventID").asInt() : 0;
        String date = first.path("Markdate").asText();
        if (group(groupId, type, -1) == null) {
            return StandInServer.Reply.text(404, "No such group.");
        }
        ObjectNode old = marking(groupId, eventId, date);
        if (old != null) {
            ArrayNode all = _s.array("markings");
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i) == old) {
                    all.remove(i);
                    break;
                }
            }
        }
        ObjectNode m = _s.array("markings").addObject();
        m.put("Group_ID", groupId);
        m.put("EventID", eventId);
        m.put("MarkDate", date);
        ArrayNode present = m.putArray("Present");
        ArrayNode absent = m.putArray("Absent");
        for (JsonNode item : items) {
            ("P".equals(item.path("Marked").asText()) ? present : absent).add(item.path("IndvID").asInt());
        }
        m.put("Visitors", body.path("visitors").asText(""));
        m.put("Comment", body.path("comment").asText(""));
        m.put("PostedBy", r.user.path("UserName").asText());
        m.put("Applied", false);
        return StandInServer.Reply.status(204);
    }
}
