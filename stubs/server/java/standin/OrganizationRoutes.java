/*
 * Stand-in for the church web service: the organization calls (the site's organizations, the
 * staff of one). Part of StandInServer.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

/**
 * data.organizations hold OrgId, Name and SiteNumber. An organization's staff are the people of
 * data.individuals whose "Staff" positions name its OrgId; each row has CoreStaff's keys and the
 * person as "ContactInformation" (CoreIndividual's keys).
 */
class OrganizationRoutes {

    static final int PAGE_SIZE = 25;

    static void register(StandInServer s) {
        s.route("GET", "organizations", r -> {
            List<ObjectNode> rows = new ArrayList<>();
            for (JsonNode o : s.array("organizations")) {
                if (o.path("SiteNumber").asInt() == r.siteOrUser()) {
                    rows.add(((ObjectNode) o).deepCopy().without("SiteNumber"));
                }
            }
            return StandInServer.Reply.json(StandInServer.page(rows, r.intParam("pageindex", 0), PAGE_SIZE));
        });

        s.route("GET", "organizations/(\\d+)/staff", r -> {
            ObjectNode org = s.find("organizations", "OrgId", r.group(1));
            if (org == null || org.path("SiteNumber").asInt() != r.siteOrUser()) {
                return StandInServer.Reply.text(404, "No such organization.");
            }
            List<ObjectNode> rows = new ArrayList<>();
            for (JsonNode p : s.array("individuals")) {
                for (JsonNode position : p.path("Staff")) {
                    if (position.path("OrgId").asInt() == r.intGroup(1) && IndividualRoutes.onSite(p, r.siteOrUser())) {
                        ObjectNode row = IndividualRoutes.staffRow(p.path("IndvId").asInt(), position);
                        row.set("ContactInformation", IndividualRoutes.listRow(p));
                        rows.add(row);
                    }
                }
            }
            return StandInServer.Reply.json(StandInServer.page(rows, r.intParam("pageindex", 0), PAGE_SIZE));
        });
    }
}
