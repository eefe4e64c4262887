package com.cyridor.app.payment.gateway2;

import com.cyridor.app.payment.cardentry.CardType;
import com.cyridor.common.cardpay.IdCard;
import com.cyridor.devicetracker.datatypes.UserProfile;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Abstracts communication with a third-party payment processing service,
 * typically exchanging user provided payment details for a charge request
 * that is handed to a {@link PaymentResultListener}.
 *
 */
public interface PaymentGateway {

	void initialize(final String configJson, final GatewayInitListener callback);

	void submitCard(final UserProfile currentUser, final int companyId,
			final String cardholderName, final String pan,
			final String expiryDate, final String cvv,
			final ArrayList<IdCard> currentCards,
			final PaymentResultListener listener);

	HashSet<CardType> getSupportedBrands();

}
