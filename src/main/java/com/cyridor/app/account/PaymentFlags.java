/*
 * Three payment flags; create() returns an instance with every flag set to false.
 */
package com.cyridor.app.account;

public final class PaymentFlags {
	public boolean cashFlag, cardFlag, billFlag;

	public static PaymentFlags create() {
		PaymentFlags f = new PaymentFlags();
		
		f.cashFlag = false;
		f.cardFlag = false;
		f.billFlag = false;
		
		return f;
	}
}
