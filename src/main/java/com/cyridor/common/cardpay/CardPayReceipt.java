/*
 * Reuses the nested detail classes of CardPayRequest, so a receipt and a request share one shape
 * for charge, company and trip.
 */
package com.cyridor.common.cardpay;

/**
 * The receipt of a paid job.
 */
public class CardPayReceipt {
    public long job_id;
    public long client_id;
    public long driver_id;
    public String token;
    public CardPayRequest.ChargeDetails charge_details;
    public CardPayRequest.CompanyDetails company_details;
    public CardPayRequest.TripDetails trip_details;
}
