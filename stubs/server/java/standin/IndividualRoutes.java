/*
 * Stand-in for the church web service: the people calls (the paged name search, one person with
 * phones, emails, addresses and picture address, the picture itself, a person's staff positions).
 * Part of StandInServer.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * People live in data.individuals: IndvId, the names, "Phones", "Emails" and "Addresses" (in the
 * keys that PhoneBase, EmailBase and AddressBase read), "IsCRPending", "Picture" (base64 bytes,
 * when the person has one), "Staff" (positions; CoreStaff keys) and "SiteNumber" (any site when
 * absent, as ChangeRequestRoutes reads it).
 */
class IndividualRoutes {

    static final int PAGE_SIZE = 10;
    private static final String[] NAMES = {"Title", "FirstName", "MiddleName", "LastName", "GoesByName", "Suffix"};

    static void register(StandInServer s) {
        // The name search: "%" stands for any text, as in the service's SQL search.
        s.route("GET", "individuals", r -> {
            String[] parts = r.param("q", "%").toLowerCase(Locale.ROOT).split("%", -1);
            StringBuilder regex = new StringBuilder(".*");
            for (int i = 0; i < parts.length; i++) {
                regex.append(i > 0 ? ".*" : "").append(Pattern.quote(parts[i]));
            }
            Pattern pattern = Pattern.compile(regex.append(".*").toString(), Pattern.DOTALL);
            List<ObjectNode> rows = new ArrayList<>();
            for (JsonNode p : s.array("individuals")) {
                String first = p.path("FirstName").asText(), last = p.path("LastName").asText();
                String names = (first + " " + last + "\n" + last + ", " + first + "\n" + p.path("GoesByName").asText()).toLowerCase(Locale.ROOT);
                if (onSite(p, r.siteOrUser()) && pattern.matcher(names).matches()) {
                    rows.add(listRow(p));
                }
            }
            rows.sort(Comparator.comparing((ObjectNode n) -> n.path("LastName").asText())
                    .thenComparing(n -> n.path("FirstName").asText()));
            return StandInServer.Reply.json(StandInServer.page(rows, r.intParam("pageindex", 0), PAGE_SIZE));
        });

        s.route("GET", "individuals/(\\d+)", r -> {
            ObjectNode p = ChangeRequestRoutes.person(s, r.siteOrUser(), r.intGroup(1));
            if (p == null) {
                return StandInServer.Reply.text(404, "No such person.");
            }
            ObjectNode detail = p.deepCopy();
            detail.remove(Arrays.asList("Picture", "Staff", "SiteNumber"));
            detail.put("IsCRPending", p.path("IsCRPending").asBoolean(false));
            detail.put("PictureUrl", p.hasNonNull("Picture")
                    ? "http://" + r.headers.get("host") + "/" + r.siteOrUser() + "/individuals/" + r.group(1) + "/picture" : "");
            return StandInServer.Reply.json(detail);
        });

        // Pictures are fetched without credentials (ImageHelper sends none), as bytes.
        s.openRoute("GET", "individuals/(\\d+)/picture", r -> {
            ObjectNode p = ChangeRequestRoutes.person(s, r.site, r.intGroup(1));
            if (p == null || !p.hasNonNull("Picture")) {
                return StandInServer.Reply.text(404, "No picture.");
            }
            return new StandInServer.Reply(200, "application/octet-stream", Base64.getDecoder().decode(p.path("Picture").asText()));
        });

        s.route("GET", "individuals/(\\d+)/staff", r -> {
            ObjectNode p = ChangeRequestRoutes.person(s, r.siteOrUser(), r.intGroup(1));
            if (p == null) {
                return StandInServer.Reply.text(404, "No such person.");
            }
            List<ObjectNode> rows = new ArrayList<>();
            for (JsonNode position : p.path("Staff")) {
                rows.add(staffRow(p.path("IndvId").asInt(), position));
            }
            return StandInServer.Reply.json(StandInServer.page(rows, r.intParam("pageindex", 0), PAGE_SIZE));
        });
    }

    static boolean onSite(JsonNode p, int site) {
        return !p.has("SiteNumber") || p.path("SiteNumber").asInt() == site;
    }

    /** CoreIndividual's keys: the names and the preferred (else first) phone, email and address. */
    static ObjectNode listRow(JsonNode p) {
        ObjectNode row = StandInServer.JSON.createObjectNode();
        row.put("IndvId", p.path("IndvId").asInt());
        for (String name : NAMES) {
            row.put(name, p.path(name).asText(""));
        }
        row.put("PhoneNumber", preferred(p.path("Phones")).path("PhoneNumber").asText(""));
        row.put("Email", preferred(p.path("Emails")).path("Email").asText(""));
        JsonNode address = preferred(p.path("Addresses"));
        for (String key : new String[]{"Address", "Address2", "City", "State", "Zipcode"}) {
            row.put(key, address.path(key).asText(""));
        }
        return row;
    }

    private static JsonNode preferred(JsonNode items) {
        for (JsonNode item : items) {
            if (item.path("Preferred").asBoolean()) {
                return item;
            }
        }
        return items.path(0);
    }

    /** Every key CoreStaff requires, from the position as kept; what it leaves out is empty or false. */
    static ObjectNode staffRow(int indvId, JsonNode position) {
        ObjectNode row = StandInServer.JSON.createObjectNode();
        row.put("StaffId", position.path("StaffId").asInt());
        row.put("IndvId", indvId);
        row.put("OrgId", position.path("OrgId").asInt());
        for (String key : new String[]{"Org_RefName", "Position", "PositionCode", "DateAdded", "DateRemoved",
                "StaffStatus", "DateOrdained", "DateLicensed"}) {
            row.put(key, position.path(key).asText(""));
        }
        for (String key : new String[]{"PrimaryOrg", "LayStaff", "Ordained", "Licensed", "MailToOrg"}) {
            row.put(key, position.path(key).asBoolean(false));
        }
        return row;
    }
}
