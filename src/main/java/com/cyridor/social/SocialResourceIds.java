/*
 * Holds four share-icon resource ids as fixed int constants instead of reading them from R.
 */
package com.cyridor.social;

public final class SocialResourceIds {

	public static final int shareIconOne	= 2131165211;
	public static final int shareIconTwo	= 2131165215;
	public static final int shareIconThree	= 2131165213;
	public static final int shareIconFour	= 2131165212;
	
}
