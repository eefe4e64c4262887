/*
 * Renders one account row from an inflated layout. bind gives the selected entry an opaque dark
 * background and every other entry a half-transparent one, and shows the company name in upper
 * case. The adapter calls bind again when it reuses the view for another entry.
 */
package com.cyridor.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyridor.bluegrass.app.R;

import java.util.Locale;

final class AccountItemView extends LinearLayout {
  final AccountListAdapter adapter;
  private TextView         nameView;
  private LinearLayout     backgroundView;

  public AccountItemView(AccountListAdapter adapter, Context context, AccountEntry entry) {
    super(context);
    this.adapter = adapter;
    this.inflate(context,R.layout.view_account_list_item,this);
    this.nameView = (TextView) this.findViewById(R.id.account_client_name);
    this.backgroundView = (LinearLayout) this.findViewById(R.id.account_background);
    this.setClickable(false);
    this.setFocusable(false);
    bind(entry);
  }

  public void bind(AccountEntry entry) {
	try {
		if (entry.selected) {
			backgroundView.setBackgroundColor(Color.parseColor("#000000"));
		} else {
			backgroundView.setBackgroundColor(Color.parseColor("#88000000"));
		}
		
		nameView.setText(Integer.toString(entry.account.id));
	    // Locale.US keeps upper-casing independent of the device language.
	    nameView.setText(entry.account.companyName.toUpperCase(Locale.US));
	} catch (NullPointerException e) {
		e.printStackTrace();
	}
  }
}
