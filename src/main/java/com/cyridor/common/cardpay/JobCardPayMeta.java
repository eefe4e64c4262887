package com.cyridor.common.cardpay;

/**
 * One entry of the payment history: the job, its payment status and times, the total.
 */
public class JobCardPayMeta {
    public long job_id;
    public long ts_closed;
    public long ts_requested;
    public long total_amount;
    public int status;
    public String company_name;
}
