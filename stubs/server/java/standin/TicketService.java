/*
 * Stand-in for the SOAP ticket service (Ticket.asmx, config.TICKET_SERVICE_URL_VALUE), which can't
 * be had here: a SOAP 1.1 endpoint at /slxws/Ticket.asmx for the four operations that Ticket
 * calls, keeping its tickets in data.tickets and the contacts they belong to in
 * data.ticketContacts. Part of StandInServer.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

class TicketService {

    private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String TEMPURI = "http://tempuri.org/";
    /** The fields of a ticket, in the order Ticket1 names them. */
    private static final String[] TICKET = {"SiteNumber", "TicketId", "TicketNumber", "AccountName", "OpenedDate",
            "CompletedDate", "Status", "ContactName", "ContactEmail", "Source", "Area", "Category", "Issue", "Subject",
            "TicketProblem", "TicketSolution", "RepName", "RepID", "RepImageURL"};
    /** The fields of an activity that TicketActivity reads besides the ticket's. */
    private static final String[] ACTIVITY = {"TicketActivityId", "CreatedByCSR", "TicketActivityStartDate",
            "TicketActivityEndDate", "TicketAssignedTo", "TicketActivityComments", "TicketActivityBillableTime",
            "PublicAccessCode"};

    /** A SOAP fault with its message, answered with status 500. */
    private static class Fault extends Exception {
        final String code;

        Fault(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    static void register(StandInServer s) {
        s.openRoute("POST", "slxws/Ticket\\.asmx", r -> call(s, r));
    }

    private static StandInServer.Reply call(StandInServer s, StandInServer.Request r) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Element envelope = f.newDocumentBuilder().parse(new ByteArrayInputStream(r.body)).getDocumentElement();
        // Body is found by local name only, and the envelope's namespace and any Header are never
        // checked. This stub therefore answers an envelope outside the SOAP 1.1 namespace, or a
        // header marked mustUnderstand, as a normal call. SOAP 1.1 answers these with a
        // VersionMismatch or MustUnderstand fault instead.
        Element operation = firstElement(firstElement(envelope, "Body"), null);
        try {
            if (operation == null) {
                throw new Fault("soap:Client", "The request has no operation.");
            }
            String name = operation.getLocalName();
            String action = r.headers.getOrDefault("soapaction", "").replace("\"", "");
            if (!action.equals(TEMPURI + name)) {
                throw new Fault("soap:Client", "SOAPAction " + action + " does not match " + name + ".");
            }
            if (!contains(s.array("ticketTokens"), param(operation, "token"))) {
                throw new Fault("soap:Client", "The token is not valid.");
            }
            switch (name) {
                case "CreateNewTicketFromEmailForm":
                    return reply(name, create(s, operation), null);
                case "GetTicketInfo":
                    return reply(name, null, tickets(s, operation));
                case "GetTicketActivityInfo":
                    return reply(name, null, activities(ticket(s, param(operation, "ticketid"), null)));
                case "AddEmailInteractionForTicket":
                    addInteraction(s, operation);
                    return reply(name, null, null);
                default:
                    throw new Fault("soap:Client", "Unknown operation " + name + ".");
            }
        } catch (Fault fault) {
            return fault(fault);
        }
    }

    /** Keeps a new open ticket for the contact (found by email on the site, else added); answers its id. */
    private static String create(StandInServer s, Element op) {
        String site = param(op, "siteId");
        String email = param(op, "contactEmail");
        ObjectNode contact = null;
        for (JsonNode c : s.array("ticketContacts")) {
            if (c.path("SiteNumber").asText().equals(site) && c.path("Email").asText().equalsIgnoreCase(email)) {
                contact = (ObjectNode) c;
            }
        }
        if (contact == null) {
            contact = s.array("ticketContacts").addObject();
            contact.put("ContactId", String.format("C%05d", s.array("ticketContacts").size()));
            contact.put("SiteNumber", site);
            contact.put("Email", email);
            contact.put("FirstName", param(op, "contactFirstName"));
            contact.put("LastName", param(op, "contactLastName"));
        }
        int n = s.array("tickets").size() + 1;
        String now = now();
        ObjectNode t = s.array("tickets").addObject();
        t.put("SiteNumber", site);
        t.put("TicketId", String.format("T%05d", n));
        t.put("TicketNumber", String.format("%s-%05d", now.substring(0, 10).replace("-", ""), n));
        t.put("AccountName", siteName(s, site));
        t.put("OpenedDate", now);
        t.put("CompletedDate", "");
        t.put("Status", "Open");
        t.put("ContactName", param(op, "contactFirstName") + " " + param(op, "contactLastName"));
        t.put("ContactEmail", email);
        t.put("Source", param(op, "AcsSystem"));
        t.put("Area", param(op, "ticketArea"));
        t.put("Category", "");
        t.put("Issue", "");
        t.put("Subject", param(op, "subject"));
        t.put("TicketProblem", param(op, "ticketProblem"));
        t.put("TicketSolution", "");
        t.put("RepName", "");
        t.put("RepID", "");
        t.put("RepImageURL", "");
        t.put("ContactId", contact.path("ContactId").asText());
        t.putArray("Activities");
        addActivity(t, false, param(op, "Notes"));
        return t.path("TicketId").asText();
    }

    /** The contact's tickets on the site, newest first; only the newest when filterMostRecent. */
    private static ArrayNode tickets(StandInServer s, Element op) {
        ArrayNode list = StandInServer.JSON.createArrayNode();
        for (JsonNode t : s.array("tickets")) {
            if (t.path("SiteNumber").asText().equals(param(op, "sitenumber"))
                    && t.path("ContactId").asText().equals(param(op, "contactId"))) {
                list.insert(0, t);
            }
        }
        while (Boolean.parseBoolean(param(op, "filterMostRecent")) && list.size() > 1) {
            list.remove(list.size() - 1);
        }
        return list;
    }

    /** Each activity of the ticket together with the ticket's own fields, as TicketActivity reads them. */
    private static ArrayNode activities(ObjectNode t) {
        ArrayNode list = StandInServer.JSON.createArrayNode();
        for (JsonNode a : t.path("Activities")) {
            ObjectNode row = list.addObject();
            for (String field : TICKET) {
                row.set(field, t.get(field));
            }
            row.setAll((ObjectNode) a);
        }
        return list;
    }

    private static void addInteraction(StandInServer s, Element op) throws Fault {
        ObjectNode t = ticket(s, param(op, "ticketid"), param(op, "siteNumber"));
        addActivity(t, false, param(op, "emailSubject") + "\n" + param(op, "emailText") + "\n(" + param(op, "email") + ")");
    }

    private static void addActivity(ObjectNode t, boolean byCsr, String comments) {
        ArrayNode activities = (ArrayNode) t.get("Activities");
        ObjectNode a = activities.addObject();
        a.put("TicketActivityId", String.format("%s-A%02d", t.path("TicketId").asText(), activities.size()));
        a.put("CreatedByCSR", byCsr);
        a.put("TicketActivityStartDate", now());
        a.put("TicketActivityEndDate", "");
        a.put("TicketAssignedTo", t.path("RepName").asText());
        a.put("TicketActivityComments", comments);
        a.put("TicketActivityBillableTime", 0);
        a.put("PublicAccessCode", "");
    }

    /** The ticket with that id (on that site, when one is given), else a fault. */
    private static ObjectNode ticket(StandInServer s, String id, String site) throws Fault {
        ObjectNode t = s.find("tickets", "TicketId", id);
        if (t == null || (site != null && !t.path("SiteNumber").asText().equals(site))) {
            throw new Fault("soap:Server", "Ticket " + id + " was not found.");
        }
        return t;
    }

    private static String siteName(StandInServer s, String site) {
        JsonNode user = s.find("users", "SiteNumber", site);
        return user == null ? "" : user.path("SiteName").asText();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }

    private static boolean contains(ArrayNode values, String value) {
        for (JsonNode v : values) {
            if (v.asText().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** The first child element (with that local name, when one is given), or null. */
    private static Element firstElement(Element parent, String localName) {
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    /** A parameter's text; "" when it is absent. */
    private static String param(Element op, String name) {
        Element e = firstElement(op, name);
        return e == null ? "" : e.getTextContent();
    }

    /**
     * {name}Response holding {name}Result: the text result, or one element per row (Ticket or
     * TicketActivity) with its fields; a void operation answers an empty response.
     */
    private static StandInServer.Reply reply(String name, String text, ArrayNode rows) throws Exception {
        StringWriter out = new StringWriter();
        XMLStreamWriter w = start(out);
        w.writeStartElement(name + "Response");
        w.writeDefaultNamespace(TEMPURI);
        if (text != null || rows != null) {
            w.writeStartElement(name + "Result");
            if (text != null) {
                w.writeCharacters(text);
            }
            for (int i = 0; rows != null && i < rows.size(); i++) {
                JsonNode row = rows.get(i);
                w.writeStartElement(row.has("TicketActivityId") ? "TicketActivity" : "Ticket");
                for (String field : row.has("TicketActivityId") ? concat(TICKET, ACTIVITY) : TICKET) {
                    w.writeStartElement(field);
                    w.writeCharacters(row.path(field).asText());
                    w.writeEndElement();
                }
                w.writeEndElement();
            }
            w.writeEndElement();
        }
        w.writeEndElement();
        return end(w, out, 200);
    }

    private static StandInServer.Reply fault(Fault fault) throws Exception {
        StringWriter out = new StringWriter();
        XMLStreamWriter w = start(out);
        w.writeStartElement("soap", "Fault", SOAP);
        w.writeStartElement("faultcode");
        w.writeCharacters(fault.code);
        w.writeEndElement();
        w.writeStartElement("faultstring");
        w.writeCharacters(fault.getMessage());
        w.writeEndElement();
        w.writeEndElement();
        return end(w, out, 500);
    }

    private static XMLStreamWriter start(StringWriter out) throws Exception {
        XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
        w.writeStartDocument("utf-8", "1.0");
        w.writeStartElement("soap", "Envelope", SOAP);
        w.writeNamespace("soap", SOAP);
        w.writeStartElement("soap", "Body", SOAP);
        return w;
    }

    private static StandInServer.Reply end(XMLStreamWriter w, StringWriter out, int status) throws Exception {
        w.writeEndElement();
        w.writeEndElement();
        w.writeEndDocument();
        w.close();
        return new StandInServer.Reply(status, "text/xml; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String[] concat(String[] a, String[] b) {
        String[] all = new String[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
