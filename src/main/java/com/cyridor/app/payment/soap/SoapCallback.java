/*
 * Receives a SOAP call's result object or the exception that ended it.
 */
package com.cyridor.app.payment.soap;

public interface SoapCallback {
        public void onResult(Object data);
        public void  onError(Exception exception);
}
