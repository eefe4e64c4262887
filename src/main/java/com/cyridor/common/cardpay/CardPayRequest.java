/*
 * Plain data with public snake_case fields. The three nested static classes hold the charge,
 * company and trip parts, and CardPayReceipt reuses them.
 */
package com.cyridor.common.cardpay;

/**
 * A driver's card-payment request for a job, with the charge, company and trip details.
 */
public class CardPayRequest {
    public long job_id;
    public long timestamp;
    public ChargeDetails charge_details;
    public CompanyDetails company_details;
    public TripDetails trip_details;

    public static class ChargeDetails {
        public String currency;
        public String brand_card;
        public String masked_card;
        /**
         * The three amounts are stored separately as longs; nothing in this class derives
         * total_amount from the other two.
         */
        public long base_amount;
        public long extra_amount;
        public long total_amount;
    }

    public static class CompanyDetails {
        public String name;
    }

    public static class TripDetails {
        public String pick_up;
        public String drop_off;
        public long pick_up_time;
    }
}
