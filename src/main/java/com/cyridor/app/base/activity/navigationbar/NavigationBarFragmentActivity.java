/*
 * Hosts a flow of fragment pages under a shared navigation bar, driven by a NavigationStack. Pages
 * call onNavigationAction to go forward, go back or close. Each move stores the leaving page's
 * state in savedState under its tag, swaps the fragment in the container, and updates the bar's
 * progress and buttons. It then restores the new page's state from its own tag. savedState is
 * written out in onSaveInstanceState and read back in setup, which calls super.onCreate itself, so
 * a subclass calls setup in place of super.onCreate.
 */
package com.cyridor.app.base.activity.navigationbar;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyridor.app.base.activity.navigationbar.fragments.NavigationListener;
import com.cyridor.app.base.activity.navigationbar.fragments.NavigationPage;
import com.cyridor.bluegrass.app.R;
import com.cyridor.passenger.view.NavigationBarView;
import com.cyridor.passenger.view.listener.Refreshable;

public class NavigationBarFragmentActivity extends FragmentActivity implements NavigationListener, Refreshable {
    /**
     * Page states keyed by currentTag, such as "fragment2"; while it is null, page states are
     * neither stored nor restored.
     */
    private Bundle savedState;

    private NavigationStack navigationStack;
    private NavigationBarView navigationBar;
    /**
     * Created in setup; posts the delayed enabling and disabling of the bar buttons.
     */
    private Handler handler;

    /**
     * With one page in history there is nothing below it, so the activity closes; otherwise the
     * top page is popped and the page under it is shown.
     */
    private void navigateBack() {
        if (navigationStack.getHistory().size() == 1) {
            finish();
            if (getResources().getBoolean(R.bool.view_animations)) {
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        } else {
            if (savedState != null) {
                // Keeps the leaving page's state so it can be handed back if that page is shown
                // again.
                savedState.putBundle(navigationStack.currentTag(), navigationStack.current().saveState());
            }

            // the animations come from the page being left, the shown fragment is the one below it
            NavigationPage current = navigationStack.current();

            if (getResources().getBoolean(R.bool.view_animations)) {
                getSupportFragmentManager().beginTransaction().
                        setCustomAnimations(current.popEnterAnimResId, current.popExitAnimResId, current.popEnterAnimResId, current.popExitAnimResId).
                        replace(R.id.fragmentContainer, navigationStack.pop()).
                        commit();
            } else {
                getSupportFragmentManager().beginTransaction().
                        replace(R.id.fragmentContainer, navigationStack.pop()).
                        commit();
            }
            // Runs the replace now, so the shown page is attached before its progress and state
            // are set below.
            getSupportFragmentManager().executePendingTransactions();

            if (navigationStack.current().showNavigationBar) {
                // The progress step is the page's position in the page list, not the depth of the
                // history.
                navigationBar.setProgress(navigationStack.currentIndex());
            }

            // With button animations on, the buttons are only hidden here; the page's own bar
            // settings are applied when refresh() runs.
            if (getResources().getBoolean(R.bool.button_animations)) {
                navigationBar.hideLeftButton();
                navigationBar.hideRightButton();
            } else {
                updateNavigationBar();
            }

            if (savedState != null) {
                navigationStack.current().restoreState(savedState.getBundle(navigationStack.currentTag()));
            }
        }
    }

    /**
     * Applies the current page's bar settings: a resource id of -1 hides the title or a button
     * with INVISIBLE, which keeps its space in the layout; any other id sets the text.
     */
    private void updateNavigationBar() {
        if (navigationStack.current().titleResId == -1) {
            ((TextView) findViewById(R.id.navigationBarTitle)).setVisibility(View.INVISIBLE);
        } else {
            ((TextView) findViewById(R.id.navigationBarTitle)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.navigationBarTitle)).setText(navigationStack.current().titleResId);
        }

        if (navigationStack.current().leftTextResId == -1) {
            ((Button) findViewById(R.id.navigationBarButtonLeft)).setVisibility(View.INVISIBLE);
        } else {
            ((Button) findViewById(R.id.navigationBarButtonLeft)).setVisibility(View.VISIBLE);
            ((Button) findViewById(R.id.navigationBarButtonLeft)).setText(navigationStack.current().leftTextResId);
        }

        if (navigationStack.current().rightTextResId == -1) {
            ((Button) findViewById(R.id.navigationBarButtonRight)).setVisibility(View.INVISIBLE);
        } else {
            ((Button) findViewById(R.id.navigationBarButtonRight)).setVisibility(View.VISIBLE);
            ((Button) findViewById(R.id.navigationBarButtonRight)).setText(navigationStack.current().rightTextResId);
        }

        ((Button) findViewById(R.id.navigationBarButtonLeft)).setBackgroundResource(navigationStack.current().leftBackgroundResId);
        ((Button) findViewById(R.id.navigationBarButtonRight)).setBackgroundResource(navigationStack.current().rightBackgroundResId);


        // Enabling is posted 300 ms later and only while the button is off; disabling is posted
        // whenever the page wants the button off, even if it is already off.
        if (navigationStack.current().leftButtonEnabled && !getLeftButton().isEnabled()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getLeftButton().setEnabled(true);
                }
            }, 300);
        } else if (!navigationStack.current().leftButtonEnabled) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getLeftButton().setEnabled(false);
                }
            }, 300);
        }

        if (navigationStack.current().rightButtonEnabled && !getRightButton().isEnabled()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getRightButton().setEnabled(true);
                }
            }, 300);
        } else if (!navigationStack.current().rightButtonEnabled) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getRightButton().setEnabled(false);
                }
            }, 300);
        }

        // Progress is hidden after every bar update.
        navigationBar.hideProgress();
    }

    /**
     * Lets the navigation bar, which has this activity as a listener, reapply the current page's
     * bar settings.
     */
    @Override
    public final void refresh() {
        updateNavigationBar();
    }

    /**
     * progressEnabled and progressTotal configure the bar's progress indicator. Any exception is
     * caught and printed, which can leave fields null; onKeyDown checks navigationStack for that
     * case.
     */
    public final void setup(Bundle savedInstanceState, NavigationStack stack, boolean progressEnabled, int progressTotal) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_navigation_bar);

            navigationStack = stack;

            // Every listed page sends its navigation actions to this activity.
            for (NavigationPage page : navigationStack.getPages()) {
                page.setListener(this);
            }

            handler = new Handler();
            navigationBar = (NavigationBarView) findViewById(R.id.navigation_bar);
            navigationBar.setProgressEnabled(progressEnabled);
            navigationBar.setProgressTotal(progressTotal);
            navigationBar.addListener(this);

            // Fresh start: an empty state bundle, and the first page is added to the container.
            if (savedInstanceState == null) {
                NavigationPage first = stack.current();

                savedState = new Bundle();

                if (getResources().getBoolean(R.bool.button_animations)) {
                    navigationBar.showTitle(false);
                    navigationBar.showLeftButton(false);
                    navigationBar.showRightButton(false);
                }

                getSupportFragmentManager().beginTransaction().
                        add(R.id.fragmentContainer, first).
                        commit();

            } else {
                // Reads back the bundle that onSaveInstanceState stored under "saved_instance".
                savedState = savedInstanceState.getBundle("saved_instance");

                // Both buttons start enabled; updateNavigationBar below schedules disabling for
                // any button the page wants off.
                navigationBar.getLeftButton().setEnabled(true);
                navigationBar.getRightButton().setEnabled(true);

                getSupportFragmentManager().beginTransaction().
                        replace(R.id.fragmentContainer, navigationStack.current()).
                        commit();

                // Restores the current page from its tag, for example "fragment0" for the first
                // listed page.
                navigationStack.current().restoreState(savedState.getBundle(navigationStack.currentTag()));
            }

            updateNavigationBar();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Action 1 goes back, 0 pushes page and shows it, and -1 closes the activity; other values do
     * nothing. For 0, a page that is not in the stack's list is not pushed, so the current page
     * stays on top.
     */
    @Override
    public final void onNavigationAction(final int action, final NavigationPage page) {
        switch (action) {
            case 1:
                navigateBack();
                break;

            case 0:
                if (savedState != null) {
                    savedState.putBundle(navigationStack.currentTag(), navigationStack.current().saveState());
                }

                navigationStack.push(page);

                NavigationPage next = navigationStack.current();

                if (getResources().getBoolean(R.bool.view_animations)) {
                    // Forward moves use the entering page's own enter and exit animations.
                    getSupportFragmentManager().beginTransaction().
                            setCustomAnimations(next.enterAnimResId, next.exitAnimResId, next.enterAnimResId, next.exitAnimResId).
                            replace(R.id.fragmentContainer, next).
                            commit();
                } else {
                    getSupportFragmentManager().beginTransaction().
                            replace(R.id.fragmentContainer, next).
                            commit();
                }
                getSupportFragmentManager().executePendingTransactions();

                if (navigationStack.current().showNavigationBar) {
                    navigationBar.setProgress(navigationStack.currentIndex());
                }

                if (getResources().getBoolean(R.bool.button_animations)) {
                    navigationBar.hideLeftButton();
                    navigationBar.hideRightButton();
                } else {
                    updateNavigationBar();
                }

                if (savedState != null) {
                    // A page reached before gets back the state that was saved when it was left.
                    navigationStack.current().restoreState(savedState.getBundle(navigationStack.currentTag()));
                }
                break;

            // Closes the flow with the same slide used when going back from the first page.
            case -1:
                finish();
                if (getResources().getBoolean(R.bool.view_animations)) {
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
        }
    }

    /**
     * Looked up on each call in the layout set in setup.
     */
    public final Button getLeftButton() {
        return (Button) findViewById(R.id.navigationBarButtonLeft);
    }

    public final Button getRightButton() {
        return (Button) findViewById(R.id.navigationBarButtonRight);
    }

    /**
     * The back key mirrors the left button: it acts only while that button is enabled, going back
     * a page or closing on the first page. The superclass is not called for back, so the default
     * back handling is skipped.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getLeftButton() != null && navigationStack != null) {
                if (getLeftButton().isEnabled() && navigationStack != null && navigationStack.getHistory().size() > 1) {
                    navigateBack();
                } else if (getLeftButton().isEnabled() && navigationStack != null && navigationStack.getHistory().size() == 1) {
                    finish();
                    if (getResources().getBoolean(R.bool.view_animations)) {
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    }
                }
            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Saves the shown page's state into savedState, then stores the whole bundle under
     * "saved_instance" for setup to read back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (savedState != null && navigationStack != null) {
            String currentTag = navigationStack.currentTag();
            NavigationPage currentPage = navigationStack.current();
            if (currentTag != null && currentPage != null) {
                savedState.putBundle(currentTag, currentPage.saveState());
            }
        }
        outState.putBundle("saved_instance", savedState);
        super.onSaveInstanceState(outState);
    }
}
