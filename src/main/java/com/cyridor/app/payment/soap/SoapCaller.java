package com.cyridor.app.payment.soap;

import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;

/**
 *
 * Class for calling soap webservices from an Android app.
 */
public final class SoapCaller {

   public String namespace ="http://soap.api.controller.web.payjar.com/";
   public String url ="";
   public int timeoutMillis = 60 * 1000;


   public SoapCallback callback;


    public SoapCaller() {

    }

    public SoapCaller(SoapCallback callback) {
        this.callback = callback;
    }


    /**
     * Prepares a soap request, sends it and processes the response.
     *
     * Raises the response event, with the data provided by the web-service.
     *
     * @param methodName Name of the soap method
     * @param api Api header variable to be added as a property.
     * @param safeKey Safekey header variable to be added as a property.
     * @param transaction Transaction type header variable to be added as aproperty
     * @param url AuthenticationType variable to be added as a property.
     * @param modelHeader Soap object header
     * @param authHeader  Soap object header
     * @param merchantHeader  Soap object header
     * @param clientInfoHeader  Soap object header
     * @param contentHeaders Soap envelope headers
     * @return always null, the result is passed to the callback
     */

    public final SoapObject invoke(String methodName, String api, String safeKey, String transaction, String url,
                                     SoapObject modelHeader, SoapObject authHeader, SoapObject merchantHeader,
                                     SoapObject clientInfoHeader, Element[] contentHeaders) {

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.headerOut = contentHeaders;

        //the request object
        SoapObject request = new SoapObject("http://soap.api.controller.web.payjar.com/", methodName);

        //add the communication data as properties
        request.addProperty("Api", api);
        request.addProperty("Safekey", safeKey);
        request.addProperty("TransactionType", transaction);
        request.addProperty("AuthenticationType", url);


        if (modelHeader != null)  request.addSoapObject(modelHeader);
        if (authHeader != null) request.addSoapObject(authHeader);
        if (merchantHeader != null) request.addSoapObject(merchantHeader);
        if (clientInfoHeader != null) request.addSoapObject(clientInfoHeader);


        //set the envelope
        envelope.setOutputSoapObject(request);


        HttpTransportSE httpTransport = new HttpTransportSE(this.url, timeoutMillis);

        //do not keep request/response dumps
        httpTransport.debug = false;

        try {

            httpTransport.call("http://soap.api.controller.web.payjar.com/"+methodName, envelope);

            //debugging with visualizing the response
            Log.d("TEST", "Response: " + httpTransport.responseDump);

            //check response for any fault-string
            if ((envelope.bodyIn instanceof SoapFault)) {

                //if SoapFault was thrown, set it as exception text to be processed by callback error event
                SoapFault fault =  (SoapFault) envelope.bodyIn;
                Exception e = new Exception(fault.faultstring);

                Log.e("TEST", "FaultString: " + (fault.faultstring) );


                //and throw the call back with the error

                if (callback != null) callback.onError(e);

            } else {

                //no fault string, process it as a response
                SoapObject response = (SoapObject) envelope.bodyIn;

                //make sure we have property count
                if (response.getPropertyCount() > 0)
                {

                    //get the first as soap object
                    SoapObject resp = (SoapObject) response.getProperty(0);

                    //invoke the callback for successful reponse
                    if (callback!= null ) callback.onResult(resp);
                }
                else if (callback != null) callback.onError(new Exception("Empty response"));
            }

        }
        catch (Exception ex)
        {

           //throw the callback with the error
            if (callback != null) callback.onError(ex);
            ex.printStackTrace();
        }

        return null;
    }
}
