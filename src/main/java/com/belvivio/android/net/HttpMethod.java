package com.belvivio.android.net;

/**
 * Describes the available HTTP methods.
 * 
 */
public enum HttpMethod {
    /**
     * Names are sent verbatim as request methods. GET and DELETE put parameters in the URL, the
     * others in the body.
     */
    GET, POST, PUT, DELETE
}
