/*
 * Shows one share option's text. A tap posts that option through the given handler when its user
 * is logged in, or starts the handler's login otherwise, passing the host listener in both cases.
 */
package com.cyridor.passenger.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyridor.bluegrass.app.R;
import com.cyridor.social.content.ShareItem;
import com.cyridor.social.events.SocialEventListener;
import com.cyridor.social.handlers.SocialHandler;

public class SocialNetworkOptionView extends LinearLayout {
	
	/**
	 * Private, so outside code has to use the four-argument constructor, which chains here before
	 * inflating.
	 */
	private SocialNetworkOptionView(Context context) {
		super(context);
	}
	
	/**
	 * Used when the view is built from XML: it neither inflates the layout nor sets the fields, so
	 * no text shows and no click handling is attached.
	 */
	public SocialNetworkOptionView(Context context, AttributeSet attributes) {
		super(context, attributes);
	}
	
	/**
	 * option must be non-null because its text is read at once.
	 */
	public SocialNetworkOptionView(final SocialEventListener host, final SocialHandler provider, final ShareItem option, Context context) {
		this(context);
		this.host = host;
		this.provider = provider;
		this.option = option;
		inflate(context, R.layout.view_social_network_share_option, this);		
		this.infoText = (TextView)this.findViewById(R.id.shareInfoText);
		this.infoText.setText(this.option.getText());
		
		this.infoText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login state is checked on each tap, so a tap after login has finished posts
				// instead of logging in again.
				if (SocialNetworkOptionView.this.provider.isLoggedIn()) {
					SocialNetworkOptionView.this.provider.postContent(SocialNetworkOptionView.this.host, SocialNetworkOptionView.this.option);
				} else {
					SocialNetworkOptionView.this.provider.login(SocialNetworkOptionView.this.host);
				}
			}
		});		
		
	}

	SocialEventListener host;
	SocialHandler provider;
	ShareItem option;
	
	private TextView infoText;
	
}
