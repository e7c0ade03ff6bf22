/*
 * Fetches the site's organizations, and one organization's staff, a page at a time. Each method
 * builds a relative path with a pageindex query and sends it through ApiBase.doHttpGet. A 200
 * reply is parsed by the matching paged factory. Any other reply goes to
 * handleExceptionalResponse, which throws for codes outside 2xx.
 */
package com.welroto.churchlife.webservice;

import com.welroto.churchlife.exceptionhandling.AppException;

import java.util.List;

/**
 * The site's organizations and their staff.
 */
public class ApiOrganizations extends ApiBase {

    public ApiOrganizations(String baseUrl, String appId, int siteNumber, String username, String password)
    {super (baseUrl, appId, siteNumber, username, password);}

    //	List of the site's organizations, paged
    public CorePagedResult<List<CoreOrganization>> organizations(int pageIndex) throws AppException
    {
        CorePagedResult<List<CoreOrganization>> result = null;

        TrustingURLConnection response = this.doHttpGet( String.format("organizations?pageindex=%d", pageIndex ));

        // Only 200 is parsed; another 2xx code passes handleExceptionalResponse without a throw,
        // so the method returns null.
        if( response.getLastResponseCode() == 200 )
            result = CoreOrganization.GetCoreOrganizationPagedResult( response.getLastResponse() );
        else
            handleExceptionalResponse(response);

        return result;
    }

    //	Staff of one organization, paged
    public CorePagedResult<List<CoreOrganizationStaff>> organizationstaff(int orgId, int pageIndex) throws AppException
    {
        CorePagedResult<List<CoreOrganizationStaff>> result = null;

        // orgId goes into the path; for example, organization 7, page 2 gives
        // "organizations/7/staff?pageindex=2".
        TrustingURLConnection response = this.doHttpGet( String.format("organizations/%d/staff?pageindex=%d", orgId, pageIndex ));

        if( response.getLastResponseCode() == 200 )
            result = CoreOrganizationStaff.GetCoreOrganizationStaffPagedResult( response.getLastResponse() );
        else
            handleExceptionalResponse(response);

        return result;
    }
}
