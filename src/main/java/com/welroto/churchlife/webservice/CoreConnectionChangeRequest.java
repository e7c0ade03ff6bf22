package com.welroto.churchlife.webservice;

import java.util.List;

/**
 * A connection to add (ApiConnections.connectionAdd), sent as JSON from its public fields.
 * ConnectionId 0 adds a new connection; the id of an existing one asks for a change to it, whose
 * responses then wait as that connection's change-request responses. DueDate is in the service's
 * format, CoreAssignment.DATE_FORMAT.
 */
public class CoreConnectionChangeRequest extends CoreObject {
    public int ConnectionId;
    public int IndvID;
    public int ConnectionTypeID;
    public int TeamID;
    public int AssignedToIndvID;
    public String Comment;
    public String DueDate;
    public boolean Completed;
    public List<Integer> Responses;
}
