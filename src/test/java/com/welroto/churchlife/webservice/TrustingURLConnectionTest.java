package com.welroto.churchlife.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Issue 22: a service that takes the request and never answers is reported as a timeout, which
 * the user is told as "unable to reach the service".
 */
@RunWith(RobolectricTestRunner.class)
public class TrustingURLConnectionTest {

    @Test
    public void aReplyThatNeverComesIsReportedAsATimeout() throws Exception {
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            TrustingURLConnection conn = new TrustingURLConnection("staff@church.example", "Password1");
            conn.CONNECTION_TIMEOUT = 300;
            try {
                conn.GET("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + silent.getLocalPort() + "/api/users");
                fail();
            } catch (AppException ex) {
                assertEquals(ExceptionInfo.TYPE.CONNECTIONTIMEOUT, ex.getExceptionInfo().type);
            }
        }
    }
}
