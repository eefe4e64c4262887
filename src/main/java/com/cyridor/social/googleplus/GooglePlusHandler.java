/*
 * Gives the Google+ entry of the social sharing layer its display values: a name resource, three
 * opaque colours and a single-character icon string. It also keeps a private list of registered
 * listeners and one list of share items. registerListener adds a listener at most once and
 * unregisterListener drops it, and both write a debug log. setPosts and getPosts pass the same
 * list reference in and out.
 */
package com.cyridor.social.googleplus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.cyridor.social.SocialResourceIds;
import com.cyridor.social.content.ShareItem;
import com.cyridor.social.events.SocialEventListener;
import com.cyridor.social.handlers.SocialHandler;

import java.util.ArrayList;
import java.util.List;

public final class GooglePlusHandler extends SocialHandler {
    /**
     * Log tag used by the register and unregister debug messages.
     */
    public static String TAG = "GooglePlusHandler";

    /**
     * The exact list handed to setPosts, not a copy; it stays null until setPosts is first called.
     */
    private List<ShareItem> items;

    /**
     * Registered listeners in the order they were added, holding no null and no two equal entries.
     */
    private ArrayList<SocialEventListener> activities;

    public GooglePlusHandler() {
        super();

        activities = new ArrayList<>();
    }

    @Override
    public final boolean login(final SocialEventListener activity) {

        return false;
    }

    @Override
    public final void postContent(final SocialEventListener activity,
            final ShareItem item) {

    }

    @Override
    public final boolean saveSession(final Context context,
            final long userId) {

        return false;
    }

    @Override
    public final boolean loadSession(final Context context,
            final long userId) {

        return false;
    }

    @Override
    public final int getNameResId() {
        return SocialResourceIds.shareIconTwo;
    }

    @Override
    public final int getBackgroundColor() {
        // parseColor reads "#RRGGBB" as a fully opaque colour, so this returns the ARGB int
        // 0xFFF5F8FA.
        return Color.parseColor("#f5f8fa");
    }

    @Override
    public final int getBrandColor() {
        return Color.parseColor("#d44032");
    }

    @Override
    public final int getTextColor() {
        return Color.parseColor("#ffffff");
    }

    @Override
    public final String getIcon() {
        // Builds a one-character string from a Private Use Area code point, so the glyph shown
        // depends on the typeface the caller draws it with.
        return Character.toString ('\uf0d5');
    }

    @Override
    public final boolean isLoggedIn() {

        return false;
    }

    @Override
    public final void handleActivityResult(final SocialEventListener activity,
            final int requestCode, final int resultCode, final Intent data) {

    }

    @Override
    public final void registerListener(final SocialEventListener listener,
            final Bundle savedInstanceState) {
        // contains compares with equals, so registering the same listener twice, for example again
        // after an activity is recreated, still leaves one entry; null is dropped so the list
        // never holds it.
        if (listener != null && !activities.contains(listener)) {

            activities.add(listener);

            Log.d(TAG, "Added new GooglePlusActivity .");

        }
    }

    @Override
    public final void unregisterListener(final SocialEventListener listener) {
        // ArrayList.remove drops only the first equal entry and changes nothing if the listener
        // was never added, yet the log line below runs either way.
        activities.remove(listener);

        Log.d(TAG, "Removed GooglePlusActivity.");
    }

    @Override
    public final void pauseListener(final SocialEventListener listener) {

    }

    @Override
    public final void resumeListener(final SocialEventListener listener) {

    }

    @Override
    public final void saveState(final SocialEventListener listener,
            final Bundle outState) {

    }

    @Override
    public final void setPosts(final List<ShareItem> items) {
        // Keeps the caller's reference, so later changes the caller makes to that list show
        // through getPosts.
        this.items = items;
    }

    @Override
    public final List<ShareItem> getPosts() {
        return items;
    }
}
