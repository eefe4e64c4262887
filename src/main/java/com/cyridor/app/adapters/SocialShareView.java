/*
 * Builds one share card from an inflated frame. The handler's brand color fills the background,
 * its text color and icon style the button and title, and one SocialNetworkOptionView per post is
 * appended under the frame. After construction only updateTitle changes the card;
 * SocialShareAdapter calls it when it reuses a card.
 */
package com.cyridor.app.adapters;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyridor.bluegrass.app.R;
import com.cyridor.passenger.view.SocialNetworkOptionView;
import com.cyridor.social.content.ShareItem;

final class SocialShareView extends LinearLayout
  {
  final SocialShareAdapter adapter;
  private Button     shareButton;
  private TextView   titleView;
  private LinearLayout		background;

  public SocialShareView(SocialShareAdapter adapter, Context context, SocialShareEntry entry)
    {
	  super(context);
	  this.adapter = adapter;
	  
	  inflate(context,R.layout.view_social_network_share_frame,this);
	  // Vertical orientation stacks the post prompts below the inflated frame.
	  setOrientation(LinearLayout.VERTICAL);
	  
    background = (LinearLayout) this.findViewById(R.id.shareFrameBackground);
    shareButton = (Button) this.findViewById(R.id.shareButton);
    titleView = (android.widget.TextView) this.findViewById(R.id.shareFrameTitle);
    
    shareButton.setTextColor(entry.share.getTextColor());
    shareButton.setText(entry.share.getIcon());
    background.setBackgroundColor(entry.share.getBrandColor());
    titleView.setTextColor(entry.share.getTextColor());
    
    // A handler with null posts gets a card with no prompts.
    if (entry.share.getPosts() != null) {
	    for (ShareItem p : entry.share.getPosts()) {
	  	  // Each prompt gets the adapter's event listener, the handler and its post.
	  	  SocialNetworkOptionView prompt = new SocialNetworkOptionView(adapter.manager, entry.share, p,context);
	  	  prompt.setPadding(0, 0, 0, 0);
	  	  addView(prompt, new LinearLayout.LayoutParams(
	  			  LayoutParams.FILL_PARENT,
	  			  LayoutParams.WRAP_CONTENT));
	    }
    }
    
    updateTitle(entry,context);
    
    }
 
  public void updateTitle(SocialShareEntry entry, Context context) {
	  // The title becomes "<share on label> <network name>".
	  this.titleView.setText(context.getResources().getString(R.string.social_share_on) + " " + context.getResources().getString(entry.share.getNameResId()));
  }
  
  }
