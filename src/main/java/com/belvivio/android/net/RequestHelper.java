package com.belvivio.android.net;

import android.os.Build;
import android.util.Base64;

import com.belvivio.android.api.Client;
import com.belvivio.android.api.Device;
import com.belvivio.android.api.Offer;
import com.belvivio.android.api.Payment;
import com.belvivio.android.api.Preauthorization;
import com.belvivio.android.api.Refund;
import com.belvivio.android.api.Subscription;
import com.belvivio.android.api.Transaction;
import com.belvivio.android.service.BridgeIdentification;
import com.belvivio.android.service.BridgeMain;
import com.belvivio.android.service.BridgePayment;
import com.belvivio.android.service.BridgeProcessing;
import com.belvivio.android.service.BridgeProcessingRedirect;
import com.belvivio.android.service.BridgeProcessingRedirectParams;
import com.belvivio.android.service.BridgeProcessingReason;
import com.belvivio.android.service.BridgeProcessingReturn;
import com.belvivio.android.service.BridgeTransaction;
import com.belvivio.android.service.ErrorCode;
import com.belvivio.android.service.ErrorType;
import com.belvivio.android.service.PMError;
import com.belvivio.android.service.PMServiceException;
import com.belvivio.android.service.QueryEncoder;
import com.belvivio.android.service.ServiceException;
import com.belvivio.android.service.SslConfigurator;
import com.belvivio.android.service.StreamReader;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * The helper class for HTTP connections.
 * 
 */
public final class RequestHelper {

    /**
     * Whether the "HTTP Keep-Alive" is disabled.
     */
    private static boolean keepAliveDisabled = false;

    /**
     * Generates the error message which is returned to the caller. Combines all
     * the possible details: status code, error stream, exception class,
     * exception stacktrace.
     * 
     * @param e
     *            can be null
     */
    private static PMError buildError(final HttpURLConnection connection,
	    final Exception e, final EndpointType endpoint) {

	// Every detail is best-effort. Failures while reading the status or body are swallowed so that
	// an error object is always returned.
	final StringBuffer error = new StringBuffer();
	String httpResponse = null;
	int statusCode = 0;

	if (connection != null) {
	    try {
		statusCode = connection.getResponseCode();
		error.append("HTTP Status code:" + statusCode + ";\n");
	    } catch (final Exception e4) {
		// ignore the exception
	    }

	    try {
		// The error stream carries the body of a failed response. It can be absent when no
		// response was received.
		httpResponse = StreamReader.readString(connection.getErrorStream());
		error.append("HTTP Body:" + httpResponse + ";\n");
	    } catch (final Exception e5) {
		// ignore the exception
	    }
	}

	if (e != null) {
	    error.append("Exception:" + e.getClass().getName() + ";\n");

	    final StringWriter sw = new StringWriter();
	    final PrintWriter pw = new PrintWriter(sw);
	    e.printStackTrace(pw);
	    final String stacktrace = sw.toString();

	    error.append("Stacktrace" + stacktrace + ";\n");
	}

	// With no status code and no body, the server was never reached, so the error is classed as
	// IO. Otherwise bridge calls get ErrorCode.UNKNOWN and API calls get ErrorType.API.
	final String errorStr = error.toString();

	// return the correct message
	if (statusCode <= 0 && (httpResponse == null || httpResponse.isEmpty())) {
	    return new PMError(ErrorType.IO, errorStr);
	} else if (endpoint == EndpointType.BRIDGE) {
	    return new PMError(ErrorCode.UNKNOWN, errorStr);
	} else {
	    return new PMError(ErrorType.API, errorStr);
	}
    }

    /**
     * Reads the response from the connection. Throws the error if the
     * response code is not 200.
     */
    private static String readResponse(final HttpURLConnection connection,
	    final EndpointType endpoint) throws PMError {
	try {
	    // HttpURLConnection throws from getInputStream for statuses of 400 and above. Those
	    // responses therefore land in buildError, which reads the error stream instead.
	    final String response = StreamReader
		    .readString(connection.getInputStream());

	    final int responseCode = connection.getResponseCode();
	    // Any status other than 200, including other 2xx codes, is treated as a failure.
	    if (responseCode != HttpsURLConnection.HTTP_OK) {
		throw (endpoint == EndpointType.API) ? new PMError(response,
			responseCode) : new PMError(ErrorCode.UNKNOWN, response);
	    }

	    return response;
	} catch (final PMError e) {
	    throw e;
	} catch (final Exception e) {
	    throw buildError(connection, e, endpoint);
	}
    }

    /**
     * Processes a request to the Bridge.
     */
    public static BridgeMain callBridge(final String address,
	    final Map<String, String> params, final HttpMethod method,
	    final String messageElementName) throws PMError {

	final URL url = toUrl(address);
	final HttpURLConnection connection = openConnection(
		EndpointType.BRIDGE, url, false, null, null, params, method);
	// Example of the cut: for the name "cb" and the response cb({"a":1}), substring(3, 10) keeps
	// {"a":1}. A response shorter than the name plus two characters is reported as an UNKNOWN
	// error.
	final String jsonResponse = readResponse(connection,
		EndpointType.BRIDGE);
	if (jsonResponse.length() < messageElementName.length() + 2) {
	    throw new PMError(ErrorCode.UNKNOWN, jsonResponse);
	}
	// cut off the element name prefix and the last character
	final String jsonBridge = jsonResponse.substring(
		messageElementName.length() + 1, jsonResponse.length() - 1);

	try {
	    final Object bridgePojo;
	    if (BridgeMain.class.equals(BridgeIdentification.class)) {
		bridgePojo = BridgeIdentification.fromJson(jsonBridge);
	    } else if (BridgeMain.class.equals(BridgeProcessing.class)) {
		bridgePojo = BridgeProcessing.parse(jsonBridge);
	    } else if (BridgeMain.class.equals(BridgeTransaction.class)) {
		bridgePojo = BridgeTransaction.fromJson(jsonBridge);
	    } else if (BridgeMain.class.equals(BridgeProcessingRedirect.class)) {
		bridgePojo = BridgeProcessingRedirect.parse(jsonBridge);
	    } else if (BridgeMain.class
		    .equals(BridgeProcessingRedirectParams.class)) {
		bridgePojo = BridgeProcessingRedirectParams.fromJson(jsonBridge);
	    } else if (BridgeMain.class.equals(BridgePayment.class)) {
		bridgePojo = BridgePayment.fromJson(jsonBridge);
	    } else if (BridgeMain.class.equals(BridgeMain.class)) {
		bridgePojo = BridgeMain.fromJson(jsonBridge);
	    } else if (BridgeMain.class.equals(BridgeProcessingReturn.class)) {
		bridgePojo = BridgeProcessingReturn.parse(jsonBridge);
	    } else {
		if (!BridgeMain.class.equals(BridgeProcessingReason.class)) {
		    throw new PMServiceException();
		}
		bridgePojo = BridgeProcessingReason.parse(jsonBridge);
	    }

	    return (BridgeMain) bridgePojo;
	} catch (final Exception e) {
	    // Any parse failure is reported as UNKNOWN and carries the stripped JSON.
	    throw new PMError(ErrorCode.UNKNOWN, jsonBridge);
	}
    }

    /**
     * Processes a request to the API.
     */
    @SuppressWarnings("unchecked")
    public static <T> T callApi(final String address, final HttpMethod method,
	    final Class<T> object) {

	// callApi declares no checked exceptions. A PMError from any step still reaches the caller,
	// rethrown through sneakyThrow.
	try {
	    final URL url = toUrl(address);
	    final HttpURLConnection connection = openConnection(EndpointType.API,
		    url, false, null, null, null, method);
	    final String jsonResponse = readResponse(connection, EndpointType.API);

	    try {
		final Object entity;
		if (object.equals(Refund.class)) {
		    entity = Refund.fromJson(jsonResponse);
		} else if (object.equals(Transaction.class)) {
		    entity = Transaction.fromJson(jsonResponse);
		} else if (object.equals(Device.class)) {
		    entity = Device.fromJson(jsonResponse);
		} else if (object.equals(Subscription.class)) {
		    entity = Subscription.fromJson(jsonResponse);
		} else if (object.equals(Offer.class)) {
		    entity = Offer.fromJson(jsonResponse);
		} else if (object.equals(Payment.class)) {
		    entity = Payment.fromJson(jsonResponse);
		} else if (object.equals(Client.class)) {
		    entity = Client.fromJson(jsonResponse);
		} else {
		    if (!object.equals(Preauthorization.class)) {
			throw new ServiceException();
		    }
		    entity = Preauthorization.fromJson(jsonResponse);
		}

		return (T) entity;
	    } catch (final Exception e) {
		// An unsupported target class and a parse failure both end here as an API error holding
		// the raw response.
		throw new PMError(ErrorType.API, jsonResponse);
	    }
	} catch (final PMError e) {
	    throw RequestHelper.<RuntimeException> sneakyThrow(e);
	}
    }

    /**
     * Rethrows the given error without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(
	    final Throwable thrown) throws E {
	// The cast to E is erased at runtime, so the original throwable propagates unchanged. The
	// RuntimeException return type lets callers write "throw sneakyThrow(e)".
	throw (E) thrown;
    }

    /**
     * Returns the {@link java.net.URL} instance for a String address.
     */
    private static URL toUrl(final String address) throws PMError {
	URL url;
	try {
	    url = new URL(address);
	} catch (final MalformedURLException e) {
	    // A malformed address becomes an INTERNAL error that quotes the address.
	    throw new PMError(ErrorType.INTERNAL,
		    "Internal error #1: Invalid address \"" + address + "\"");
	}
	return url;
    }

    /**
     * Processes a request to get the list of entities from the API.
     */
    @SuppressWarnings("unchecked")
    public static <T> Collection<T> getList(final String address,
	    final String login, final String password,
	    final HttpMethod method, final Class<T> object) throws PMError {

	final URL url = toUrl(address);
	// List requests always send Basic authentication, unlike callApi and callBridge.
	final HttpURLConnection connection = openConnection(EndpointType.API,
		url, true, login, password, null, method);
	final String jsonResponse = readResponse(connection, EndpointType.API);

	try {
	    // A list response must be a JSON object whose "data" member holds the array. Anything else
	    // becomes an API error with the raw response.
	    final String innerJson = new JSONObject(jsonResponse).get("data")
		    .toString();
	    final Collection entities;
	    if (object.equals(Refund.class)) {
		entities = Refund.listFromJson(innerJson);
	    } else if (object.equals(Transaction.class)) {
		entities = Transaction.listFromJson(innerJson);
	    } else if (object.equals(Device.class)) {
		entities = Device.listFromJson(innerJson);
	    } else if (object.equals(Subscription.class)) {
		entities = Subscription.listFromJson(innerJson);
	    } else if (object.equals(Offer.class)) {
		entities = Offer.listFromJson(innerJson);
	    } else if (object.equals(Payment.class)) {
		entities = Payment.listFromJson(innerJson);
	    } else if (object.equals(Client.class)) {
		entities = Client.listFromJson(innerJson);
	    } else {
		if (!object.equals(Preauthorization.class)) {
		    throw new ServiceException();
		}
		entities = Preauthorization.listFromJson(innerJson);
	    }

	    return (Collection<T>) entities;
	} catch (final Exception e) {
	    throw new PMError(ErrorType.API, jsonResponse);
	}
    }

    /**
     * Creates a new {@link HttpURLConnection} (an {@link HttpsURLConnection}
     * for https addresses) and fills it with the
     * necessary details. The queryParamsLine and HTTP method will define the
     * method of transferring data (based on query params). To set the Basic
     * Authentication header, set the <i>needAuth</i> to {@code true}, and
     * provide the not-null <i>login</i> and <i>password</i>.
     */
    private static HttpURLConnection openConnection(
	    final EndpointType endpoint, final URL url,
	    final boolean needAuth, final String login, final String password,
	    final Map<String, String> queryParams, final HttpMethod method)
	    throws PMError {

	HttpURLConnection connection = null;
	String queryStr = null;
	URL realUrl = url;

	// Parameters are encoded once here. Depending on the method, they go into the URL or into the
	// body.
	if (queryParams != null) {
	    queryStr = QueryEncoder.encode(queryParams);
	}

	// disable Keep-Alive on SDK versions before 10
	boolean oldSdk;
	try {
	    // Build.VERSION.SDK is a string, and a value that fails to parse counts as a newer
	    // platform. The system property is process-wide, so once set it also affects every later
	    // connection.
	    oldSdk = Integer.parseInt(Build.VERSION.SDK) < 10;
	} catch (final Exception e) {
	    // ignore the exception, continue working
	    oldSdk = false;
	}
	if (oldSdk) {
	    System.setProperty("http.keepAlive", "false");
	}

	if ((queryStr != null)
		&& ((method == HttpMethod.GET) || (method == HttpMethod.DELETE))) {
	    // GET and DELETE cannot carry a body, so their parameters are appended to the URL.
	    realUrl = toUrl(url.toString() + "?" + queryStr);
	}

	try {
	    connection = (HttpURLConnection) realUrl.openConnection();
	    if (connection instanceof HttpsURLConnection) {
		SslConfigurator.configure((HttpsURLConnection) connection);
	    }
	    // The connect timeout is 15000 ms, i.e. 15 seconds.
	    connection.setConnectTimeout(15000);
	    // method.name() supplies the verb, so the enum constant names must be valid HTTP methods.
	    connection.setRequestMethod(method.name());

	    // auth header
	    if (needAuth) {
		// We use Android Base64 implementation here. Note that the
		// Base64.NO_WRAP parameter must be always specified.
		final String userPass = Base64.encodeToString(
			(login + ":" + password).getBytes("UTF-8"),
			Base64.NO_WRAP);
		// Without NO_WRAP the encoder inserts line breaks, which would put a newline into the
		// header value.
		connection.setRequestProperty("Authorization", "Basic "
			+ userPass);
	    }

	    // for POST or PUT methods - include the data into the body
	    if ((queryStr != null) && (method != HttpMethod.GET)
		    && (method != HttpMethod.DELETE)) {
		// setDoOutput must come before getOutputStream. Opening the output stream sends the
		// request headers, so the auth header above has to be set first.
		connection.setDoOutput(true);

		final java.io.OutputStream callOutput = connection
			.getOutputStream();
		callOutput.write(queryStr.getBytes("UTF-8"));
	    }

	    return connection;
	} catch (final Exception e) {
	    // connection is still null if opening failed. In that case only the exception details are
	    // reported.
	    throw buildError(connection, e, endpoint);
	}
    }
}
