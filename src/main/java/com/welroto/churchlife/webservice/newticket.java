package com.welroto.churchlife.webservice;

/**
 * Class used to store the ticket submission from the app
 * This class will be transformed into JSON and sent to the
 * REST api for creation of a support ticket
 */

public class newticket extends CoreObject {
    /**
     * The JSON body takes its property names from these fields, so renaming a field changes the
     * request format.
     */
    public String token;
    public String siteId;
    public String contactFirstName;
    public String contactLastName;
    public String contactEmail;
    public String acsSystem;
    public String ticketArea;
    public String ticketProblem;
    public String notes;
    public String subject;
    public boolean isStaff;
}
