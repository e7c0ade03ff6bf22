/*
 * Shared plumbing for the web service clients. A subclass passes a relative path to doHttpGet,
 * doHttpDelete, doHttpPost or doHttpPostwType. Each of these opens a connection built with the
 * stored username and password, resolves the path with buildUrl, and sends the request. The caller
 * then checks the returned connection's response code and passes replies it does not accept to
 * handleExceptionalResponse. Once turnOnCheckForMissingNetwork has been called, every
 * openConnection first asks the ConnectivityManager for a connected network.
 */
package com.welroto.churchlife.webservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo;

/**
 * Base of the web service clients: builds each request's address from the service URL, the site
 * number (left out when it is 0) and the path, and sends it signed in as the user.
 */
public class ApiBase {

    /**
     * The service root, with or without a trailing slash; buildUrl handles both.
     */
    protected String _baseUrl;
    protected String _appId;
    protected int _siteNumber;
    protected String _username;
    protected String _password;

    /**
     * Null until turnOnCheckForMissingNetwork is called; while it is null, no connectivity check
     * is made.
     */
    private Context _networkCheckContext;

    public ApiBase(String url, String appId, int siteNumber, String username, String password) {
        _baseUrl = url;
        _appId = appId;
        _siteNumber = siteNumber;
        _username = username;
        _password = password;
    }

    /**
     * Makes each later request first check that a network is there, failing with NOCONNECTION
     * when it is not.
     */
    public void turnOnCheckForMissingNetwork(Context context) {
        _networkCheckContext = context;
    }

    protected String buildUrl(String path) {
        // One slash is trimmed from each side so that the join below puts exactly one slash
        // between the parts. For example, base "svc/" and path "/people" with site 12 give
        // "svc/12/people", and with site 0 they give "svc/people".
        String base = _baseUrl.endsWith("/") ? _baseUrl.substring(0, _baseUrl.length() - 1) : _baseUrl;
        String relative = path.startsWith("/") ? path.substring(1) : path;
        if (_siteNumber != 0) {
            return String.format("%s/%d/%s", base, _siteNumber, relative);
        }
        return String.format("%s/%s", base, relative);
    }

    private TrustingURLConnection openConnection() throws AppException {
        if (_networkCheckContext != null) {
            ConnectivityManager cm = (ConnectivityManager) _networkCheckContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing ConnectivityManager is treated like no network, so the check fails with
            // NOCONNECTION rather than a NullPointerException.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                throw AppException.AppExceptionFactory(ExceptionInfo.TYPE.NOCONNECTION, ExceptionInfo.SEVERITY.CRITICAL, "120", "ApiBase.openConnection", "No network connection is available.");
            }
        }
        // Each request gets a fresh connection built with the stored credentials.
        return new TrustingURLConnection(_username, _password);
    }

    protected TrustingURLConnection doHttpGet(String path) throws AppException {
        TrustingURLConnection conn = openConnection();
        conn.GET(buildUrl(path));
        // The connection is returned after the request so the caller can read its response code
        // and body.
        return conn;
    }

    protected TrustingURLConnection doHttpDelete(String path) throws AppException {
        TrustingURLConnection conn = openConnection();
        conn.DELETE(buildUrl(path));
        return conn;
    }

    protected TrustingURLConnection doHttpPost(String path, String body) throws AppException {
        TrustingURLConnection conn = openConnection();
        conn.POSTwJSON(buildUrl(path), body);
        return conn;
    }

    /**
     * Type 1 posts the body as JSON; any other type posts it form-encoded.
     */
    protected TrustingURLConnection doHttpPostwType(String path, String body, int type) throws AppException {
        TrustingURLConnection conn = openConnection();
        if (type == 1) {
            conn.POSTwJSON(buildUrl(path), body);
        } else {
            conn.POST(buildUrl(path), body);
        }
        return conn;
    }

    /**
     * Turns a reply that is not a success into an AppException; a 2xx reply returns.
     */
    protected void handleExceptionalResponse(TrustingURLConnection conn) throws AppException {
        int code = conn.getLastResponseCode();
        // Any 2xx code returns here, not just 200.
        if (code >= 200 && code < 300) {
            return;
        }
        String description;
        switch (code) {
            case 401:
                description = "The user name or password is not valid.";
                break;
            case 403:
                description = "You do not have permission for this.";
                break;
            case 404:
                description = "What was asked for was not found.";
                break;
            default:
                // Other codes keep the number and the status message, e.g. "The service could not
                // complete the request. 500 Internal Server Error".
                description = String.format("The service could not complete the request. %s %s", code, conn.getLastResponseMessage());
        }
        // The HTTP code becomes the exception's code string, and the raw reply body is attached as
        // the "response" parameter.
        AppException ex = AppException.AppExceptionFactory(ExceptionInfo.TYPE.APPLICATION, ExceptionInfo.SEVERITY.MODERATE, Integer.toString(code), "ApiBase.handleExceptionalResponse", description);
        ex.getExceptionInfo().getParameters().put("response", conn.getLastResponse());
        throw ex;
    }
}
