/*
 * Sends form-encoded HTTP requests with HttpURLConnection and returns the status and body text.
 * send builds a connection through buildConnection. For GET, PUT and DELETE the non-null params go
 * into the URL; for other methods they are written as the body. performRequest then records the
 * status and reads both the normal and error streams. request returns the body for a status under
 * 400, otherwise the error body, or throws an IOException with the status message when there is
 * none.
 */
package com.brirebex.salienteye.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public final class HttpUtil {
  /**
   * Lines are joined with carriage returns and the trailing one is cut, so "a\nb\n" yields "a\rb".
   * An empty stream yields "" and a null stream yields null.
   */
  public static String readStream(InputStream inputStream) throws IOException {
    if (inputStream == null) {
      return null;
    }
    final BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
    final StringBuffer result = new StringBuffer();
    String line;
    while ((line = rd.readLine()) != null) {
      result.append(line);
      result.append('\r');
    }
    rd.close();
    inputStream.close();
    return result.substring(0, Math.max(0, result.length() - 1));
  }

  public static String request(final String httpurl, final String method, final Map<String, String> params) throws IOException {
    final HttpResponse response = send(httpurl, method, params);

    if (response.isSuccess()) {
      return response.body;
    } else if (response.errorBody == null) {
      throw new IOException(response.statusMessage);
    } else {
      return response.errorBody;
    }
  }

  private static void performRequest(HttpResult httpResult, String httpurl, String method, Map<String, String> params) throws IOException {
    // Captured before the request so the flag is flipped relative to its value when this request
    // began.
    final boolean wasCacheActive = CachedKeyBuilder.cacheActive;
    HttpURLConnection conn = null;
    try {

      // If buildConnection throws, conn stays null, which the catch treats as no usable response.
      conn = buildConnection(httpurl, method, params);

      httpResult.statusCode = conn.getResponseCode();
      httpResult.statusMessage = conn.getResponseMessage();
      httpResult.readFrom(conn);

    } catch (final IOException e) {
      // no usable response: switch the key prefix used by CachedKeyBuilder and fail
      if (conn == null || httpResult.statusCode == -1 ||
        httpResult.statusCode == HttpURLConnection.HTTP_NOT_FOUND ||
        httpResult.statusCode == HttpURLConnection.HTTP_UNAVAILABLE ||
        httpResult.statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
        CachedKeyBuilder.cacheTime = System.currentTimeMillis();
        // Flips the shared flag and stamps the time. An IOException with any other status is
        // swallowed, and the partly filled result is returned.
        CachedKeyBuilder.cacheActive = !wasCacheActive;
        e.printStackTrace();
        throw e;
      }
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }
  }

  public static HttpResponse send(String httpurl, String method, Map<String, String> urlValues) throws IOException {
    final HttpResponse httpResult = new HttpResponse();
    HttpUtil.performRequest(httpResult, httpurl, method, urlValues);
    return httpResult;
  }

  public abstract static class HttpResult {
    /**
     * -1 means no status was read. isSuccess counts it as success because it is below 400.
     */
    public int statusCode = -1;
    public String statusMessage = null;

    public final boolean isSuccess() {
      return statusCode < 400;
    }

    abstract void readFrom(HttpURLConnection conn);
  }

  public final static class HttpResponse extends HttpResult {
    public String body = null;
    public String errorBody = null;

    @Override
    final void readFrom(HttpURLConnection conn) {
      try {
        // For an error status getInputStream throws and body stays null. When there is no error
        // data, getErrorStream gives null, which readStream passes through.
        body = readStream(conn.getInputStream());
      } catch (IOException ignored) {
      }
      try {
        errorBody = readStream(conn.getErrorStream());
      } catch (IOException ignored) {

      }
    }
  }

  private static HttpURLConnection buildConnection(String httpurl, String method, Map<String, String> params) throws IOException {
    String urlParameters = "";
    // params must not be null. Each non-null pair becomes key=value&, with only the value
    // URL-encoded, so {a: "x y"} gives "a=x+y&".
    for (Map.Entry<String, String> p : params.entrySet()) {
      //do not send null params
      if (p.getValue() != null) {
        urlParameters += String.format("%s=%s&", p.getKey(), URLEncoder.encode(p.getValue(), "UTF-8"));
      }
    }
    if (urlParameters.length() > 0) {
      // Drops the trailing '&'.
      urlParameters = urlParameters.substring(0, urlParameters.length() - 1);
    }
    final boolean addParametersToUrl = "GET".equals(method) || "PUT".equals(method) || "DELETE".equals(method);
    if (urlParameters.length() > 0 && addParametersToUrl) {
      httpurl = httpurl + "?" + urlParameters;
      // Emptied so nothing is also written as a request body.
      urlParameters = "";
    }

    final URL url = new URL(httpurl);
    final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    connection.setRequestMethod(method);
    // Query-string methods get only the Content-type header; body methods get only Content-Length.
    if (addParametersToUrl) {
      connection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
    } else {
      connection.setRequestProperty("Content-Length", "" + Integer.toString(urlParameters.getBytes().length));
    }
    connection.setUseCaches(false);
    // Output is enabled only when a body remains to be written.
    connection.setDoOutput(urlParameters.length() > 0);
    connection.setReadTimeout(60000);
    connection.setConnectTimeout(30000);

    DataOutputStream wr = null;
    try {
      connection.connect();

      if (urlParameters.length() > 0) {
        //Send request
        wr = new DataOutputStream(connection.getOutputStream());
        wr.writeBytes(urlParameters);
      }
      // Reading the response code completes the exchange before the connection is returned. An
      // IOException thrown here leaves statusCode at -1 in performRequest.
      connection.getResponseCode();
    } finally {
      if (wr != null) {
        wr.close();
      }
    }
    return connection;
  }
}
