package com.belvivio.android.service;

import com.belvivio.android.factory.PMFactory;

/**
 * Unchecked public fields. AbstractPaymentTask sends holder, IBAN and BIC with the country fixed to DE.
 */
public final class DirectDebitMethod implements PMFactory {
    public String bic;
    public String holder;
    public String iban;
}
