package com.welroto.churchlife;

/**
 * Enumerations shared by the SOAP ticket client.
 */
public class WS_Enums {

	/**
	 * The SOAP version a client speaks; Ticket keeps one in soapVersion.
	 */
	public enum SoapProtocolVersion {
		Default,
		Soap11,
		Soap12
	}
}
