/*
 * Wraps one card payment request record for PaymentsAdapter and orders records by ts_requested,
 * newest first.
 */
package com.cyridor.app.payment.history2;

import com.cyridor.common.cardpay.JobCardPayMeta;

public final class PaymentItem implements Comparable<Object> {
	public JobCardPayMeta meta;
	final PaymentsAdapter adapter;

	public PaymentItem(final PaymentsAdapter adapter, JobCardPayMeta meta) {
		this.adapter = adapter;
		this.meta = meta;
	}

	// Sorts the most recently requested first
	@Override
	public final int compareTo(Object another) {
		// Example: ts_requested 300 against 250 returns -1, so the newer record sorts earlier;
		// equal timestamps return 0.
		int retval = 0;
		final PaymentItem ci = (PaymentItem) another;
		if (this.meta.ts_requested < ci.meta.ts_requested) {
			retval = 1;
		} else if (this.meta.ts_requested > ci.meta.ts_requested) {
			retval = -1;
		}
		return retval;
	}
}
