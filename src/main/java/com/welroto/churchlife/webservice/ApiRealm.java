package com.welroto.churchlife.webservice;

/**
 * Passes all connection settings unchanged to ApiBase and adds no behavior.
 */
public class ApiRealm extends ApiBase {

    public ApiRealm(String realm, String site, int port, String login, String password) {
        super(realm, site, port, login, password);
    }
}
