/*
 * Integer event codes passed to onFavoritesChanged after favorites are fetched, saved, added or
 * removed, including the fetch and save failures.
 */
package com.cyridor.app.account;

public interface FavoritesListener {
	public int FAVORITES_GET_FAIL = 1;
	public int FAVORITES_GET = 0;
	public int FAVORITES_SET = 2;
	public int FAVORITES_SET_FAIL = 3;
	public int FAVORITES_ADD = 4;
	public int FAVORITES_REMOVE = 4;
	
	public void onFavoritesChanged(int event);
}
