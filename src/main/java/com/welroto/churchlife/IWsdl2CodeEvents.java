/*
 * Callbacks for a request's start and end, its result with the method name, or an exception.
 */
package com.welroto.churchlife;

public interface IWsdl2CodeEvents {
    void Wsdl2CodeEndedRequest();
    void Wsdl2CodeStartedRequest();
    void Wsdl2CodeFinished(String methodName, Object data);
    void Wsdl2CodeFinishedWithException(Exception ex);
}
