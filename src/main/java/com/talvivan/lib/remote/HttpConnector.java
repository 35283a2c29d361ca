package com.talvivan.lib.remote;

import android.os.Build;
import android.util.Log;
import android.util.Pair;

import com.talvivan.lib.remote.ssl.TlsSocketFactory;
import com.talvivan.lib.util.exception.PlatformException;
import com.talvivan.lib.util.exception.ErrorCode;

import org.apache.commons.codec.binary.Base64;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/**
 * Each call opens its own connection, sends optional Basic credentials and returns the body as a
 * string. Any non-200 status or I/O failure is thrown as PlatformException.
 */
public class HttpConnector {

    /**
     * Default User-Agent string identifying TalviVan lib.
     * 
     * @return Default User-Agent string.
     */
    private String buildUserAgent() {
    	// Result has the form "Android <release>/<library name>/4.1.6/353".
    	String version = Build.VERSION.RELEASE;
    	String libVersion = "4.1.6";
    	int revision = 353;
        return "Android " + version + "/" + "TalvivanAndroidLib" + "/" + libVersion + "/" + revision;
    }

    /**
     * Build a query string of the specified array of key-value pairs.
     * 
     * @param args
     *            Array of key-value pairs to send.
     * @return URL encoded query.
     * @throws UnsupportedEncodingException
     *             If UTF-8 encoding is not supported.
     */
    private String buildQuery(List<Pair> args) throws UnsupportedEncodingException {
        // Pairs are joined with '&' in list order, and keys and values are URL-encoded as UTF-8.
        // An empty list yields "".
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Pair pair : args) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            // A pair with a null key or value writes nothing, but its '&' is still added, so
            // [(a,1),(b,null),(c,2)] gives "a=1&&c=2".
            if (pair.first != null && pair.second != null) {
                result.append(URLEncoder.encode(pair.first.toString(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(pair.second.toString(), "UTF-8"));
            }
        }
        return result.toString();
    }

    /**
     * Whether both URLs point to the same scheme, host and port.
     */
    private static boolean isSameOrigin(String from, String to) {
        try {
            URL a = new URL(from);
            URL b = new URL(to);
            int portA = a.getPort() == -1 ? a.getDefaultPort() : a.getPort();
            int portB = b.getPort() == -1 ? b.getDefaultPort() : b.getPort();
            return a.getProtocol().equalsIgnoreCase(b.getProtocol())
                    && a.getHost().equalsIgnoreCase(b.getHost())
                    && portA == portB;
        } catch (MalformedURLException e) {
            // A URL that cannot be parsed counts as a different origin, so the redirect drops the
            // credentials.
            return false;
        }
    }

    /**
     * Open HTTP POST connection to the specified URL. If user and password are provided use them for
     * basic authentication. Provided key-value are URL encoded in the request.
     * 
     * @param requestURL
     *            Destination URL to send the post.
     * @param user
     *            User identifier for basic authentication (optional).
     * @param password
     *            Password string for basic authentication (optional).
     * @param args
     *            Array of key-value pair sent as parameters of the request.
     * @return Server returned data.
     * @throws PlatformException
     *             If server response fails for any reason (code different from 200, security requirements fail, etc...).
     * @see #openConnection(String)
     */
    public String post(String requestURL, String user, String password, List<Pair> args) throws PlatformException {
        HttpURLConnection conn = null;
        String res = "";
        try {
            conn = openConnection(requestURL);
            // HttpURLConnection follows same-protocol redirects itself. The 3xx branch below
            // handles the ones it leaves, such as http to https.
            conn.setInstanceFollowRedirects(true);
            // Timeouts are in milliseconds: 15 s to connect and 10 s between reads. Either one
            // surfaces as ERROR_REQUEST_TIMEOUT.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            // Chunk length 0 means the default chunk size, so the body length need not be known
            // before writing.
            conn.setChunkedStreamingMode(0);
            conn.setDoInput(true);
            conn.setDoOutput(true);

            conn.setRequestProperty("User-agent", buildUserAgent());

            // Credentials are sent only when both user and password are non-null. "a:b" becomes
            // "Basic YTpi".
            if (user != null && password != null) {
                // set header content
                String auth = user + ":" + password;
                String header = "Basic " + new String(Base64.encodeBase64(auth.getBytes()));
                conn.setRequestProperty("Authorization", header);
            }

            // send parameters
            OutputStream os = conn.getOutputStream();
            // The body must be fully written and closed before getResponseCode, which completes
            // the request and waits for the status line.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(buildQuery(args));

            writer.flush();
            writer.close();
            os.close();

            int responseCode = conn.getResponseCode();
            
            // Permitir redirecciones
            if ( responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
            	// The same args are posted again to the Location target. Credentials go along only
            	// when scheme, host and port match, so another host never receives them.
            	String redirectURL = conn.getHeaderField("Location");
            	
            	conn.disconnect();
                boolean sameOrigin = isSameOrigin(requestURL, redirectURL);
                // This call dispatches to any subclass override, so each hop gets the subclass's
                // response checks.
                return post(redirectURL, sameOrigin ? user : null, sameOrigin ? password : null, args);
            } 
            
            // Lines are joined with "\n". Line terminators are stripped and no trailing newline is
            // kept, so "a\r\nb\n" yields "a\nb".
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // The body is decoded with the platform default charset.
                InputStreamReader in = new InputStreamReader(conn.getInputStream());
                BufferedReader in2 = new BufferedReader(in);

                String line;
                while ((line = in2.readLine()) != null) res += (res.isEmpty() ? "" : "\n") + line;
                in2.close();
                in.close();
            } else {
                // Every status other than 200 and the handled redirects throws with the status as
                // the error code, including other 2xx codes.
                conn.disconnect();
                throw new PlatformException(responseCode, "Error " + responseCode + " with remote connection");
            }

            return res;
        } catch  (SocketTimeoutException ste) {
            Log.e(getClass().getSimpleName(), ste.getLocalizedMessage(), ste);
            throw new PlatformException(ErrorCode.ERROR_REQUEST_TIMEOUT.getCode(), ste.toString());
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), e.getLocalizedMessage(), e);
            throw new PlatformException(e);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Open an HTTP connection to the specified URL.
     * 
     * @param url
     *            String representing the resource to get.
     * @return The HttpURLConnection between the current device and the specified url.
     * @throws KeyManagementException
     * @throws NoSuchAlgorithmException
     * @throws IOException
     */
    public HttpURLConnection openConnection(String url) throws KeyManagementException, NoSuchAlgorithmException, IOException {
        // An https URL yields an HttpsURLConnection. Any non-HTTP scheme fails the cast below with
        // ClassCastException.
        URL obj = new URL(url);

        URLConnection connection = obj.openConnection();

        HttpURLConnection conn;
        if(connection instanceof HttpsURLConnection) {
            conn = (HttpsURLConnection) connection;
            // The TLS-enabling factory is installed only on API levels 16 to 20. Elsewhere the
            // platform default factory is left in place.
            if (TlsSocketFactory.needsTlsEnforcement())
                ((HttpsURLConnection) conn).setSSLSocketFactory(new TlsSocketFactory());
        }
        else {
            conn = (HttpURLConnection) connection;
        }
        return conn;
    }

    /**
     * Open HTTP GET connection to the specified URL. If user and password are provided use them for
     * basic authentication. Provided key-value are URL encoded and appended to the request URL.
     * 
     * @param requestURL
     *            Destination URL to query.
     * @param user
     *            User identifier for basic authentication (optional).
     * @param password
     *            Password string for basic authentication (optional).
     * @param args
     *            Array of key-value pair sent as parameters of the request.
     * @return Server returned data.
     * @throws PlatformException
     *             If server response fails for any reason (code different from 200, security requirements fail, etc...).
     * @see #openConnection(String)
     */
    public String get(String requestURL, String user, String password, List<Pair> args) throws PlatformException {
        HttpURLConnection conn = null;
        String res = "";
        try {
            // "?" is always appended, so empty args give a URL ending in "?".
            String url = requestURL + "?" + buildQuery(args);
            conn = openConnection(url);
            conn.setInstanceFollowRedirects(true);

            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);

            conn.setRequestProperty("User-agent", buildUserAgent());

            if (user != null && password != null) {
                // set header content
                String auth = user + ":" + password;
                String header = "Basic " + new String(Base64.encodeBase64(auth.getBytes()));
                conn.setRequestProperty("Authorization", header);
            }

            int responseCode = conn.getResponseCode();
                        
            // Permitir redirecciones
            if ( responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
            	String redirectURL = conn.getHeaderField("Location");
            	
            	conn.disconnect();
                boolean sameOrigin = isSameOrigin(requestURL, redirectURL);
                // The args are appended again to the Location URL, even if it already carries a
                // query.
                return get(redirectURL, sameOrigin ? user : null, sameOrigin ? password : null, args);
            } 
            
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStreamReader in = new InputStreamReader((conn.getInputStream()));
                BufferedReader in2 = new BufferedReader(in);

                String line;
                while ((line = in2.readLine()) != null) res += (res.isEmpty() ? "" : "\n") + line;
            } else {
                conn.disconnect();
                throw new PlatformException(responseCode, "Error " + responseCode + " with remote connection");
            }
            return res;
        } catch  (SocketTimeoutException ste) {
            Log.e(getClass().getSimpleName(), ste.getLocalizedMessage(), ste);
            throw new PlatformException(ErrorCode.ERROR_REQUEST_TIMEOUT.getCode(), ste.toString());
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), e.getLocalizedMessage(), e);
            throw new PlatformException(e);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
