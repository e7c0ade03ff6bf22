/*
 * Stand-in for the church web service: the calendar calls (the site's calendars and their events
 * by date range and calendar, one event; the internal (access) calendars, their events and one of
 * them). Part of StandInServer.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * data.calendars hold CoreCalendar's keys and data.accesscalendars AccessCalendar's, each with its
 * SiteNumber. data.events and data.accessevents hold an event's keys with its day as "Day" (days
 * from today, so the data fits any date) and "Start"/"Stop" times (HH:mm); an event belongs to
 * the calendar its "CalendarId" names. Replies carry StartDate and StopDate (EndDate for access
 * events) computed from them.
 */
class CalendarRoutes {

    static final DateTimeFormatter CORE_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter ACCESS_DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss");
    private static final String[] ACCESS_LIST_KEYS = {"Id", "Name", "Description"};

    static void register(StandInServer s) {
        s.route("GET", "calendars", r -> StandInServer.Reply.json(onSite(s, "calendars", r.siteOrUser())));

        s.route("GET", "events", r -> {
            List<ObjectNode> rows = new ArrayList<>();
            for (JsonNode e : inRange(s, "events", "calendars", "CalendarId", r, "calendarIds")) {
                rows.add(coreRow(e));
            }
            return StandInServer.Reply.json(StandInServer.page(rows, r.intParam("pageindex", 0), r.intParam("pagesize", 50)));
        });

        s.route("GET", "calendars/([^/]+)/events/([^/]+)", r -> {
            for (JsonNode e : visible(s, "events", "calendars", "CalendarId", r.siteOrUser())) {
                if (e.path("CalendarId").asText().equals(r.group(1)) && e.path("EventId").asText().equals(r.group(2))) {
                    return StandInServer.Reply.json(coreRow(e));
                }
            }
            return StandInServer.Reply.text(404, "No such event.");
        });

        s.route("GET", "accesscalendars", r -> StandInServer.Reply.json(onSite(s, "accesscalendars", r.siteOrUser())));

        s.route("GET", "accessevents", r -> {
            List<ObjectNode> rows = new ArrayList<>();
            for (JsonNode e : inRange(s, "accessevents", "accesscalendars", "Id", r, "calendarID")) {
                ObjectNode row = StandInServer.JSON.createObjectNode();
                for (String key : ACCESS_LIST_KEYS) {
                    row.set(key, e.path(key));
                }
                List<String> names = new ArrayList<>();
                e.path("Locations").forEach(l -> names.add(l.path("Name").asText()));
                row.put("LocationName", String.join(",", names));
                row.put("StartDate", ACCESS_DATE.format(at(e, "Start")));
                row.put("EndDate", ACCESS_DATE.format(at(e, "Stop")));
                rows.add(row);
            }
            return StandInServer.Reply.json(StandInServer.page(rows, r.intParam("pageindex", 0), r.intParam("pagesize", 50)));
        });

        s.route("GET", "accessevents/(\\d+)", r -> {
            for (JsonNode e : visible(s, "accessevents", "accesscalendars", "Id", r.siteOrUser())) {
                if (e.path("Id").asInt() == r.intGroup(1)) {
                    ObjectNode row = ((ObjectNode) e).deepCopy();
                    row.remove(Arrays.asList("Day", "Start", "Stop", "CalendarId"));
                    row.put("StartDate", ACCESS_DATE.format(at(e, "Start")));
                    row.put("EndDate", ACCESS_DATE.format(at(e, "Stop")));
                    ArrayNode calendars = row.putArray("Calendars");
                    ObjectNode calendar = s.find("accesscalendars", "Id", e.path("CalendarId").asText());
                    calendars.add(calendar.deepCopy().without("SiteNumber"));
                    return StandInServer.Reply.json(row);
                }
            }
            return StandInServer.Reply.text(404, "No such event.");
        });
    }

    /** The records of data[key] on the site, without their SiteNumber. */
    private static ArrayNode onSite(StandInServer s, String key, int site) {
        ArrayNode list = StandInServer.JSON.createArrayNode();
        for (JsonNode c : s.array(key)) {
            if (c.path("SiteNumber").asInt() == site) {
                list.add(((ObjectNode) c).deepCopy().without("SiteNumber"));
            }
        }
        return list;
    }

    /** The events whose calendar is on the site. */
    private static List<JsonNode> visible(StandInServer s, String events, String calendars, String idKey, int site) {
        List<String> ids = new ArrayList<>();
        onSite(s, calendars, site).forEach(c -> ids.add(c.path(idKey).asText()));
        List<JsonNode> rows = new ArrayList<>();
        for (JsonNode e : s.array(events)) {
            if (ids.contains(e.path("CalendarId").asText())) {
                rows.add(e);
            }
        }
        return rows;
    }

    /**
     * The visible events starting from startdate to stopdate (whole days), of the calendars that
     * the comma-separated parameter names (all when it is absent or empty), by start.
     */
    private static List<JsonNode> inRange(StandInServer s, String events, String calendars, String idKey,
                                          StandInServer.Request r, String calendarParam) {
        LocalDate start = LocalDate.parse(r.param("startdate", "0001-01-01"));
        LocalDate stop = LocalDate.parse(r.param("stopdate", "9999-12-31"));
        String filter = r.param(calendarParam, "");
        List<String> wanted = Arrays.asList(filter.split(","));
        List<JsonNode> rows = new ArrayList<>();
        for (JsonNode e : visible(s, events, calendars, idKey, r.siteOrUser())) {
            LocalDate day = at(e, "Start").toLocalDate();
            if (!day.isBefore(start) && !day.isAfter(stop)
                    && (filter.isEmpty() || wanted.contains(e.path("CalendarId").asText()))) {
                rows.add(e);
            }
        }
        rows.sort(Comparator.comparing(e -> at(e, "Start")));
        return rows;
    }

    /** An event in CoreEventDetail's keys. */
    private static ObjectNode coreRow(JsonNode e) {
        ObjectNode row = ((ObjectNode) e).deepCopy();
        row.remove(Arrays.asList("Day", "Start", "Stop"));
        row.put("StartDate", CORE_DATE.format(at(e, "Start")));
        row.put("StopDate", CORE_DATE.format(at(e, "Stop")));
        return row;
    }

    /** The item's "Day" (days from today) at its time under timeKey (HH:mm). */
    static LocalDateTime at(JsonNode event, String timeKey) {
        return LocalDate.now().plusDays(event.path("Day").asInt()).atTime(LocalTime.parse(event.path(timeKey).asText()));
    }
}
