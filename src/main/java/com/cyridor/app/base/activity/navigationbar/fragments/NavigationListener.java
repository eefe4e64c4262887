/*
 * Callback through which a page asks its host to move forward, move back or close.
 */
package com.cyridor.app.base.activity.navigationbar.fragments;

public interface NavigationListener {
    public void onNavigationAction(int action, NavigationPage page);
}
