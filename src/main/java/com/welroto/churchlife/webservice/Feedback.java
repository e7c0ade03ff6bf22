/*
 * Holds one feedback submission: type id, message, reply-to address, and the client's version,
 * system and device details.
 */
package com.welroto.churchlife.webservice;

public class Feedback extends CoreObject {

    public int TypeID;
    public String Feedback;
    public String FeedbackReplytoEmail;
    public String Version;
    public String OperatingSystem;
    public String DeviceName;
    public String Source;
}
