/*
 * Hands the base URL, app id, site number and credentials unchanged to ApiBase.
 */
package com.welroto.churchlife.webservice;

public class ApiRealm extends ApiBase {

    public ApiRealm(String baseUrl, String appId, int siteNumber, String username, String password) {
        super(baseUrl, appId, siteNumber, username, password);
    }
}
