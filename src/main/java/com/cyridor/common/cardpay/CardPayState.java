/*
 * Holds one card-payment record: the client, company, driver and job it concerns, a status code
 * and a timestamp, all in public fields with no logic.
 */
package com.cyridor.common.cardpay;

public class CardPayState {
    public static final int STATUS_NOT_SET = 0;
    public static final int STATUS_INITIAL = 1;

    public static final int STATUS_REQUESTED = 2;
    public static final int STATUS_CLIENT_APPROVED = 5;
    public static final int STATUS_TRANSACTION_INITIATED = 6;
    public static final int STATUS_AUTHORIZED = 8;

    public static final int STATUS_CLIENT_CANCEL = 21;
    public static final int STATUS_DRIVER_CANCEL = 22;

    public static final int STATUS_FAILED = 101;
    public static final int STATUS_INTERNAL_ERROR = 102;
    public static final int STATUS_NO_VALID_CARD = 103;
    public static final int STATUS_TIMEOUT = 104;

    public long client_id;
    public int company_id;
    public long driver_id;
    /**
     * Meant to hold one of the STATUS_ constants above, but nothing here checks that it does.
     */
    public int status;

    public long job_id;
    public long timestamp;
}
