/*
 * Base fragment for one page of the flow, holding the bar settings the host activity reads. These
 * are the title and button texts (-1 hides them), the button backgrounds, the forward and back
 * animations, which buttons are enabled, and whether progress is shown. Subclasses build their
 * view in initView and supply saveState and restoreState, which the host calls around each move.
 * Pages send moves through forwardAction to the listener the host sets.
 */
package com.cyridor.app.base.activity.navigationbar.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Button;

import com.cyridor.bluegrass.app.R;

public abstract class NavigationPage extends Fragment {
    private NavigationListener listener;

    /**
     * Handed to initView when the activity is created; it stays null unless setPendingState was
     * called first.
     */
    private Bundle pendingState;

    /**
     * These links are only stored and returned here.
     */
    private NavigationPage next;
    private NavigationPage previous;

    public int titleResId;

    public int leftTextResId;
    public int rightTextResId;

    public int leftBackgroundResId;
    public int rightBackgroundResId;

    public int enterAnimResId;
    public int exitAnimResId;

    public int popEnterAnimResId;
    public int popExitAnimResId;

    public boolean leftButtonEnabled;
    public boolean rightButtonEnabled;

    public boolean showNavigationBar;

    public NavigationPage(int title, int leftText, int rightText, int leftBackground, int rightBackground, int enterAnim, int exitAnim, int popEnterAnim, int popExitAnim, boolean leftEnabled, boolean rightEnabled, boolean navigation) {
        this.titleResId = title;
        this.leftTextResId = leftText;
        this.rightTextResId = rightText;
        this.leftBackgroundResId = leftBackground;
        this.rightBackgroundResId = rightBackground;
        this.enterAnimResId = enterAnim;
        this.exitAnimResId = exitAnim;
        this.popEnterAnimResId = popEnterAnim;
        this.popExitAnimResId = popExitAnim;
        this.leftButtonEnabled = leftEnabled;
        this.rightButtonEnabled = rightEnabled;
        this.showNavigationBar  = navigation;
    }

    public abstract void initView(Bundle savedInstanceState);
    public abstract Bundle saveState();
    public abstract void restoreState(Bundle savedInstanceState);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initView gets pendingState, not the framework's savedInstanceState.
        initView(pendingState);
        super.onActivityCreated(savedInstanceState);
    }

    public final void setListener(NavigationListener listener) {
        this.listener = listener;
    }

    /**
     * Without a listener the action is dropped.
     */
    public final void forwardAction(int action, NavigationPage page) {
        if (listener != null) {
            listener.onNavigationAction(action, page);
        }
    }

    public final void setPrevious(NavigationPage page) {
        this.previous = page;
    }

    public final void setNext(NavigationPage page) {
        this.next = page;
    }

    public final void setPendingState(Bundle savedState) {
        this.pendingState = savedState;
    }

    public final NavigationPage getPrevious() {
        return this.previous;
    }

    public final NavigationPage getNext() {
        return this.next;
    }

    /**
     * Works only while the page is attached to an activity whose layout contains these buttons.
     */
    public final Button getLeftButton() {
        return (Button) getActivity().findViewById(R.id.navigationBarButtonLeft);
    }

    public final Button getRightButton() {
        return (Button) getActivity().findViewById(R.id.navigationBarButtonRight);
    }
}
