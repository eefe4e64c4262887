/*
 * Shows the user's bookings on an active page and a closed page. The screen starts in the loading
 * state and switches to content when the job session reports event 1. onCreate wires the pager,
 * the tab buttons and a pulsing loading label, and registers the activity as a job listener;
 * onDestroy removes it. Every pager callback and state change goes through updateTabs, which
 * recolours the tabs, shows one of the three views and, in the content state, refreshes both
 * booking fragments.
 */
package com.cyridor.app.base.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyridor.app.account.JobChangeListener;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.activity.navigationbar.bookings.ActiveBookingsFragment;
import com.cyridor.app.base.activity.navigationbar.bookings.ClosedBookingsFragment;
import com.cyridor.app.components.fontawesome.TextAwesome;
import com.cyridor.bluegrass.app.R;

/**
 * Shows bookings in a two-page pager with three screen states held in loadState: 0 is loading, 1 is
 * content, and any other value is failed.
 */
public class MyBookingsFragmentActivity extends FragmentActivity implements JobChangeListener {
	ActiveBookingsFragment activeBookingsFragment;
	ClosedBookingsFragment closedBookingsFragment;

    private CyriDorAppBase app;


    /**
     * Only event 1 changes the screen: it moves to the content state and then calls updateTabs
     * again, so that work runs twice. Any other event, whatever the id, leaves the current state
     * in place.
     */
    @Override
    public final void onJobChanged(int event, long id){
        switch(event){

        case 1:
            setLoadState(1);
            updateTabs();
        break;
        default:
        break;

        }
    }

    private MyBookingsPagerAdapter pagerAdapter;
    ViewPager pager;

    private Button activeButton;
    private Button closedButton;

    private TextAwesome activeIcon;
    private TextAwesome closedIcon;

    private View loadingView;
    private View contentView;
    private View failedView;
    TextView loadingTextView;

    int loadState;

    /**
     * Every state change redraws the tabs and views at once, so the visible view matches loadState
     * when this returns.
     */
    private void setLoadState(int t){
        loadState = t;
        updateTabs();

    }

    public final void updateTabs() {

        // The colour resource is read as a string and its first three characters are dropped,
        // assuming '#' plus two alpha digits plus six colour digits. For '#ff336699' the rest is
        // '336699', so the current tab is drawn in opaque '#ff336699' and the others in
        // translucent '#55336699'.
        int cur_color = Color.parseColor("#ff"+getResources().getString(R.color.brand_text_title).substring(3));
        int grey_color = Color.parseColor("#55"+getResources().getString(R.color.brand_text_title).substring(3));
        // States 0 and 2 grey every tab. Otherwise the tab whose index equals the pager's current
        // page is selected and drawn in full colour.
        boolean enabled = loadState != 0 && loadState != 2;


        activeButton.setSelected( pager.getCurrentItem() == 0 && enabled);
        activeButton.setTextColor(pager.getCurrentItem() == 0 && enabled ? cur_color : grey_color);
        activeIcon.setTextColor(pager.getCurrentItem() == 0  && enabled ? cur_color : grey_color);

        closedButton.setSelected( pager.getCurrentItem() == 1 && enabled);
        closedButton.setTextColor(pager.getCurrentItem() == 1 && enabled ? cur_color : grey_color);
        closedIcon.setTextColor(pager.getCurrentItem() ==  1 && enabled ? cur_color : grey_color);




        // Everything is hidden and unclickable first, so the switch below shows exactly one view
        // and makes the buttons clickable only in state 1.
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        failedView.setVisibility(View.GONE);
        activeButton.setClickable(false);
        closedButton.setClickable(false);

        switch (loadState) {
            case 0:
                loadingView.setVisibility(View.VISIBLE);
                break;
            case 1:
            	// updateTabs also runs on every pager scroll callback, so while the state is 1
            	// both fragments are refreshed on each of those calls too.
            	activeBookingsFragment.refreshBookings();
            	closedBookingsFragment.refreshBookings();
                activeButton.setClickable(true);
                closedButton.setClickable(true);
                contentView.setVisibility(View.VISIBLE);
                break;
            default:
                failedView.setVisibility(View.VISIBLE);
                break;
        }


    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bookings);

        // The extra defaults to false, so the toast appears only when the caller sets new_booking
        // to true.
        boolean show_success = getIntent().getBooleanExtra("new_booking", false);
        if(show_success){
        	Toast.makeText(MyBookingsFragmentActivity.this, R.string.Successfully_booked_ride_x, Toast.LENGTH_SHORT).show();
        }

        app = (CyriDorAppBase)this.getApplication();

        


        activeBookingsFragment = new ActiveBookingsFragment();
        closedBookingsFragment = new ClosedBookingsFragment();

        pagerAdapter = new MyBookingsPagerAdapter(this, getSupportFragmentManager());


        pager = (ViewPager)findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        // A limit of 1 keeps the page beside the current one alive, which with two pages keeps
        // both fragments attached.
        pager.setOffscreenPageLimit(1);

        activeButton = (Button)findViewById(R.id.activeButton);
        closedButton = (Button)findViewById(R.id.closedButton);

        activeIcon = (TextAwesome)findViewById(R.id.activeIcon);
        closedIcon = (TextAwesome)findViewById(R.id.closedIcon);



        loadingView = (LinearLayout)findViewById(R.id.loading);
        // This is the same pager found above, so hiding the content hides the pager itself.
        contentView = (ViewPager)findViewById(R.id.pager);
        failedView = (LinearLayout)findViewById(R.id.failed);
        loadingTextView = (TextView)findViewById(R.id.loadingTextView);

        // The two one-second animations start each other from their end callbacks, so the loading
        // label fades out and in on a two-second cycle.
        final AlphaAnimation fadeout = new AlphaAnimation((float)1, (float)0);
        fadeout.setDuration(1000);
        final AlphaAnimation fadein = new AlphaAnimation((float)0, (float)1);
        fadein.setDuration(1000);

        fadeout.setAnimationListener(new Animation.AnimationListener(){

            public void onAnimationEnd(Animation arg0) {
                loadingTextView.startAnimation(fadein);
            }

            public void onAnimationRepeat(Animation arg0) {
            }

            public void onAnimationStart(Animation arg0) {
            }});

        fadein.setAnimationListener(new Animation.AnimationListener(){

            public void onAnimationEnd(Animation arg0) {
                loadingTextView.startAnimation(fadeout);
            }

            public void onAnimationRepeat(Animation arg0) {
            }

            public void onAnimationStart(Animation arg0) {
            }});
        loadingTextView.startAnimation(fadeout);

        activeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v){
                pager.setCurrentItem(0);

            }
        });

        closedButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v){
                pager.setCurrentItem(1);

            }
        });

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                updateTabs();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                updateTabs();
            }

            @Override
            public void onPageSelected(int arg0) {
                updateTabs();
            }});

        // Registered here and removed in onDestroy, so the session stops calling back once the
        // activity is destroyed.
        app.getJobController().getJobSession().addListener(this);


        setLoadState(0);
        updateTabs();
    }


	@Override
	protected void onDestroy(){
        app.getJobController().getJobSession().removeListener(this);
        super.onDestroy();
    }

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly instead of passing the key to super. The slide-out
        // transition is added only when view_animations is true; other keys fall through to the
        // default handling.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            this.finish();
            if(this.getResources().getBoolean(R.bool.view_animations))
                this.overridePendingTransition(R.anim.still, R.anim.slide_out_bottom);
            return false;

        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume(){
        // Both requests go out on every resume, including the first one right after onCreate.
        app.getJobController().getJobSession().requestClosedJobs();
        app.getJobController().getJobSession().requestPoll();


        super.onResume();



    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
