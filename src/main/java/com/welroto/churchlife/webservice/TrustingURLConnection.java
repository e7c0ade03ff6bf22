/*
 * Wraps HttpURLConnection to send GET, DELETE and POST requests carrying a Basic Authorization
 * header and an ApplicationId header. It records the status code, status message and body text of
 * the latest request for callers to read afterwards. The constructor installs process-wide
 * defaults: a cookie manager, the HTTPS socket factory, a hostname verifier limited to listed
 * hosts, and an Authenticator with the same credentials. These defaults affect every
 * HttpURLConnection in the process, not only this instance. GET, DELETE and POSTwContentType each
 * open a connection, call getResponse to read the body (falling back to the error stream), store
 * the code and message, and disconnect in finally. Failures are rethrown as AppException with a
 * numeric code and the method name.
 */
package com.welroto.churchlife.webservice;

import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.welroto.churchlife.config;
import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.ConnectException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class TrustingURLConnection
{
    /**
     * Read timeout in milliseconds (10 seconds) applied by GET, DELETE and POSTwContentType; no
     * connect timeout is set here.
     */
    int CONNECTION_TIMEOUT = 10000;

    final TrustManager[] _trustAllCerts = new TrustManager[]{
            new X509TrustManager()
            {
                @Override
                public X509Certificate[] getAcceptedIssuers()
                {
                    return null;
                }

                @Override
                public void checkClientTrusted(
                        X509Certificate[] certs, String authType)
                {
                }

                @Override
                public void checkServerTrusted(
                        X509Certificate[] certs, String authType)
                {
                }
            }
    };

    /**
     * Captured once at class load, before any constructor replaces the default verifier, so it
     * holds the platform verifier; fetching the default inside the custom verifier below would
     * return that verifier itself and recurse.
     */
    private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * Initialized in the constructor with default key managers, trust managers and random source.
     */
    SSLContext _sslContext = null;
    private String _username = "";
    private String _password = "";
    /**
     * Stays 0 until a request records a status; getResponseFromError turns 0 into -1, and a status
     * read after a request overwrites it.
     */
    private int _lastResponseCode = 0;
    private String _lastResponseMessage = "";
    /**
     * Body text of the latest request with its lines joined and no line breaks; holds the error
     * body when the server answered with an error status.
     */
    private String _lastResponse = "";

    /**
     * Creates a new TrustingURLConnection instance.  If the Android OS reports that you are running
     * a version <= 19, then a TLSSocketFactory is used instead of the default SocketFactory.
     *
     * @param userName the username to use.
     * @param password the password to use
     * @throws AppException
     */
    public TrustingURLConnection(final String userName, final String password) throws AppException
    {
        try
        {
            // A null store gives CookieManager its default in-memory store; as the process default
            // it sends cookies set by the server on later requests from any connection.
            CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

            CookieHandler.setDefault(cookieManager);

            _sslContext = SSLContext.getInstance("TLS");
            // Passing null for all three arguments makes the context use the installed default key
            // managers, trust managers and SecureRandom.
            _sslContext.init(null, null, null);
            SSLSocketFactory factory = null;
            // Devices on API 19 or lower get TLSSocketFactory; newer ones use the factory of the
            // context created above.
            if (Build.VERSION.SDK_INT <= 19)
                factory = new TLSSocketFactory();
            else
                factory = _sslContext.getSocketFactory();

            this._username = userName;
            this._password = password;

            // Process-wide default, so every HttpsURLConnection opened afterwards uses this
            // factory, including ones created outside this class.
            HttpsURLConnection.setDefaultSSLSocketFactory(factory);
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier()
            {
                @Override
                public boolean verify(String hostname, SSLSession sslSession)
                {
                    // A host passes only if it equals one of the four names (case-insensitive) or
                    // contains "realm" anywhere, and the platform verifier also accepts the
                    // session for it. Example: "secure.service.example" with a matching
                    // certificate returns true; "other.example" fails the list, is logged and
                    // rejected even with a valid certificate.
                    if ((hostname.equalsIgnoreCase("secure.service.example") ||
                            hostname.equalsIgnoreCase("releasing.service.example") ||
                            hostname.equalsIgnoreCase("labs.company.example") ||
                            hostname.equalsIgnoreCase("service.test.company.example") ||
                            hostname.contains("realm")) &&
                            PLATFORM_HOSTNAME_VERIFIER.verify(hostname, sslSession))
                    {
                        return true;
                    }
                    Log.i("CL", "verify in TrustingULR failed > " + hostname);
                    return false;
                }
            });

            // Process-wide; answers authentication challenges with the constructor's credentials,
            // alongside the Authorization header that each request sets itself.
            Authenticator.setDefault(new Authenticator()
            {
                //
                // called when password authorization is needed
                //
                @Override
                protected PasswordAuthentication getPasswordAuthentication()
                {
                    getRequestingScheme();

                    // Uses the constructor arguments, not the fields; a null password throws
                    // NullPointerException here when a challenge arrives.
                    return new PasswordAuthentication(userName,password.toCharArray());
                }
            });


        }
        catch (NoSuchAlgorithmException ex)
        {
            // Both TLS setup failures become CRITICAL AppExceptions, so no instance exists without
            // the defaults above installed.
            throw AppException.AppExceptionFactory(ex, ExceptionInfo.TYPE.UNEXPECTED, ExceptionInfo.SEVERITY.CRITICAL, "118", "TrustingURLConnection.CTOR", ex.toString());
        }
        catch (KeyManagementException ex)
        {
            throw AppException.AppExceptionFactory(ex, ExceptionInfo.TYPE.UNEXPECTED, ExceptionInfo.SEVERITY.CRITICAL, "119", "TrustingURLConnection.CTOR", ex.toString());
        }
    }

    /**
     * Status code of the latest GET, DELETE or POST on this instance; getContent does not update
     * it.
     */
    public int getLastResponseCode()
    {
        return _lastResponseCode;
    }

    public String getLastResponseMessage()
    {
        return _lastResponseMessage;
    }

    /**
     * Body text stored by getResponse or getResponseFromError for the latest GET, DELETE or POST.
     */
    public String getLastResponse()
    {
        return _lastResponse;
    }


    /**
     * Gets a Input Stream from a URL.
     *
     * @param uri The URI to target
     * @return An InputStream instance loaded with the contents of the response.
     * @throws AppException
     */
    public InputStream getContent(String uri) throws AppException
    {
        // Unlike GET, no Accept header or read timeout is set, getResponse is not called, and the
        // last-response fields are left unchanged.
        try
        {
            URL url = new URL(uri);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("ApplicationId", config.APPLICATION_ID_VALUE);
            connection.setRequestProperty("Authorization", getAuthentication(this._username, this._password));
            // The connection is not disconnected here, so the returned stream stays open and the
            // caller is responsible for closing it.
            return (InputStream) connection.getContent();
        }
        catch (MalformedURLException ex)
        {
            throw AppException.AppExceptionFactory(ex, ExceptionInfo.TYPE.UNEXPECTED, ExceptionInfo.SEVERITY.CRITICAL, "100", "TrustingURLConnection.getContent", ex.toString());
        }
        catch (IOException ex)
        {
            throw AppException.AppExceptionFactory(ex, ExceptionInfo.TYPE.UNEXPECTED, ExceptionInfo.SEVERITY.CRITICAL, "102", "TrustingURLConnection.getContent", ex.toString());
        }
    }

    /**
     * Performs an HTTP GET to the provided URL.
     *
     * @param uri the URI to hit with the GET
     * @throws AppException
     */
    public void GET(String uri) throws AppException
    {
        // Declared outside the try so the finally block can disconnect it.
        HttpURLConnection connection = null;

        try
        {
            URL url = new URL(uri);
            Log.d("CL", "GET: -> " + uri);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("ApplicationId", config.APPLICATION_ID_VALUE);
            connection.setRequestProperty("Authorization", getAuthentication(this._username, this._password));
            connection.setReadTimeout(this.CONNECTION_TIMEOUT);

            // getResponse must run first: it sends the request and reads the body or error body;
            // getResponseCode afterwards returns the status already received instead of starting a
            // new request.
            getResponse(connection);
            _lastResponseCode = connection.getResponseCode();
            _lastResponseMessage = connection.getResponseMessage();
        }
        catch (SocketTimeoutException ex)
        {
            // Timeouts map to the CONNECTIONTIMEOUT type; other failures below map to UNEXPECTED
            // with codes 104 to 106.
            throw AppException.AppExceptionFactory(ExceptionInfo.TYPE.CONNECTIONTIMEOUT, ExceptionInfo.SEVERITY.CRITICAL, "103", "TrustingURLConnection.GET", ex.toString());
        }
        catch (FileNotFoundException ex)
        {
            throw AppException.AppExceptionFactory(ex, ExceptionInfo.TYPE.UNEXPECTED, ExceptionInfo.SEVERITY.CRITICAL, "104", "TrustingURLConnection.GET", ex.toString());
        }
        catch (IOException ex)
        {
            throw AppException.AppExceptionFactory(ex, ExceptionInfo.TYPE.UNEXPECTED, ExceptionInfo.SEVERITY.CRITICAL, "105", "TrustingURLConnection.GET", ex.toString());
        }
        catch (Exception ex)
        {
            throw AppException.AppExceptionFactory(ex, ExceptionInfo.TYPE.UNEXPECTED, ExceptionInfo.SEVERITY.CRITICAL, "106", "TrustingURLConnection.GET", ex.toString());
        }
        finally
        {
            // Runs on success and failure, so the socket is released even when an exception is
            // thrown.
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Performs an HTTP DELETE to the provided URL.
     *
     * @param uri the URI to hit with the DELETE.
     * @throws AppException
     */
    public void DELETE(String uri) throws AppException
    {
        // Same flow as GET with the DELETE verb, but without the final catch for any other
        // Exception.
        HttpURLConnection connection = null;

        try
        {
            URL url = new URL(uri);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("DELETE");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("ApplicationId", config.APPLICATION_ID_VALUE);
            connection.setRequestProperty("Authorization", getAuthentication(this._username, this._password));
            connection.setReadTimeout(this.CONNECTION_TIMEOUT);

            getResponse(connection);
            _lastResponseCode = connection.getResponseCode();
            _lastResponseMessage = connection.getResponseMessage();
        }
        catch (SocketTimeoutException ex)
        {
            throw AppException.AppExceptionFactory(ExceptionInfo.TYPE.CONNECTIONTIMEOUT, ExceptionInfo.SEVERITY.CRITICAL, "106", "TrustingURLConnection.GET", ex.toString());
        }
        catch (FileNotFoundException ex)
        {
            throw AppException.AppExceptionFactory(ex, ExceptionInfo.TYPE.UNEXPECTED, ExceptionInfo.SEVERITY.CRITICAL, "107", "TrustingURLConnection.GET", ex.toString());
        }
        catch (IOException ex)
        {
            throw AppException.AppExceptionFactory(ex, ExceptionInfo.TYPE.UNEXPECTED, ExceptionInfo.SEVERITY.CRITICAL, "108", "TrustingURLConnection.GET", ex.toString());
        }
        finally
        {
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Posts form-urlencoded data to the provided URL.
     *
     * @param uri         the URI to POST to
     * @param contentData the data to send in the POST body
     * @throws AppException
     */
    public void POST(final String uri, final String contentData) throws AppException
    {
        // The body is sent as-is, so the caller must already have form-encoded it.
        POSTwContentType(uri, contentData, "application/x-www-form-urlencoded");
    }

    /**
     * Posts JSON to the URL provided.
     *
     * @param uri         the URI to POST to
     * @param contentData the JSON to send
     * @throws AppException
     */
    public void POSTwJSON(String uri, String contentData) throws AppException
    {
        POSTwContentType(uri, contentData, "application/json");
    }

    /**
     * POSTs to uri provided with the content information provided.
     *
     * @param uri         the URL to which the data will be posted
     * @param contentData the content to post to the uri
     * @param contentType the content type of the data provided.
     * @throws AppException
     */
    public void POSTwContentType(final String uri, final String contentData, final String contentType) throws AppException
    {
        // Declared outside the try so the finally block can disconnect it.
        HttpURLConnection connection = null;

        try
        {
            URL url = new URL(uri);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", contentType);
            connection.setRequestProperty("ApplicationId", config.APPLICATION_ID_VALUE);
            connection.setRequestProperty("Authorization", getAuthentication(this._username, this._password));
            Log.d("CL", "POST: -> " + uri);
            // The body may hold a password or personal details, so only its length is logged.
            Log.d("CL", "PostData: => " + (contentData == null ? 0 : contentData.length()) + " characters");

            connection.setReadTimeout(this.CONNECTION_TIMEOUT);
            // Enables the request body; the body is written before getResponse reads the reply.
            // contentData must be non-null, since getBytes is called on it.
            connection.setDoOutput(true);
            connection.setUseCaches(false);

            // write out our content data
            DataOutputStream outStream = new DataOutputStream(connection.getOutputStream());
            // UTF-8, so characters above U+00FF are sent as written.
            outStream.write(contentData.getBytes("UTF-8"));
            // The stream is flushed and closed before getResponse, so the whole body has been
            // handed to the connection before the reply is read.
            outStream.flush();
            outStream.close();

            getResponse(connection);
            _lastResponseCode = connection.getResponseCode();
            _lastResponseMessage = connection.getResponseMessage();
        }
        catch (SocketTimeoutException ex)
        {
            throw AppException.AppExceptionFactory(ExceptionInfo.TYPE.CONNECTIONTIMEOUT, ExceptionInfo.SEVERITY.CRITICAL, "109", "TrustingURLConnection.POST", ex.toString());
        }
        catch (FileNotFoundException ex)
        {
            throw AppException.AppExceptionFactory(ex, ExceptionInfo.TYPE.UNEXPECTED, ExceptionInfo.SEVERITY.CRITICAL, "110", "TrustingURLConnection.POST", ex.toString());
        }
        catch (IOException ex)
        {
            throw AppException.AppExceptionFactory(ex, ExceptionInfo.TYPE.UNEXPECTED, ExceptionInfo.SEVERITY.CRITICAL, "111", "TrustingURLConnection.POST", ex.toString());
        }
        catch (Exception ex)
        {
            throw AppException.AppExceptionFactory(ex, ExceptionInfo.TYPE.UNEXPECTED, ExceptionInfo.SEVERITY.CRITICAL, "112", "TrustingURLConnection.POST", ((AppException) ex).extractErrorDescription());
        }
        finally
        {
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * build the Authorization header value.
     *
     * @param username username used for authentication
     * @param password password used for authentication
     * @return encoded Authorization String
     */
    private String getAuthentication(final String username, final String password)
    {
        // Built for each request from the stored credentials; getBytes() uses the platform default
        // charset, which is UTF-8 on Android.
        String authorization = username + ":" + password;
        // Example: "user" and "pass" become "user:pass", giving "Basic dXNlcjpwYXNz". Basic
        // authentication uses the standard alphabet, and NO_WRAP prevents line breaks inside the header.
        return "Basic " + Base64.encodeToString(authorization.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Helper method that converts an InputStream into a String.
     *
     * @param stream The InputStream to convert.
     * @return a string representation of the stream passed in.
     */
    @SuppressWarnings("CharsetObjectCanBeUsed")
    private String StreamToString(InputStream stream) throws AppException
    {
        // A null stream, as getErrorStream gives when there is no error body, yields an empty
        // string.
        StringBuilder builder = new StringBuilder();
        String line;
        if (stream != null)
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            try
            {
                // readLine drops line terminators and none are appended, so "a\nb" becomes "ab";
                // the reader uses the default charset and is not closed here.
                while ((line = reader.readLine()) != null)
                {
                    builder.append(line);
                }
            }
            catch (IOException ex)
            {
                throw AppException.AppExceptionFactory(ex, ExceptionInfo.TYPE.UNEXPECTED, ExceptionInfo.SEVERITY.CRITICAL, "113", "TrustingURLConnection.StreamToString", ex.toString());
            }
        }
        return builder.toString();
    }

    private void getResponse(HttpURLConnection conn) throws AppException
    {
        try
        {
            // For an error status such as 404 or 500, HttpURLConnection throws an IOException here
            // (FileNotFoundException for 404), which reaches the IOException branch below.
            _lastResponse = StreamToString((InputStream) conn.getContent());
        }
        catch (SocketTimeoutException ex)
        {
            throw AppException.AppExceptionFactory(ExceptionInfo.TYPE.CONNECTIONTIMEOUT, ExceptionInfo.SEVERITY.CRITICAL, "114", "TrustingURLConnection.getResponse", ex.toString());
        }
        catch (UnknownHostException ex)
        {
            // An unresolvable host maps to APPLICATION with the exception message rather than its
            // full text.
            throw AppException.AppExceptionFactory(ExceptionInfo.TYPE.APPLICATION, ExceptionInfo.SEVERITY.CRITICAL, "115", "TrustingURLConnection.getResponse", ex.getMessage());
        }
        catch (ConnectException ex)
        {
            // A refused connection maps to NOCONNECTION.
            throw AppException.AppExceptionFactory(ExceptionInfo.TYPE.NOCONNECTION, ExceptionInfo.SEVERITY.CRITICAL, "116", "TrustingURLConnection.getResponse", ex.getMessage());
        }
        catch (IOException ex)
        {
            // The server's error body is stored in _lastResponse before deciding whether to
            // rethrow.
            getResponseFromError(conn);

            // If any status such as 404 or 500 can be read, this method returns without throwing,
            // so the caller sees such errors only through getLastResponseCode and getLastResponse.
            int responseCode = -1;
            try
            {
                // If no status can be read, responseCode stays -1.
                responseCode = conn.getResponseCode();
            }
            catch (Exception ex1)
            {
            }

            // no HTTP status available, so the failure was not a server error response
            if (responseCode == -1)
            {
                throw AppException.AppExceptionFactory(ex, ExceptionInfo.TYPE.UNEXPECTED, ExceptionInfo.SEVERITY.CRITICAL, "117", "TrustingURLConnection.getResponse", ex.toString());
            }
        }
    }

    private void getResponseFromError(HttpURLConnection conn) throws AppException
    {
        if (conn != null)
        {
            try
            {
                // Marks -1 only when no request has recorded a code yet; the caller overwrites it
                // with the real status when one is read, and after a first-request failure it
                // stays -1.
                if (_lastResponseCode == 0)
                    _lastResponseCode = -1;
                _lastResponse = StreamToString(conn.getErrorStream());
            }
            catch (AppException ex)
            {
                // A failed error-body read stores the error description instead, so _lastResponse
                // does not keep the previous request's body.
                _lastResponse = ex.extractErrorDescription();
            }
        }
    }
}
