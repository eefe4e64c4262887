/*
 * Checks how PaymentMethodManager builds payment options from a company's accounts and the brand
 * switches in AppConfig, and how it remembers a chosen account and method per company.
 * updateAccounts takes the company id and that company's accounts, and hasMethod is asked per
 * method, with a null account meaning personal payment. The AppConfig switches are static, so they
 * are reset after each test to keep one test's brand settings out of the next.
 */
package com.cyridor.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cyridor.app.base.AppConfig;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.bluegrass.app.R;
import com.cyridor.devicetracker.datatypes.DriverInfo;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaymentMethodManagerTest {

	final CyriDorAppBase app = (CyriDorAppBase) RuntimeEnvironment.getApplication();
	final PaymentMethodManager payments = app.getPaymentMethodManager();

	@After
	public void reset() {
		AppConfig.accountBookingForced = false;
		AppConfig.accountBookingDisableDirect = false;
	}

	/**
	 * Builds an account of company 7 from JSON; here a pay weight of 10 is what gives the account
	 * bill, and 0 leaves it without.
	 */
	static DriverInfo account(int id, String company, int payWeight) throws Exception {
		return new DriverInfo(new JSONObject().put("id", id).put("cid", 7).put("cname", company).put("payw", payWeight));
	}

	@Test
	public void optionsFollowTheAccountsAndTheChoiceIsRemembered() throws Exception {
		DriverInfo billed = account(55, "Globex", 10), direct = account(56, "Initech", 0);
		payments.updateAccounts(7, true, new ArrayList<DriverInfo>(Arrays.asList(billed, direct)));
		// Personal cash and card; each account cash and card, and bill only with pay weight 10.
		assertEquals(Arrays.asList(PaymentMethod.CASH, PaymentMethod.CARD), methods(null));
		assertEquals(Arrays.asList(PaymentMethod.CASH, PaymentMethod.CARD, PaymentMethod.BILL), methods(billed));
		assertEquals(Arrays.asList(PaymentMethod.CASH, PaymentMethod.CARD), methods(direct));
		assertTrue(payments.hasMultipleAccounts());
		assertFalse(payments.isConfirmed());
		assertEquals(app.getString(R.string.payment_select_payment_method), payments.getButtonLabel());

		payments.selectPaymentMethod(billed, PaymentMethod.BILL);
		// The label is the method on one line and the account with the company name in parentheses
		// on the next.
		assertEquals(app.getString(R.string.payment_bill_account) + "\n" + app.getString(R.string.payment_account) + " (Globex)",
				payments.getButtonLabel());
		// After a booking the choice is offered again for the same company, but must be confirmed anew.
		payments.clearSelection();
		payments.updateAccounts(7, true, new ArrayList<DriverInfo>(Arrays.asList(billed, direct)));
		// The same DriverInfo object comes back, along with the stored method.
		assertSame(billed, payments.getSelectedOption().getAccount());
		assertEquals(PaymentMethod.BILL, payments.getSelectedMethod());
		assertFalse(payments.isConfirmed());
		// Another company with no stored choice starts with no method, not this one's.
		payments.updateAccounts(9, true, new ArrayList<DriverInfo>(Arrays.asList(direct)));
		assertNull(payments.getSelectedOption());
		assertNull(payments.getSelectedMethod());
	}

	@Test
	public void brandSettingsNarrowTheOptions() throws Exception {
		// No direct payment on accounts: an account with no bill is unsuitable; personal cash alone is chosen.
		AppConfig.accountBookingDisableDirect = true;
		// With direct payment off, Initech's account, pay weight 0, keeps no method, so it is not
		// offered as an account at all.
		payments.updateAccounts(7, false, new ArrayList<DriverInfo>(Arrays.asList(account(56, "Initech", 0))));
		assertFalse(payments.hasAccounts());
		assertNull(payments.getFirstAccount());
		assertEquals(PaymentMethod.CASH, payments.getSelectedMethod());
		assertTrue(payments.isConfirmed());
		assertEquals(app.getString(R.string.payment_pay_with_cash), payments.getButtonLabel());

		// Account booking forced: no personal option, so no cash without an account.
		AppConfig.accountBookingForced = true;
		AppConfig.accountBookingDisableDirect = false;
		DriverInfo billed = account(55, "Globex", 10);
		payments.updateAccounts(8, false, new ArrayList<DriverInfo>(Arrays.asList(billed)));
		assertFalse(payments.isCashAllowed());
		// The personal option has no methods left: neither cash nor card.
		assertEquals(0, payments.getMethodCount(null));
		// Under forced account booking the billing account offers cash and bill but no card.
		assertEquals(Arrays.asList(PaymentMethod.CASH, PaymentMethod.BILL), methods(billed));
		assertFalse(payments.isConfirmed());
	}

	/**
	 * Lists the methods hasMethod allows for the account in PaymentMethod declaration order, the
	 * order the expected lists are written in.
	 */
	ArrayList<PaymentMethod> methods(DriverInfo account) {
		ArrayList<PaymentMethod> list = new ArrayList<PaymentMethod>();
		for (PaymentMethod m : PaymentMethod.values()) {
			if (payments.hasMethod(m, account)) {
				list.add(m);
			}
		}
		return list;
	}
}
