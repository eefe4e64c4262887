/*
 * Builds the payment options for the current user and tracks the chosen option, method and whether
 * that choice is confirmed. updateAccounts rebuilds the options when the user id changes.
 * AppConfig flags decide whether a non-account option exists and which methods each account gets;
 * a single option with a single method is picked automatically, and otherwise the last saved
 * choice is restored from SharedPreferences. selectPaymentMethod records and saves a choice and
 * notifies PaymentListeners, and a session STATE_CHANGED event clears it. getButtonLabel turns
 * this state into the text for the payment button.
 */
package com.cyridor.app.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyridor.app.base.AppConfig;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.bluegrass.app.R;
import com.cyridor.devicetracker.datatypes.DriverInfo;

import java.util.ArrayList;
import java.util.List;

public final class PaymentMethodManager implements SessionListener {
	
	private PaymentOption selectedOption;
	private PaymentMethod selectedMethod;
	
	private boolean confirmed;
	
	private ArrayList<PaymentOption> options;
	private boolean hasAccountOptions;
	private boolean cashAllowed;
	
	private ArrayList<DriverInfo> accounts;
	
	private ArrayList<PaymentListener> listeners;
	
	/**
	 * User id the options were built for; clearSelection sets it to -1 so the next updateAccounts
	 * rebuilds.
	 */
	private int selectionId;

    private static String prefsName = "previous_payment_methods";
    private static String accountIdKey = "account_id";
    private static String paymentMethodKey = "payment_method";

	
	private CyriDorAppBase app;
	
	public PaymentMethodManager(CyriDorAppBase app) {
		options = new ArrayList<PaymentOption>();
		listeners = new ArrayList<PaymentListener>();
		
		this.app = app;
		
		this.app.getSession().addListener(this);
	}
	
	/**
	 * Returns the constant at position o, or null when o is out of range: 2 gives BILL, 3 gives
	 * null.
	 */
	private static PaymentMethod methodByOrdinal(int o) {
		int i=0;
		for (PaymentMethod me : PaymentMethod.values()) {
			if (i == o)
				return me;
			i++;
		}
		return null;
	}
	
	private PaymentOption findOption(int accountId, PaymentMethod method) {
		for (PaymentOption po : this.options) {
			// accountId 0 selects the non-account option, matching the 0 written by
			// selectPaymentMethod; any other id must equal an account's id.
			if ( ((accountId == 0) && (po.account == null)) || ((po.account != null) && (po.account.id == accountId)) ) {
				if (po.methods.contains(method))
					return po;
			}
		}
		return null;
	}

	private void fireEvent(PaymentEvent event) {
		for (PaymentListener pl :listeners)
			pl.onPaymentEvent(event);
	}
	
	public final int getMethodCount(DriverInfo account) {
		
		for (PaymentOption po : this.options) {
			// Accounts are matched by reference, and null finds the non-account option; the same
			// holds for hasMethod and getMethodFor.
			if (po.getAccount() == account)
				return po.getMethods().size();
		}
		return 0;
	}

	public final void clearSelection() {
		this.selectionId = -1;
		confirmed = false;
		selectedOption = null;
		this.selectedMethod = null;
		
		fireEvent(PaymentEvent.CLEARED_SELECTED_PAYMENT_METHOD);
	}
	
	@Override
	public final void onEvent2(int code, Object data) {

		switch (code) {

			case STATE_CHANGED: {
				this.clearSelection();
			}
				break;

			default: {

			}
				break;

		}
	}

	public final void updateAccounts(int userId, boolean cardAllowed, ArrayList<DriverInfo> accounts) {
		// A repeated call for the same user keeps the existing options and selection.
		if (this.selectionId != userId) {
			this.selectionId = userId;
			
			// The loop below iterates the caller's list and removes only from this copy, so the
			// caller's list is untouched.
			this.accounts = new ArrayList<DriverInfo>(accounts);
			
			confirmed = false;
            selectedOption = null;
            this.selectedMethod = null;

			this.cashAllowed = false;
			this.hasAccountOptions = false;
			
			options.clear();
		
			// cashAllowed is true exactly when the non-account option is built.
			if (!AppConfig.accountBookingForced) {
				this.cashAllowed = true;
				PaymentOption po = new PaymentOption(this);
				po.addMethod(PaymentMethod.CASH);
				if (cardAllowed)
					po.addMethod(PaymentMethod.CARD);
				
				options.add(po);
			}
			
			if (!AppConfig.accountBookingDisallow) {
				for (DriverInfo account : accounts) {
					
					PaymentOption po = new PaymentOption(this, account);
					if (!AppConfig.accountBookingDisableDirect) {
						po.addMethod(PaymentMethod.CASH);
						if (cardAllowed)
							po.addMethod(PaymentMethod.CARD);
					}
					if (!AppConfig.accountBookingDisableBilled) {
						// BILL is offered only to accounts whose payWeight is 10.
						if (account.payWeight == 10)
							po.addMethod(PaymentMethod.BILL);
					}
					
					if (po.getMethods().size() > 0) {
						options.add(po);
						this.hasAccountOptions = true;
					} else {
						// An account left with no methods is dropped, so getAccounts and
						// hasMultipleAccounts count only usable accounts.
						this.accounts.remove(account); // unsuitable
					}
				}				
			}

			// Example: no accounts and card not allowed leaves one option with CASH only, so it is
			// selected and confirmed; with card allowed the option is selected but the method
			// stays null.
			if (options.size() == 1) {
				selectedOption = options.get(0);
					
				if (selectedOption.getMethods().size() == 1) {
					this.selectedMethod = selectedOption.getMethods().get(0);
					
					if (!selectedOption.hasAccount()) {
						PaymentFlags pf = PaymentFlags.create();
						
						// create() sets every flag false, so this test always fails and the
						// non-account choice is confirmed; a sole account option is selected but
						// not confirmed.
						if (pf.cashFlag || pf.cardFlag || pf.billFlag) {
							
						} else {
							confirmed = true;
						}
					}
				}
			}
			if (!confirmed) {
				SharedPreferences sp = app.getSharedPreferences(prefsName,
						Context.MODE_PRIVATE);
				// Keys join the user id and the key name, e.g. "42account_id"; -1 means nothing
				// was saved.
				int accountId = sp.getInt(
						Integer.toString(this.selectionId) + accountIdKey, -1);
				int methodOrdinal = sp.getInt(
						Integer.toString(this.selectionId) + paymentMethodKey,
						-1);

				if (accountId >= 0 && methodOrdinal >= 0) {
					PaymentMethod method = methodByOrdinal(methodOrdinal);
					if (method != null) {
						PaymentOption po = findOption(accountId, method);
						// A restored choice sets the option and method but leaves confirmed false,
						// so the user must still confirm it.
						if (po != null) {
							this.selectedOption = po;
							this.selectedMethod = method;
						}
					}
				}
			}
		}
	}

	public final void addListener(PaymentListener pl) {
		if (!listeners.contains(pl))
			listeners.add(pl);
	}
	
	public final void selectPaymentMethod(DriverInfo account, PaymentMethod method) {
		
		PaymentOption so = null;
		for (PaymentOption po : this.options) {
			// account must be the same reference as an option's account, or null for the
			// non-account option; selectedOption is dereferenced below.
			if (po.getAccount() == account) {
				so = po;
				break;
			}
		}
		this.selectedOption = so;
		this.selectedMethod = method;
		confirmed = true;
		
		SharedPreferences.Editor editor = this.app.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		editor.putInt(Integer.toString(selectionId) + accountIdKey, (this.selectedOption.hasAccount()) ? this.selectedOption.getAccount().id : 0);
		editor.putInt(Integer.toString(selectionId) + paymentMethodKey, this.selectedMethod.ordinal());
		// apply() writes the preferences in the background, so the event fires without waiting for
		// the write.
		editor.apply();
		
		fireEvent(PaymentEvent.CONFIRMED_SELECTED_PAYMENT_METHOD);
	}
	
	public final boolean hasMethod(PaymentMethod method, DriverInfo account) {

		for (PaymentOption po : this.options) {
			if (po.getAccount() == account) {
				if (po.getMethods().contains(method))
					return true;
			}
		}
		return false;
	}
	
	public final int getMethodTotal() {

		int t = 0;
		for (PaymentOption po : this.options) {
			t += po.getMethods().size();
		}
		return t;
	}
	
	public final PaymentMethod getMethodFor(DriverInfo account) {
		
		for (PaymentOption po : this.options) {
			if (po.getAccount() == account)
				return po.getMethods().get(0);
		}
		return null;
	}
	
	public final void removeListener(PaymentListener pl) {
		this.listeners.remove(pl);
	}

	public final PaymentOption getSelectedOption() {
		return selectedOption;
	}

	public final PaymentMethod getSelectedMethod() {
		return selectedMethod;
	}
	
	public final boolean isCashAllowed() {
		return this.cashAllowed;
	}
	
	public final boolean hasAccounts() {
		return hasAccountOptions;
	}
	
	public final boolean hasMultipleAccounts() {
		return ((accounts != null) && (accounts.size() > 1));
	}
	
	public final DriverInfo getFirstAccount() {
		return ((accounts != null) && (accounts.size() > 0)) ? accounts.get(0) : null;
	}
	
	public final List<DriverInfo> getAccounts() {
		return accounts;
	}

	public final boolean isConfirmed() {
		return confirmed;
	}
	
	public final String getButtonLabel() {

		StringBuilder sb = new StringBuilder();

		PaymentOption po = this.selectedOption;
		PaymentMethod method = this.selectedMethod;

		// A selection shows its method, plus an account line with the company name, or the id if
		// positive; otherwise the label prompts for a choice, reports no methods, or asks for
		// sign-in.
		if ((po != null) && (method != null) && confirmed) {
			switch (method) {
			case CASH: {
				sb.append(app.getString(R.string.payment_pay_with_cash));
			}
				break;
			case BILL: {
				sb.append(app.getString(R.string.payment_bill_account));
			}
				break;
			case CARD: {
				
				sb.append(app.getString(R.string.payment_pay_with_card));
			}
				break;
			}

			DriverInfo d = po.getAccount();
			
			if (d != null) {
				if (d.companyName != null) {
					sb.append("\n"+app.getString(R.string.payment_account)+" (" + d.companyName+ ")");
				} else if (d.id > 0) {
					sb.append("\n"+app.getString(R.string.payment_account)+" (" + Integer.toString(d.id)+ ")");
				}
			}

		} else {

			// Counts methods across all options: cash and card on one option give 2, so the label
			// asks the user to choose.
			if (this.getMethodTotal() > 1) {
				sb.append(app.getString(R.string.payment_select_payment_method));
			} else {

				if (app.getSession().isLoggedIn()) {
					sb.append(app.getString(R.string.payment_no_payment_methods));
				} else {
					sb.append(app.getString(R.string.payment_sign_in));
				}
			}
		}

		return sb.toString();
	}
	
	public final void resetConfirmed() {
		// Keeps the selected option and method, but getButtonLabel falls back to the prompt until
		// a new confirmation.
		confirmed = false;
	}
}
