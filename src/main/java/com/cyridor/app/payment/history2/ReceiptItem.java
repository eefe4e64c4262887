/*
 * Wraps one card payment receipt record for ReceiptsAdapter and orders records by ts_closed,
 * newest first.
 */
package com.cyridor.app.payment.history2;

import com.cyridor.common.cardpay.JobCardPayMeta;

public final class ReceiptItem implements Comparable<Object> {
	public JobCardPayMeta meta;
	final ReceiptsAdapter adapter;

	public ReceiptItem(final ReceiptsAdapter adapter, JobCardPayMeta meta) {
		this.adapter = adapter;
		this.meta = meta;
	}

	// Sorts the most recently closed first
	@Override
	public final int compareTo(Object another) {
		// Example: ts_closed 50 against 50 returns 0, so Collections.sort, being stable, keeps the
		// two records in their input order.
		int retval = 0;
		final ReceiptItem ci = (ReceiptItem) another;
		if (this.meta.ts_closed < ci.meta.ts_closed) {
			retval = 1;
		} else if (this.meta.ts_closed > ci.meta.ts_closed) {
			retval = -1;
		}
		return retval;
	}
}
