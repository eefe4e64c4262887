/*
 * Methods an option can offer; ordinals are persisted, so their order matters.
 */
package com.cyridor.app.account;

public enum PaymentMethod { 	
	CASH,
	CARD,
	BILL
}
