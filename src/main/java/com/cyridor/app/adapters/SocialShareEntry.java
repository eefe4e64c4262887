/*
 * Pairs a SocialHandler with the SocialShareAdapter that lists it, for SocialShareView to render.
 */
package com.cyridor.app.adapters;

import com.cyridor.social.handlers.SocialHandler;

public final class SocialShareEntry {
  final SocialShareAdapter adapter;
  public SocialHandler     share;

  public SocialShareEntry(SocialShareAdapter adapter, SocialHandler share) {
    this.adapter = adapter;
    this.share = share;
  }
}
