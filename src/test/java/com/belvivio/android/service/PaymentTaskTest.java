/*
 * Drives PaymentTask against a stub token gateway with one card at a time and checks what load
 * yields: a PMError whose code names the field the gateway refused, or, once the gateway is told
 * to accept, a payment id. The stub's URL is put into the static ServiceConstants.testTokenUrl
 * before each test and the old value put back after, so every task built here talks to the stub.
 */
package com.belvivio.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.belvivio.stub.BelvivioServer;
import com.cyridor.stub.CardChecks;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The token bridge's JSONP answers: a token on ACK, else the error code of the failing field. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTaskTest {

	final BelvivioServer gateway = new BelvivioServer();
	String tokenUrl;

	@Before
	public void start() throws Exception {
		gateway.start();
		tokenUrl = ServiceConstants.testTokenUrl;
		ServiceConstants.testTokenUrl = gateway.tokenUrl();
	}

	@After
	public void stop() {
		// Restored so later tests see the value they started with.
		ServiceConstants.testTokenUrl = tokenUrl;
		gateway.stop();
	}

	PaymentTask task(String number, String month, String year, String cvc) {
		return new PaymentTask(RuntimeEnvironment.getApplication(), new CreditCardMethod("Ann Lee", number, month, year, cvc),
				new PaymentParams("EUR"), "pk_test", Environment.TEST);
	}

	/**
	 * Runs load and returns the code of the PMError it throws; fail throws AssertionError when
	 * load returns normally, so the trailing return is never reached.
	 */
	ErrorCode refused(String number, String month, String year, String cvc) {
		try {
			task(number, month, year, cvc).load();
		} catch (PMError e) {
			return e.getCode();
		}
		fail("card accepted");
		return null;
	}

	@Test
	public void aTokenOnlyWhenAcceptedAndEachRefusalMapsToItsField() throws Exception {
		// Differs from the accepted number only in its last digit.
		assertEquals(ErrorCode.INVALID_NUMBER, refused("4111111111111112", "12", "2049", "123"));
		assertEquals(ErrorCode.CC_INVALID_EXP_MONTH, refused("4111111111111111", "13", "2049", "123"));
		assertEquals(ErrorCode.CC_INVALID_EXP_YEAR, refused("4111111111111111", "12", "49", "123"));
		assertEquals(ErrorCode.CC_INVALID_EXPIRY, refused("4111111111111111", "01", "2001", "123"));
		assertEquals(ErrorCode.CC_INVALID_CVC, refused("4111111111111111", "12", "2049", "12"));
		// A plain decline has no field code the SDK knows.
		assertEquals(ErrorCode.UNKNOWN, refused("4111111111111111", "12", "2049", "123"));

		// Until this call the stub declines the very card it accepts below.
		gateway.accept(true);
		PaymentTask ok = task("4111111111111111", "12", "2049", "123");
		ok.load();
		// The payment id is the token the gateway issued for this card.
		assertEquals("1111", CardChecks.card(ok.paymentId)[0]);
	}
}
