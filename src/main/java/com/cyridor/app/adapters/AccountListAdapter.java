/*
 * Feeds the account list. setAccounts wraps each DriverInfo in an AccountEntry, sorts the entries
 * and stores them in an array that getView binds to AccountItemView rows, reusing recycled rows.
 * selectAccount marks one entry and triggers a redraw.
 */
package com.cyridor.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyridor.devicetracker.datatypes.DriverInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AccountListAdapter extends BaseAdapter {

  private AccountEntry[] accounts = new AccountEntry[0];
  private Context context;

  public AccountListAdapter(Context context) {
    super();
    this.context = context;
  }

  public DriverInfo getAccount(int position) {
    return accounts[position].account;
  }

  /**
   * Matches by reference, so only the very DriverInfo object passed in is marked. Passing null, or
   * an object that is not in the list, clears every selection.
   */
  public void selectAccount(DriverInfo account) {
    for (AccountEntry e : accounts) {
     if (e.account == account) {
    	 e.selected = true;
     } else {
    	 e.selected = false;
     }
    }
    notifyDataSetChanged();
  }
  
  public void setAccounts(List<DriverInfo> accounts) {
    List<AccountEntry> tmp_entries = new ArrayList<AccountEntry>();
    for (DriverInfo account : accounts) {
          AccountEntry entry = new AccountEntry(this, account);
          tmp_entries.add(entry);
    }
    // AccountEntry.compareTo returns 0 for every pair and this sort is stable, so the entries keep
    // the order of the list passed in.
    Collections.sort(tmp_entries);
    this.accounts = new AccountEntry[tmp_entries.size()];
    this.accounts = tmp_entries.toArray(this.accounts);
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return accounts.length;
  }

  @Override
  public Object getItem(int position) {
    // Returns the position itself, not the entry; callers use getAccount for the data.
    return position;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    AccountItemView view;
    if (convertView == null) {
      view = new AccountItemView(this, context, accounts[position]);
    } else {
      view = (AccountItemView) convertView;
      view.bind(accounts[position]);
    }

    return view;
  }

  @Override
  public int getViewTypeCount() {
    return 1;
  }

  @Override
  public boolean isEnabled(int position) {
    return true;
  }
}
