package com.cyridor.app.account;

/**
 * onOfferSent gets the offer id on success; onOfferFailed signals failure.
 */
public interface OfferListener {
    void onOfferSent(int offerId);

    void onOfferFailed();
}
