package com.cyridor.app.account;

/**
 * onOfferCancelled gets the offer id on success; onJobStateChanged signals failure.
 */
public interface OfferListener {
    void onOfferCancelled(int offerId);

    void onJobStateChanged();
}
