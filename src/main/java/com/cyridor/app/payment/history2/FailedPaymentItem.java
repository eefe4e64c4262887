/*
 * Wraps one failed card payment record for FailedPaymentsAdapter and orders records by ts_closed,
 * newest first.
 */
package com.cyridor.app.payment.history2;

import com.cyridor.common.cardpay.JobCardPayMeta;

public final class FailedPaymentItem implements Comparable<Object> {
	public JobCardPayMeta meta;
	final FailedPaymentsAdapter adapter;

	public FailedPaymentItem(final FailedPaymentsAdapter adapter, JobCardPayMeta meta) {
		this.adapter = adapter;
		this.meta = meta;
	}

	// Sorts the most recently closed first
	@Override
	public final int compareTo(Object another) {
		// Example: ts_closed 100 against 200 returns 1, so the older record sorts later; equal
		// timestamps return 0.
		int retval = 0;
		final FailedPaymentItem ci = (FailedPaymentItem) another;
		if (this.meta.ts_closed < ci.meta.ts_closed) {
			retval = 1;
		} else if (this.meta.ts_closed > ci.meta.ts_closed) {
			retval = -1;
		}
		return retval;
	}
}
