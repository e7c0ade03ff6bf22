/*
 * Wraps connection, assignment and response-type calls over ApiBase's HTTP helpers, building each
 * path from int or string arguments and parsing 200 replies with static parsers on the result
 * classes. assignmentsummary, assignments and connection return null on any other status without
 * further handling. The list reads hand such statuses to handleExceptionalResponse and return null
 * if that call comes back, while connectionAdd throws instead. The class keeps no state of its
 * own, so calls can be made in any order.
 */
package com.welroto.churchlife.webservice;

import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo;

import java.util.List;

/**
 * Connection and assignment calls. Requests use the site and credentials given to the constructor,
 * not the per-call username, password and siteNumber arguments.
 */
public class ApiConnections extends ApiBase {

    /**
     * Fetches one page of assignment summaries; for pageindex 2 the path is
     * /connections/assignments?pageindex=2. Any non-200 status gives null, with no call to
     * handleExceptionalResponse.
     */
    public CorePagedResult<List<CoreAssignmentSummary>> assignmentsummary(String username, String password, String siteNumber, int pageindex) throws AppException {

        CorePagedResult<List<CoreAssignmentSummary>> ret = null;
        TrustingURLConnection conn = super.doHttpGet(String.format("/connections/assignments?pageindex=%d", pageindex));

        if (conn.getLastResponseCode() == 200) {
            ret = CoreAssignmentSummary.GetCoreAssignmentSummaryPagedResult(conn.getLastResponse());
        }

        return ret;

    }

    /**
     * Fetches one page of the assignments under one assignment id; for example, id 5 and page 0
     * give /connections/assignments/5?pageindex=0. A non-200 status gives null.
     */
    public CorePagedResult<List<CoreAssignment>> assignments(String username, String password, String siteNumber, int assgnmntid, int pageindex) throws AppException {

        CorePagedResult<List<CoreAssignment>> ret = null;
        TrustingURLConnection conn = super.doHttpGet(String.format("/connections/assignments/%s?pageindex=%d", assgnmntid, pageindex));

        if (conn.getLastResponseCode() == 200) {
            ret = CoreAssignment.GetCoreAssignmentPagedResult(conn.getLastResponse());
        }

        return ret;

    }

    public CoreConnection connection(String username, String password, String siteNumber, int connectionid) throws AppException {

        CoreConnection ret = null;
        // includeSelf=true is always added to the query for a single connection; a non-200 status
        // returns null.
        TrustingURLConnection conn = super.doHttpGet(String.format("/connections/%d?includeSelf=true", connectionid));

        if (conn.getLastResponseCode() == 200)
            ret = CoreConnection.GetCoreConnection(conn.getLastResponse());

        return ret;

    }

    public void connectionAdd(String username, String password, String siteNumber, CoreConnectionChangeRequest cc) throws AppException {

        // Posts the change request's JSON to /connections. Success is signalled only by returning
        // without an exception, and any non-200 status throws a CRITICAL AppException.
        TrustingURLConnection conn = super.doHttpPost("/connections", cc.toJsonString());

        //Create an application exception here if the connection was not saved.
        if (conn.getLastResponseCode() != 200)
            throw AppException.AppExceptionFactory(ExceptionInfo.TYPE.APPLICATION, ExceptionInfo.SEVERITY.CRITICAL, "100", "Api.connectionAdd", "This connection could not be saved.  Please try again.");

    }

    public List<CoreResponseType> responsetypes(String username, String password, String siteNumber, int plID) throws AppException {

        List<CoreResponseType> ret = null;

        // plID is placed directly in the path, so response types are fetched per that id; for
        // example, plID 9 gives /types/responses/9.
        TrustingURLConnection conn = super.doHttpGet(String.format("/types/responses/%d", plID));

        if (conn.getLastResponseCode() == 200) {
            ret = CoreResponseType.GetCoreResponseTypeList(conn.getLastResponse());
        } else {
            handleExceptionalResponse(conn);
        }

        return ret;

    }

    public List<CoreConnectionType> connectiontypes(String username, String password, String siteNumber) throws AppException {


        List<CoreConnectionType> ret = null;

        TrustingURLConnection conn = super.doHttpGet("/types/connections");

        if (conn.getLastResponseCode() == 200) {
            ret = CoreConnectionType.GetCoreConnectionTypeList(conn.getLastResponse());
        } else {
            handleExceptionalResponse(conn);
        }

        return ret;

    }

    public List<CoreConnectionTeam> connectionteams(String username, String password, String siteNumber) throws AppException {

        List<CoreConnectionTeam> ret = null;

        TrustingURLConnection conn = super.doHttpGet("/connections/teams");

        if (conn.getLastResponseCode() == 200) {
            ret = CoreConnectionTeam.GetCoreConnectionTeamList(conn.getLastResponse());
        } else {
            handleExceptionalResponse(conn);
        }

        return ret;

    }

    public CorePagedResult<List<CoreConnection>> connections(String username, String password, String siteNumber, int indvid, String status, int pageindex, int pagesize) throws AppException {

        CorePagedResult<List<CoreConnection>> ret = null;

        // status is inserted as text into the includeopen parameter, and paging uses both index
        // and size. For example, indvid 7, status true, page 0 and size 25 give
        // /individuals/7/connections?includeopen=true&pageindex=0&pagesize=25.
        TrustingURLConnection conn = super.doHttpGet(String.format("/individuals/%d/connections?includeopen=%s&pageindex=%d&pagesize=%d", indvid, status, pageindex, pagesize));

        if (conn.getLastResponseCode() == 200) {
            ret = CoreConnection.GetCoreConnectionPagedResult(conn.getLastResponse());
        } else {
            handleExceptionalResponse(conn);
        }

        return ret;

    }

    /**
     * Returns the selected responses of one connection. responses, crresponses and
     * mostrecentresponses differ only in the last path segment and share
     * CoreResponse.GetCoreResponseList for parsing.
     */
    public List<CoreResponse> responses(String username, String password, String siteNumber, int connectionid) throws AppException {

        List<CoreResponse> ret = null;

        TrustingURLConnection conn = super.doHttpGet(String.format("/connections/%d/selectedresponses", connectionid));

        if (conn.getLastResponseCode() == 200) {
            ret = CoreResponse.GetCoreResponseList(conn.getLastResponse());
        } else {
            handleExceptionalResponse(conn);
        }

        return ret;

    }





    public List<CoreResponse> crresponses(String username, String password, String siteNumber, int connectionid) throws AppException {

        List<CoreResponse> ret = null;

        // Reads the selectedcrresponses list for the connection id, with the same status handling
        // as responses.
        TrustingURLConnection conn = super.doHttpGet(String.format("/connections/%d/selectedcrresponses", connectionid));

        if (conn.getLastResponseCode() == 200) {
            ret = CoreResponse.GetCoreResponseList(conn.getLastResponse());
        } else {
            handleExceptionalResponse(conn);
        }

        return ret;

    }


    public List<CoreResponse> mostrecentresponses(String username, String password, String siteNumber, int connectionid) throws AppException {

        List<CoreResponse> ret = null;

        // Reads the selectedrecentresponses list, parsed the same way as the other two response
        // lists.
        TrustingURLConnection conn = super.doHttpGet(String.format("/connections/%d/selectedrecentresponses", connectionid));

        if (conn.getLastResponseCode() == 200) {
            ret = CoreResponse.GetCoreResponseList(conn.getLastResponse());
        } else {
            handleExceptionalResponse(conn);
        }

        return ret;

    }




//endregion Member Functions

    //region Constructor(s)

    public ApiConnections(String url, String appId, int siteNumber, String username, String password) {

        super(url,appId,siteNumber,username,password);

    }

    //endregion Constructor(s)

}
