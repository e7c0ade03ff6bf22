/*
 * Fetches a member's small groups and classes, their rosters, and the dates and rosters used for
 * marking attendance, and posts attendance markings and marking emails. Every GET goes through the
 * inherited doHttpGet with the ids and page index placed straight into the query string. A 200
 * body is handed to a static parser on the model class, and any other status yields null. Page
 * sizes are fixed per endpoint at 250, 50 or 500, or not sent at all, so callers only step
 * pageIndex. The post methods send a caller-built string through doHttpPostwType and return
 * nothing.
 */
package com.welroto.churchlife.webservice;

import com.welroto.churchlife.exceptionhandling.AppException;

import java.util.List;

/**
 * Members Groups MobileWebService
 */
public class ApiMyGroups extends ApiBase {


    int MesageId;
    /**
     * These hold copies of the constructor's site number and username, kept here alongside what
     * ApiBase receives.
     */
    int SiteNumber;
    String Username;


    public ApiMyGroups(String baseUrl, String appId, int siteNumber, String username, String password)
    {
        super (baseUrl, appId, siteNumber, username, password);
        Username = username;
        SiteNumber = siteNumber;
    }

    public CorePagedResult<List<CoreMyGroup>> MyGroups(int id, boolean duplicates) throws AppException
    {
        // The flag is sent opposite to the argument: duplicates true sends 0 and false sends 1. So
        // MyGroups(5, false) requests id=5&pagesize=250&duplicates=1.
        String duplicateField = "0"; //0=false
        CorePagedResult<List<CoreMyGroup>> resultList = null;

        if (!duplicates)
            duplicateField = "1";//1=true

        // One page of up to 250 groups is requested, and no page index is sent.
        TrustingURLConnection response = super.doHttpGet(
                String.format("smallgroups/getmygroupslist?id=%s&pagesize=250&duplicates=%s", id, duplicateField));

        if (response.getLastResponseCode() == 200)
            resultList = CoreMyGroup.GetCoreMyGroupPagedResult(response.getLastResponse());

        return resultList;
    }

    public CorePagedResult<List<CoreMyGroupGroupRoster>> GetGroupRoster(int id, int pageIndex) throws AppException
    {
        CorePagedResult<List<CoreMyGroupGroupRoster>> resultList = null;

        // The class roster comes back 50 entries per page, and pageIndex selects which page.
        TrustingURLConnection response = super.doHttpGet(
                String.format("smallgroups/getclassroster?id=%s&pageindex=%s&pagesize=50", id, pageIndex));

        if (response.getLastResponseCode() == 200)
            resultList = CoreMyGroupGroupRoster.GetCoreMyGroupGroupPagedResult(response.getLastResponse());

        return resultList;
    }

    public CorePagedResult<List<CoreMyGroupSmallGroupRoster>> GetSGRoster(int id, int pageIndex) throws AppException
    {
        CorePagedResult<List<CoreMyGroupSmallGroupRoster>> resultList = null;

        // This requests the getgrouproster endpoint and parses the rows as small-group roster
        // entries.
        TrustingURLConnection response = super.doHttpGet(
                String.format("smallgroups/getgrouproster?id=%s&pageindex=%s&pagesize=50", id, pageIndex));

        if (response.getLastResponseCode() == 200)
            resultList = CoreMyGroupSmallGroupRoster.GetCoreMyGroupSmallGroupRosterPagedResult(response.getLastResponse());

        return resultList;
    }

    public CorePagedResult<List<CoreMyGroupGroupRoster>> GetActivityRoster(int id, int reserveId, int pageIndex) throws AppException
    {
        CorePagedResult<List<CoreMyGroupGroupRoster>> resultList = null;

        // reserveid is added to the query, and the entries parse into the same type as the class
        // roster.
        TrustingURLConnection response = super.doHttpGet(
                String.format("smallgroups/getactivityroster?id=%s&reserveid=%s&pageindex=%s&pagesize=50", id, reserveId, pageIndex));

        if (response.getLastResponseCode() == 200)
            resultList = CoreMyGroupGroupRoster.GetCoreMyGroupGroupPagedResult(response.getLastResponse());

        return resultList;
    }

    public CorePagedResult<List<CoreMarkAttendDateSelect>> GetSGMarkAttendDates(int id, int daysBack) throws AppException {
        // Marking dates come back as a paged list of selectable dates, or null on a status other
        // than 200.
        CorePagedResult<List<CoreMarkAttendDateSelect>> resultList = null;

        //daysback = how many days back to enumerate dates from
        TrustingURLConnection response = super.doHttpGet(
                String.format("smallgroups/getsgmarkingDates?id=%s&daysback=%s", id, 30));

        if (response.getLastResponseCode() == 200)
            resultList = CoreMarkAttendDateSelect.GetCoreMarkAttendDateSelectPagedResult(response.getLastResponse());

        return resultList;
    }

    public CorePagedResult<List<CoreMarkAttendDateSelect>> GetClassMarkAttendDates(int id, int eventId, int daysBack) throws AppException {
        CorePagedResult<List<CoreMarkAttendDateSelect>> resultList = null;

        // eventid ties the date list to one class event.
        TrustingURLConnection response = super.doHttpGet(
                String.format("classes/getclassmarkingDates?id=%s&eventid=%s&daysback=%s", id, eventId, 30));

        if (response.getLastResponseCode() == 200)
            resultList = CoreMarkAttendDateSelect.GetCoreMarkAttendDateSelectPagedResult(response.getLastResponse());

        return resultList;
    }

    public CorePagedResult<List<CoreMyGroupSmallGroupRoster>> GetSGMarkAttendRoster(int id, String effectiveDate, int pageIndex) throws AppException
    {
        CorePagedResult<List<CoreMyGroupSmallGroupRoster>> resultList = null;

        // effectiveDate is inserted without URL encoding, so it must already be query-safe. Up to
        // 500 members come back per page.
        TrustingURLConnection response = super.doHttpGet(
                String.format("smallgroups/getSGroster?id=%s&effDate=%s&pageindex=%s&pagesize=500", id, effectiveDate, pageIndex));

        if (response.getLastResponseCode() == 200)
            resultList = CoreMyGroupSmallGroupRoster.GetCoreMyGroupSmallGroupRosterPagedResult(response.getLastResponse());


        return resultList;
    }

    public CorePagedResult<List<CoreMyGroupSmallGroupRoster>> GetSGMarkAttendWMarkingsRoster(int id, String date, int pageIndex) throws AppException
    {
        CorePagedResult<List<CoreMyGroupSmallGroupRoster>> resultList = null;

        // The same date string fills both effDate and markdate.
        TrustingURLConnection response = super.doHttpGet(
                String.format("smallgroups/getsgmarkedroster?id=%s&effDate=%s&markdate=%s&pageindex=%s&pagesize=500", id, date, date, pageIndex));

        if (response.getLastResponseCode() == 200)
            resultList = CoreMyGroupSmallGroupRoster.GetCoreMyGroupSmallGroupRosterPagedResult(response.getLastResponse());

        return resultList;
    }

    public CorePagedResult<List<CoreMyGroupGroupRoster>> GetClassMarkAttendRoster(int id, int eventId, String effectiveDate, int pageIndex) throws AppException
    {
        CorePagedResult<List<CoreMyGroupGroupRoster>> resultList = null;

        // No pagesize is sent here, unlike the small-group roster calls.
        TrustingURLConnection response = super.doHttpGet(
                String.format("classes/getclassroster?id=%s&eventid=%s&effdate=%s&pageindex=%s", id, eventId, effectiveDate, pageIndex));

        if (response.getLastResponseCode() == 200)
            resultList = CoreMyGroupGroupRoster.GetCoreMyGroupGroupPagedResult(response.getLastResponse());

        return resultList;
    }

    public CorePagedResult<List<CoreMyGroupMarkGroupRoster>> GetClassMarkAttendWMarkingsRoster(int id, int eventId, String date, int pageIndex) throws AppException {
        CorePagedResult<List<CoreMyGroupMarkGroupRoster>> resultList = null;

        TrustingURLConnection response = super.doHttpGet(
                String.format("classes/getclassmarkedroster?id=%s&eventid=%s&date=%s&pageindex=%s", id, eventId, date, pageIndex));

        // Rows parse as CoreMyGroupMarkGroupRoster, a different type from the one used for the
        // class roster without markings.
        if (response.getLastResponseCode() == 200)
            resultList = CoreMyGroupMarkGroupRoster.GetCoreMyGroupGroupPagedResult(response.getLastResponse());

        return resultList;
    }

    public CorePagedResult<List<CoreMarkAttendance>> MarkAttendanceGroups(int id, boolean duplicates) throws AppException {
        CorePagedResult<List<CoreMarkAttendance>> resultList = null;
        // This uses the same duplicates mapping as MyGroups. The query also adds formarkings=2,
        // and the result parses into CoreMarkAttendance.
        String duplicateField = "0"; //0=false

        if (!duplicates)
            duplicateField = "1";//1=true

        TrustingURLConnection response = super.doHttpGet(
                String.format("smallgroups?id=%s&pagesize=250&duplicates=%s&formarkings=%s", id, duplicateField, 2));

        if (response.getLastResponseCode() == 200)
            resultList = CoreMarkAttendance.GetCoreMarkedAttendancePagedResult(response.getLastResponse());

        return resultList;
    }

    public void postSGMarking(String messageToSend) throws AppException {
        // messageToSend is posted exactly as given, so the caller builds the whole body. A status
        // other than 200 or 204 is not turned into an exception here.
        TrustingURLConnection response = super.doHttpPostwType("smallgroups/postsgroupmarkings", messageToSend, 1);

        if (response.getLastResponseCode() == 200 || response.getLastResponseCode() == 204) {
            //some action?
        }
    }

    public void postClassMarking(String messageToSend) throws AppException {
        // Class markings go to the classes endpoint with the same post type 1 and the same status
        // handling.
        TrustingURLConnection response = super.doHttpPostwType("classes/postgroupmarkings", messageToSend, 1);

        if (response.getLastResponseCode() == 200 || response.getLastResponseCode() == 204) {
            //some action?
        }
    }

    public void postSGMarkingEmail(String messageToSend) throws AppException {
        // This posts the marking email payload and, like the marking posts, reports no status to
        // the caller.
        TrustingURLConnection response = super.doHttpPostwType("smallgroups/sendsgmarkingemailinfo", messageToSend, 1);

        if (response.getLastResponseCode() == 200 || response.getLastResponseCode() == 204) {
            //some action?
        }
    }
}
