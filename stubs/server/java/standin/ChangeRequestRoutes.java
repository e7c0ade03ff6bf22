/*
 * Stand-in for the church web service: the change request calls (phone, email and address types;
 * a person's phone, email, address and picture changes, kept as pending until approved; the
 * picture upload that MultipartUtility sends). Part of StandInServer.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ChangeRequestRoutes {

    /** Per kind of item: the list in the person's record, its id key, the key a request must carry. */
    private static final String[][] KINDS = {
            {"phone", "Phones", "PhoneId", "PhoneNumber"},
            {"email", "Emails", "EmailId", "EmailAddress"},
            {"address", "Addresses", "AddrId", "Address1"}};

    static void register(StandInServer s) {
        s.route("GET", "types/(phone|email|address)types", r -> json(s.array(r.group(1) + "types")));

        s.route("POST", "individuals/(\\d+)/(phone|email|address)(?:/(\\d+))?", r -> {
            ObjectNode person = person(s, r.siteOrUser(), r.intGroup(1));
            if (person == null) {
                return StandInServer.Reply.text(404, "No such person.");
            }
            String[] kind = kind(r.group(2));
            String itemId = r.group(3);
            if (itemId != null && !has(person.path(kind[1]), kind[2], itemId)) {
                return StandInServer.Reply.text(404, "The person has no such " + kind[0] + ".");
            }
            JsonNode change = r.json();
            if (!change.hasNonNull(kind[3])) {
                return StandInServer.Reply.text(400, kind[3] + " is missing.");
            }
            return json(pending(s, r, person, kind[0], itemId, change));
        });

        // MultipartUtility posts to {service url}/api/imageupload/imagepost without credentials:
        // one part whose Name is the person's id and whose FileName is the site number.
        s.openRoute("POST", "api/imageupload/imagepost", r -> {
            Matcher boundary = Pattern.compile("boundary=(\\S+)").matcher(r.headers.getOrDefault("content-type", ""));
            String body = new String(r.body, StandardCharsets.ISO_8859_1);
            int start = boundary.find() ? body.indexOf("--" + boundary.group(1) + "\r\n") : -1;
            int headEnd = body.indexOf("\r\n\r\n", Math.max(start, 0));
            int end = start < 0 ? -1 : body.lastIndexOf("\r\n--" + boundary.group(1) + "--");
            if (start < 0 || headEnd < 0 || end < headEnd) {
                return StandInServer.Reply.text(400, "The body is not a multipart form.");
            }
            String head = body.substring(start, headEnd);
            Matcher name = Pattern.compile("; Name=\"(\\d+)\"").matcher(head);
            Matcher site = Pattern.compile("FileName=\"(\\d+)\"").matcher(head);
            byte[] picture = Arrays.copyOfRange(r.body, headEnd + 4, end);
            if (!name.find() || !site.find() || picture.length == 0) {
                return StandInServer.Reply.text(400, "No picture for a person was sent.");
            }
            if (person(s, Integer.parseInt(site.group(1)), Integer.parseInt(name.group(1))) == null) {
                return StandInServer.Reply.text(404, "No such person.");
            }
            ObjectNode upload = StandInServer.JSON.createObjectNode();
            upload.put("IndvId", Integer.parseInt(name.group(1)));
            upload.put("SiteNumber", Integer.parseInt(site.group(1)));
            upload.put("Size", picture.length);
            ObjectNode kept = upload.deepCopy();
            kept.put("Picture", Base64.getEncoder().encodeToString(picture));
            s.array("pictureuploads").add(kept);
            return json(upload);
        });

        // picturePostCR: the person's latest uploaded picture becomes their pending picture change.
        s.route("POST", "individuals/(\\d+)/picture", r -> {
            ObjectNode person = person(s, r.siteOrUser(), r.intGroup(1));
            if (person == null) {
                return StandInServer.Reply.text(404, "No such person.");
            }
            JsonNode upload = null;
            for (JsonNode u : s.array("pictureuploads")) {
                if (u.path("IndvId").asInt() == r.intGroup(1) && u.path("SiteNumber").asInt() == r.siteOrUser()) {
                    upload = u;
                }
            }
            if (upload == null) {
                return StandInServer.Reply.text(404, "No picture was uploaded for this person.");
            }
            ObjectNode change = StandInServer.JSON.createObjectNode();
            change.put("Size", upload.path("Size").asInt());
            return json(pending(s, r, person, "picture", null, change));
        });
    }

    private static StandInServer.Reply json(Object value) throws IOException {
        return StandInServer.Reply.json(value);
    }

    private static String[] kind(String name) {
        for (String[] k : KINDS) {
            if (k[0].equals(name)) {
                return k;
            }
        }
        return null;
    }

    /** The person with this id on this site, as the individuals data keeps them. */
    static ObjectNode person(StandInServer s, int site, int indvId) {
        for (JsonNode p : s.array("individuals")) {
            if (p.path("IndvId").asInt() == indvId && (!p.has("SiteNumber") || p.path("SiteNumber").asInt() == site)) {
                return (ObjectNode) p;
            }
        }
        return null;
    }

    private static boolean has(JsonNode items, String idKey, String id) {
        for (JsonNode item : items) {
            if (item.path(idKey).asText().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /** Keeps the change as waiting for approval and marks the person as having one. */
    private static ObjectNode pending(StandInServer s, StandInServer.Request r, ObjectNode person, String kind, String itemId, JsonNode change) {
        ObjectNode request = StandInServer.JSON.createObjectNode();
        request.put("IndvId", person.path("IndvId").asInt());
        request.put("Kind", kind);
        if (itemId != null) {
            request.put("ItemId", Integer.parseInt(itemId));
        }
        request.put("RequestedBy", r.user.path("UserName").asText());
        request.set("Change", change);
        s.array("changerequests").add(request);
        person.put("IsCRPending", true);
        return request;
    }
}
