/*
 * Pairs one DriverInfo with its owning list adapter and a selected flag that AccountItemView reads
 * to pick the row background.
 */
package com.cyridor.app.adapters;

import com.cyridor.devicetracker.datatypes.DriverInfo;

public final class AccountEntry implements Comparable {
  final AccountListAdapter adapter;
  public DriverInfo        account;
  public boolean			  selected;

  public AccountEntry(AccountListAdapter adapter, DriverInfo account) {
    this.adapter = adapter;
    this.account = account;
  }

  @Override
  public int compareTo(Object another) {
      // Every pair compares equal, so sorting keeps the input order.
      return 0;
  }
}
