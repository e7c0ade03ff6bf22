/*
 * Reads and adds comments on individuals through ApiBase's HTTP helpers. The three reads build a
 * path from their int arguments and parse a 200 reply with a static parser on the matching result
 * class. They pass any other status to handleExceptionalResponse and return null if that call
 * comes back. commentAdd posts a change request and throws a CRITICAL AppException on any non-200
 * status.
 */
package com.welroto.churchlife.webservice;

import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo;

import java.util.List;

public class ApiComments extends ApiBase {

    //region Member Functions

    public CorePagedResult<List<CoreCommentSummary>> commentsummary(String username, String password, String siteNumber, int indvid, int pageindex) throws AppException {

        CorePagedResult<List<CoreCommentSummary>> ret = null;

        // The path carries indvid and the page index; for indvid 42 and pageindex 0 it becomes
        // /individuals/42/comments?pageIndex=0.
        TrustingURLConnection conn = super.doHttpGet(String.format("/individuals/%s/comments?pageIndex=%d", indvid, pageindex));

        if (conn.getLastResponseCode() == 200) {
            ret = CoreCommentSummary.GetCoreCommentSummaryPagedResult(conn.getLastResponse());
        } else {
            handleExceptionalResponse(conn);
        }

        return ret;

    }

    public CorePagedResult<List<CoreComment>> comments(String username, String password, String siteNumber, int indvid, int commentTypeID, int pageindex) throws AppException {

        CorePagedResult<List<CoreComment>> ret = null;
        // The comment type narrows the list to one type. For example, indvid 42, type 3 and page 1
        // give /individuals/42/comments/3?pageIndex=1.
        TrustingURLConnection conn = super.doHttpGet(String.format("/individuals/%s/comments/%s?pageIndex=%d", indvid, commentTypeID, pageindex));

        if (conn.getLastResponseCode() == 200) {
            ret = CoreComment.GetCoreCommentPagedResult(conn.getLastResponse());
        } else {
            handleExceptionalResponse(conn);
        }

        return ret;

    }

    public List<CoreCommentType> commenttypes(String username, String password, String siteNumber) throws AppException {

        List<CoreCommentType> ret = null;

        TrustingURLConnection conn = super.doHttpGet("/types/comments");

        if (conn.getLastResponseCode() == 200) {
            ret = CoreCommentType.GetCoreCommentTypeList(conn.getLastResponse());
        } else {
            handleExceptionalResponse(conn);
        }

        return ret;

    }

    public void commentAdd(String username, String password, String siteNumber, CoreCommentChangeRequest cc) throws AppException {

        // Both the path and the body come from the change request, so its IndvID and CommentTypeId
        // must be set before the call.
        TrustingURLConnection conn = super.doHttpPost(String.format("/individuals/%s/comments/%s", cc.IndvID, cc.CommentTypeId), cc.toJsonString());

        //Create an application exception here if the comment was not saved.
        if (conn.getLastResponseCode() != 200)
            throw AppException.AppExceptionFactory(ExceptionInfo.TYPE.APPLICATION, ExceptionInfo.SEVERITY.CRITICAL, "100", "Api.commentAdd", "This comment change request could not be saved.  Please try again.");

    }

    //endregion Member Functions

    //region Constructor(s)

    public ApiComments(String url, String appId, int siteNumber, String username, String password) {
        super(url, appId, siteNumber, username, password);
    }

    //endregion Constructor(s)

}
