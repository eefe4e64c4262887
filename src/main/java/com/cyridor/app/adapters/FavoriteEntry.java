package com.cyridor.app.adapters;

import com.cyridor.geocode.NamedPlace;

/**
 *  Used in an FavoritesAdapter to keep track of favorites and associated distance information
 */
public final class FavoriteEntry implements Comparable {
	final FavoritesAdapter owner;
    /**
     * Favorite place
     */
    public NamedPlace favorite;
    /**
     * Distance from the user and the favorite
     */
	public float distance;


    /**
     * Generate a FavoriteEntry
     * @param owner location to manage favorite display
     * @param favorite favorite place
     * @param distance distance from user to the favorite
     */
	public FavoriteEntry(FavoritesAdapter owner,NamedPlace favorite,float distance) {
		this.owner=owner;
		this.favorite=favorite;
		this.distance=distance;
	}

    /**
     * Compares two favorites based on distance (used to arrange a list of favorites)
     * @param other Other favorite to compare distance to
     * @return 1 if this one is farther, -1 if it is nearer, else 0
     */
	@Override
	public int compareTo(Object other) {
		// Throws ClassCastException if compared with anything other than a FavoriteEntry.
		final FavoriteEntry ae=(FavoriteEntry)other;
		// Ascending by distance, so Collections.sort lists the nearest favorite first.
		if (distance>ae.distance) { return 1; }
		if (distance<ae.distance) { return -1; }
		return 0;
	}
	
	
}
