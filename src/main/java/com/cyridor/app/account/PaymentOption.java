/*
 * Pairs an optional account, null for the plain option, with the payment methods offered for it.
 * PaymentMethodManager creates and fills these, and addMethod keeps each method once, in the order
 * added.
 */
package com.cyridor.app.account;

import java.util.ArrayList;

import com.cyridor.devicetracker.datatypes.DriverInfo;

public final class PaymentOption {
	
	DriverInfo account;
    ArrayList<PaymentMethod> methods;

	final PaymentMethodManager manager;

	public PaymentOption(PaymentMethodManager manager){

        this(manager,null);

	}

    public PaymentOption(PaymentMethodManager manager, DriverInfo account){

        this.manager = manager;
        this.methods = new ArrayList<PaymentMethod>();
        this.account = account;

    }

    public final ArrayList<PaymentMethod> getMethods(){
		return methods;
	}
	
	public final void addMethod(PaymentMethod m) {
		if (!methods.contains(m))
			methods.add(m);
	}
	
	public final DriverInfo getAccount() {
		return account;
	}
	
	public final boolean hasAccount() {
		return (account != null);
	}
}
