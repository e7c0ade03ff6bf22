package com.welroto.churchlife;

/**
 * The app's fixed settings. The service addresses can be pointed elsewhere (such as a service on
 * this machine) with the system properties churchlife.service.url and churchlife.ticket.url.
 */
public class config {

    public static final String APPLICATION_ID_VALUE = "ChurchLifeAndroid";

    public static final String APPLICATION_SOURCE_VALUE = "Church Life Android";

    public static final String CORE_SERVICE_URL_VALUE = System.getProperty("churchlife.service.url", "https://secure.service.example");

    public static final String TICKET_SERVICE_URL_VALUE = System.getProperty("churchlife.ticket.url", "https://service.example/slxws/Ticket.asmx");

    public static final String FAQ_URL_VALUE = "https://secure.service.example/faq";
}
