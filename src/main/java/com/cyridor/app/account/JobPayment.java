/*
 * Per-job payment record held by CardPayManager: the latest state, receipt and request, plus the
 * processor id reported with the request.
 */
package com.cyridor.app.account;

import com.cyridor.common.cardpay.CardPayReceipt;
import com.cyridor.common.cardpay.CardPayRequest;
import com.cyridor.common.cardpay.CardPayState;

final class JobPayment {
	final CardPayManager	owner;
	CardPayState	state;
	CardPayReceipt	receipt;
	CardPayRequest	request;
	int				processor;
	
	JobPayment(final CardPayManager owner) {
		this.owner=owner;
	}
}
