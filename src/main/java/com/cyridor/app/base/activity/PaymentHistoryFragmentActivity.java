/*
 * Loads the signed-in profile's payment history through the shared card-pay manager and shows it
 * on three pages, with tab buttons, a pulsing loading label and a failure view. onCreate registers
 * the activity as a card-pay listener, shows the loading state and starts the fetch; onDestroy
 * unregisters it. Results arrive through onEvent, which refreshes the three fragments, moves
 * between loading, content and failed, and opens the card payment screen for a given job. Pager
 * callbacks and state changes all go through updateTabs, which recolours the tabs and shows one of
 * the three views.
 */
package com.cyridor.app.base.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyridor.app.account.CardPayListener;
import com.cyridor.app.account.CardPayManager;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.cardpay.activity.CardPayActivity;
import com.cyridor.app.components.fontawesome.TextAwesome;
import com.cyridor.app.payment.history.FailedPaymentsFragment;
import com.cyridor.app.payment.history.PaymentsFragment;
import com.cyridor.app.payment.history.ReceiptsFragment;
import com.cyridor.bluegrass.app.R;

/**
 * Payment history in a three-page pager. It uses the same loadState states as the bookings screen:
 * 0 is loading, 1 is content, other values are failed.
 */
public class PaymentHistoryFragmentActivity extends FragmentActivity implements CardPayListener {

    private CyriDorAppBase app;


    /**
     * Events 5, 6, 16 and 17 cast data to Long, so they expect a job id. Any event code not listed
     * falls to default and starts a fresh history fetch.
     */
    @Override
    public final void onEvent(int event, Object data){
        switch(event){

            case 14:
                paymentsFragment.refreshContent();
                receiptsFragment.refreshContent();
                failedPaymentsFragment.refreshContent();

                // The starting tab is picked only on a result that arrives while still loading, so
                // later refreshes keep the page the user is on. It takes the first non-empty list
                // in the order pending, active, closed. For example, no pending and two active
                // entries open page 1; if all three are empty the pager stays where it is.
                if(loadState == 0){
                    if(!cardPayManager.getPendingMetas().isEmpty()){
                        pager.setCurrentItem(0);
                    }
                    else if(!cardPayManager.getActiveMetas().isEmpty()){
                        pager.setCurrentItem(1);
                    }
                    else if(!cardPayManager.getClosedMetas().isEmpty()){
                        pager.setCurrentItem(2);
                    }
                }

                setLoadState(1);
                break;
            case 15:
                // State 2 shows the failed view and greys every tab.
                setLoadState(2);
                break;
            case 16:
                // Event 16 opens the card payment screen with false as the last argument and marks
                // the job false in the receipts list; event 17 marks it true there. Events 5 and 6
                // do the same with the payments list, passing true to the screen.
                Intent rintent = CardPayActivity.createIntent(this, (Long)data, app.getSession().getProfile().id, false);
                receiptsFragment.updateJobStatus((Long)data, false);
                app.startActivity(rintent);
                break;
            case 17:
                receiptsFragment.updateJobStatus((Long)data, true);
                break;
            case 5:
                Intent intent = CardPayActivity.createIntent(this, (Long)data, app.getSession().getProfile().id, true);
                paymentsFragment.updateJobStatus((Long)data, false);
                app.startActivity(intent);
                break;
            case 6:
                paymentsFragment.updateJobStatus((Long)data, true);
                break;
            default:
                cardPayManager.fetchPaymentHistory(app.getSession().getProfile().id);
            break;

        }
    }

    private PaymentHistoryPagerAdapter pagerAdapter;
    ViewPager pager;

    private Button paymentsButton;
    private Button receiptsButton;
    private Button failedButton;

    private TextAwesome paymentsIcon;
    private TextAwesome receiptsIcon;
    private TextAwesome failedIcon;

    private View loadingView;
    private View contentView;
    private View failedView;
    TextView loadingTextView;

    private CardPayManager cardPayManager;

    /**
     * Starts at 0 as an int field and is written only through setLoadState, which redraws the
     * views each time.
     */
    int loadState;

    private void setLoadState(int t){
        loadState = t;
        updateTabs();

    }

    public final void updateTabs() {

        // The colour string loses its first three characters, assumed to be '#' and two alpha
        // digits, and gets a new alpha. For '#ff336699' the current tab uses '#ff336699' and the
        // others '#55336699'.
        int cur_color = Color.parseColor("#ff"+getResources().getString(R.color.brand_text_title).substring(3));
        int grey_color = Color.parseColor("#55"+getResources().getString(R.color.brand_text_title).substring(3));
        // States 0 and 2 grey every tab. Otherwise the tab whose index equals the pager's current
        // page is selected and fully coloured.
        boolean enabled = loadState != 0 && loadState != 2;


        paymentsButton.setSelected( pager.getCurrentItem() == 0 && enabled);
        paymentsButton.setTextColor(pager.getCurrentItem() == 0 && enabled ? cur_color : grey_color);
        paymentsIcon.setTextColor(pager.getCurrentItem() == 0  && enabled ? cur_color : grey_color);

        receiptsButton.setSelected( pager.getCurrentItem() == 1 && enabled);
        receiptsButton.setTextColor(pager.getCurrentItem() == 1 && enabled ? cur_color : grey_color);
        receiptsIcon.setTextColor(pager.getCurrentItem() ==  1 && enabled ? cur_color : grey_color);

        failedButton.setSelected( pager.getCurrentItem() == 2 && enabled);
        failedButton.setTextColor(pager.getCurrentItem() == 2 && enabled ? cur_color : grey_color);
        failedIcon.setTextColor(pager.getCurrentItem() ==  2 && enabled ? cur_color : grey_color);




        // Everything is hidden and unclickable first, so the switch below shows exactly one view
        // and makes the buttons clickable only in state 1.
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        failedView.setVisibility(View.GONE);
        paymentsButton.setClickable(false);
        receiptsButton.setClickable(false);
        failedButton.setClickable(false);

        switch (loadState) {
            case 0:
                loadingView.setVisibility(View.VISIBLE);
                break;
            case 1:
                paymentsButton.setClickable(true);
                receiptsButton.setClickable(true);
                failedButton.setClickable(true);
                contentView.setVisibility(View.VISIBLE);
                break;
            default:
                failedView.setVisibility(View.VISIBLE);
                break;
        }


    }

    PaymentsFragment paymentsFragment;
    ReceiptsFragment receiptsFragment;
    FailedPaymentsFragment failedPaymentsFragment;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        setContentView(R.layout.activity_payment_history);



        app = (CyriDorAppBase)this.getApplication();
        cardPayManager = app.getCardPayManager();
        // Registered before the fetch at the end of onCreate, so the activity is already listening
        // when the history request starts.
        app.getCardPayManager().addListener(this);

        paymentsFragment = new PaymentsFragment();
        receiptsFragment = new ReceiptsFragment();
        failedPaymentsFragment = new FailedPaymentsFragment();



        pagerAdapter = new PaymentHistoryPagerAdapter(this, getSupportFragmentManager());


        pager = (ViewPager)findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        // A limit of 2 keeps both neighbours of any page alive, which with three pages keeps all
        // of them attached.
        pager.setOffscreenPageLimit(2);

        paymentsButton = (Button)findViewById(R.id.paymentsButton);
        receiptsButton = (Button)findViewById(R.id.receiptsButton);
        failedButton = (Button)findViewById(R.id.failedButton);

        paymentsIcon = (TextAwesome)findViewById(R.id.paymentsIcon);
        receiptsIcon = (TextAwesome)findViewById(R.id.receiptsIcon);
        failedIcon = (TextAwesome)findViewById(R.id.failedIcon);



        loadingView = (LinearLayout)findViewById(R.id.loading);
        contentView = (ViewPager)findViewById(R.id.pager);
        failedView = (LinearLayout)findViewById(R.id.failed);
        loadingTextView = (TextView)findViewById(R.id.loadingTextView);

        // Each animation starts the other when it ends, so the loading label fades out and back in
        // on a two-second cycle.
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

        // The buttons only move the pager; the page change listener then redraws the tabs.
        paymentsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v){
                pager.setCurrentItem(0);

            }
        });

        receiptsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v){
                pager.setCurrentItem(1);

            }
        });
        failedButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v){
                pager.setCurrentItem(2);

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



        // The loading view is shown before the fetch starts, and loadState 0 is what lets the
        // first event 14 choose the starting tab.
        setLoadState(0);
        cardPayManager.fetchPaymentHistory(app.getSession().getProfile().id);

    }


    @Override
    protected void onDestroy(){
       // Balances the addListener in onCreate, so the manager stops calling back to this activity
       // once it is destroyed.
       app.getCardPayManager().removeListener(this);
        super.onDestroy();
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
