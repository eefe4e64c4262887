/*
 * Fills a ride-details pane with a routed job's status, addresses, price, trip figures, company,
 * vehicle and driver. bindViews must run first because every other step writes to the widgets it
 * looks up. setJob and setVehicleAndDriver only store data, and nothing changes on screen until
 * refresh applies it. refresh does nothing until a job is set, and it tolerates a null vehicle or
 * company info. The driver avatar arrives later through imageListener, after refresh asks the job
 * controller for the driver, so the photo and its click handler are applied asynchronously.
 */
package com.cyridor.app.duration;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyridor.app.account.CompanyInfo;
import com.cyridor.app.account.DeviceTrackerBase;
import com.cyridor.app.account.DriverListener;
import com.cyridor.app.base.AppConfig;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.activity.DriverEnlargeActivity;
import com.cyridor.bluegrass.app.R;
import com.cyridor.devicetracker.datatypes.Driver;
import com.cyridor.devicetracker.datatypes.RoutedJob;
import com.cyridor.devicetracker.datatypes.VehicleStatus;
import com.cyridor.geocode.DistanceFormat;
import com.cyridor.timing.TimeFormat;

import org.json.JSONException;
import org.json.JSONObject;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public final class ActiveRidePane {
    Context context;

    TextView stateText;
    TextView fromText;
    TextView toText;
    TextView vehicleIdText;
    TextView driverNameText;
    LinearLayout toLayout;

    FrameLayout destinationFrame;
    TextView driverPhoneText;
    Button callDriverButton;
    ImageView callButtonImage;

    LinearLayout driverImageLayout;
    ImageView driverImage;

    LinearLayout estimatedPriceLayout;
    TextView estimatedPriceTitle;
    TextView estimatedPriceText;
    LinearLayout priceLayout;
    TextView priceTitleText;
    TextView priceText;
    LinearLayout durationLayout;
    TextView durationTitleText;
    TextView durationText;
    LinearLayout distanceLayout;
    TextView distanceTitleText;
    TextView distanceText;

    VehicleStatus vehicle;
    CompanyInfo companyInfo;
    RoutedJob job;
    JSONObject jobJson;
    View paneView;
    TextView companyText;
    TextView callsignText;

    CyriDorAppBase app;

    /**
     * Set by setJob to true whenever the job's vehicle state is anything other than 10; refresh
     * shows fare and prepaid amounts only while it is true.
     */
    boolean ongoing;

    /**
     * Views stay null until bindViews, so calling refresh with a job set but no bound views would
     * throw.
     */
    public ActiveRidePane() {
        vehicle = null;
        companyInfo = null;
        jobJson = null;

    }

    /**
     * Each widget is located once inside paneView and kept in a field; refresh and imageListener
     * rely on these being non-null.
     */
    public final void bindViews(Context context, View paneView, CyriDorAppBase appBase) {
        app = appBase;
        this.context = context;
        this.paneView = paneView;
        stateText = (TextView) paneView.findViewById(R.id.pane_aride_state_txt);
        fromText = (TextView) paneView.findViewById(R.id.pane_aride_from_txt);
        toText = (TextView) paneView.findViewById(R.id.pane_aride_to_txt);
        callsignText = (TextView) paneView.findViewById(R.id.vinfo_callsign_tv);
        vehicleIdText = (TextView) paneView.findViewById(R.id.vinfo_vehicleid_tv);
        companyText = (TextView) paneView.findViewById(R.id.vinfo_company_tv);
        driverNameText = (TextView) paneView.findViewById(R.id.pane_activeride_driver_text);
        toLayout = (LinearLayout) paneView.findViewById(R.id.pane_activeride_to_layout);
        destinationFrame = (FrameLayout) paneView.findViewById(R.id.setDestinationFrameLayout);


        driverPhoneText = (TextView) paneView.findViewById(R.id.pane_activeride_driver_phone_number);
        callDriverButton = (Button) paneView.findViewById(R.id.pane_activeride_call_driver_button);
        callButtonImage = (ImageView) paneView.findViewById(R.id.callButtonImageView);
        driverImageLayout = (LinearLayout) paneView.findViewById(R.id.vinfo_driver_image_full);
        driverImage = (ImageView) paneView.findViewById(R.id.vinfo_driver_image);
        estimatedPriceLayout = (LinearLayout) paneView.findViewById(R.id.estimatedPriceLinearLayout);
        estimatedPriceTitle = (TextView) paneView.findViewById(R.id.estimatedPriceTitleTextView);
        // Lowercases the title's layout text in place, so a second bindViews on the same view just
        // lowercases it again with no further change.
        estimatedPriceTitle.setText(estimatedPriceTitle.getText().toString().toLowerCase());
        estimatedPriceText = (TextView) paneView.findViewById(R.id.estimatedPriceTextView);
        priceLayout = (LinearLayout) paneView.findViewById(R.id.priceLinearLayout);
        priceTitleText = (TextView) paneView.findViewById(R.id.priceTitleTextView);
        priceText = (TextView) paneView.findViewById(R.id.priceTextView);
        durationLayout = (LinearLayout) paneView.findViewById(R.id.durationLinearLayout);
        durationTitleText = (TextView) paneView.findViewById(R.id.durationTitleTextView);
        durationText = (TextView) paneView.findViewById(R.id.durationTextView);
        distanceLayout = (LinearLayout) paneView.findViewById(R.id.distanceLinearLayout);
        distanceTitleText = (TextView) paneView.findViewById(R.id.distanceTitleTextView);
        distanceText = (TextView) paneView.findViewById(R.id.distanceTextView);
    }

    /**
     * The job must be non-null because its vehicle state and tags are read at once. When the tags
     * do not parse, an empty JSON object is stored instead, so refresh's lookup of "pname" still
     * works and yields an empty string.
     */
    public final void setJob(RoutedJob newvalue) {
        job = newvalue;
        ongoing = job.vehicleState.state != 10;
        try {
            jobJson = new JSONObject(job.extra.tags);
        } catch (JSONException e) {
            e.printStackTrace();
            jobJson = new JSONObject();
        }
    }

    /**
     * Either argument may be null; refresh hides the vehicle rows for a null vehicle and passes
     * companyInfo straight to the company-name resolver.
     */
    public final void setVehicleAndDriver(VehicleStatus vState, CompanyInfo cInfo) {
        vehicle = vState;
        companyInfo = cInfo;
    }

    /**
     * Passed to requestDriver in refresh; the driver object itself is ignored and only the avatar
     * name is used.
     */
    private DriverListener imageListener = new DriverListener() {
        @Override
        public void onDriverLoaded(Driver driver) {
        }

        @Override
        public void onAvatarLoaded(final String avatar) {
            // A missing or empty avatar removes any old click handler but leaves the layout's
            // visibility as it was.
            if (avatar == null || avatar.length() <= 0) {
                driverImageLayout.setOnClickListener(null);
                return;
            }

            DisplayImageOptions driveroptions = new DisplayImageOptions.Builder()
                    .cacheInMemory()
                    .cacheOnDisc()
                    .build();

            // The URL is the configured base followed directly by the avatar name, with no
            // separator added between them.
            String avatarAddress = new StringBuilder()
                    .append(AppConfig.driverAvatarUrlBase)
                    .append(avatar).toString();

            // A failed load clears the click handler. Only a completed load shows the layout and attaches a
            // handler that opens DriverEnlargeActivity with the avatar name under "avatar".
            ImageLoader.getInstance().displayImage(avatarAddress, driverImage, driveroptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    driverImageLayout.setOnClickListener(null);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    driverImageLayout.setVisibility(ImageView.VISIBLE);
                    driverImageLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(context, DriverEnlargeActivity.class);
                            Bundle b = new Bundle();
                            b.putString("avatar", avatar);
                            i.putExtras(b);
                            context.startActivity(i);
                        }
                    });
                }
            });
        }
    };

    /**
     * Each call first hides the price, trip and destination sections and then re-shows only what
     * the current data supports, so stale values from an earlier refresh do not stay visible.
     */
    public final void refresh() {
        if (job != null) {
            int statusReource = StatusTextMapper.jobStatusResId(job.vehicleState);
            TextView textView = this.stateText;
            textView.setText(statusReource);
            this.fromText.setText(this.job.route.fromText);
            this.toText.setText(this.job.route.toText);
            priceLayout.setVisibility(View.GONE);
            estimatedPriceLayout.setVisibility(View.GONE);
            if (job.extra.fare != null) {
                // type == 0 marks an approximate price with a leading "~". Example: currency
                // "USD", amount 12.5 gives "~ USD 12.50". A fixed price gives " USD 12.50",
                // because the empty first %s still leaves its separator space.
                boolean noRefinedPrice = job.extra.fare.type == 0;
                String label = String.format("%s %s %.2f", noRefinedPrice ? "~" : "", this.job.extra.fare.currency, Float.valueOf(this.job.extra.fare.price));

                // Finished jobs (ongoing false) show no fare at all, even when one is present.
                if (ongoing) {
                    if (noRefinedPrice) {
                        estimatedPriceLayout.setVisibility(View.VISIBLE);
                        estimatedPriceText.setText(label);
                    } else {
                        priceLayout.setVisibility(View.VISIBLE);
                        priceText.setText(label);
                    }
                }
            }
            // A positive prepaid amount replaces any fare display, and it always goes in the
            // final-price row. Example: currency "USD" and ppaid 7 give "USD 7.00"; with no fare
            // the currency is empty, giving " 7.00".
            if (job.account.ppaid > 0.0f && ongoing) {
                priceLayout.setVisibility(View.GONE);
                estimatedPriceLayout.setVisibility(View.GONE);
                String txt = String.format("%s %.2f", new Object[]{this.job.extra.fare != null ? this.job.extra.fare.currency : "", Float.valueOf(this.job.account.ppaid)});
                priceLayout.setVisibility(View.VISIBLE);
                priceText.setText(txt);
            }
            distanceLayout.setVisibility(View.GONE);
            durationLayout.setVisibility(View.GONE);
            // Distance and duration appear only when the status maps to the closed string, and
            // each one only when its value is positive.
            if (statusReource == R.string.job_status_closed) {
                if (job.route != null) {
                    if (job.route.distance > 0) {
                        distanceLayout.setVisibility(View.VISIBLE);
                        distanceText.setText(DistanceFormat.format(job.route.distance));
                    }
                }
                if (job.timings != null && job.timings.dropoff > 0 && job.timings.start > 0) {
                    // The timings are subtracted and the difference is divided by 1000 before
                    // formatting. Example: start 1000000 and dropoff 1630000 give 630000, which is
                    // passed as 630.
                    long duration = this.job.timings.dropoff - this.job.timings.start;
                    if (duration > 0) {
                        durationLayout.setVisibility(View.VISIBLE);
                        durationText.setText(TimeFormat.formatDuration((int) (duration / 1000)));
                    }
                }
            }

            // The frame ends up visible only when there is no to-address, the status is neither
            // pob nor canceled, and setDestinationEnabled is on. The later checks only hide it, so they
            // must follow the to-address branch.
            destinationFrame.setVisibility(View.GONE);
            if (!(job.route.toText == null || job.route.toText.isEmpty())) {
                toLayout.setVisibility(View.VISIBLE);
                destinationFrame.setVisibility(View.GONE);
            } else {
                toLayout.setVisibility(View.GONE);
                destinationFrame.setVisibility(View.VISIBLE);
            }
            if (statusReource == R.string.job_state_pob) {
                destinationFrame.setVisibility(View.GONE);
            }

            if (statusReource == R.string.job_status_canceled) {
                destinationFrame.setVisibility(View.GONE);
            }

            if (!AppConfig.setDestinationEnabled) {
                destinationFrame.setVisibility(View.GONE);
            }

            // The name is resolved from the vehicle, the job's "pname" tag and the company info. A
            // null result hides both the vehicle and driver blocks through the tail of this
            // method.
            String companyName = DeviceTrackerBase.resolveCompanyName(vehicle, jobJson.optString("pname"), companyInfo);
            boolean driverLayoutVisible = false;
            if (companyName != null) {
                paneView.findViewById(R.id.pane_aride_job_vehicle_layout).setVisibility(View.VISIBLE);
                companyText.setText(companyName);
                if (vehicle != null) {
                    callsignText.setText(vehicle.callsign);
                    // The "#" number appears only when the job's companyId is nonzero. Example:
                    // vehicleNumber 42 shows "#42", and companyId 0 shows an empty string.
                    vehicleIdText.setText(job.companyId == 0 ? "" : "#" + Integer.toString(vehicle.vehicleNumber));
                    if (vehicle.driver != null) {
                        Driver driver = vehicle.driver;
                        // With driverFullLastName on, first "Ann" and last "Lee" give "Ann Lee";
                        // with it off they give "Ann L.". A null first name becomes empty, but
                        // lastName is read without a check, so it must be non-null here.
                        driverNameText.setText(AppConfig.driverFullLastName
                                ? new StringBuilder(driver.firstName != null ? driver.firstName : "")
                                .append(driver.lastName.length() > 0 ? " " + driver.lastName : "").toString()
                                : new StringBuilder(driver.firstName != null ? driver.firstName : "")
                                .append(driver.lastName.length() > 0 ? " " + driver.lastName.charAt(0) + "." : "").toString());

                        if (!(vehicle.driver.phoneNumber == null || vehicle.driver.phoneNumber.isEmpty())) {
                            this.driverPhoneText.setText(vehicle.driver.phoneNumber);
                            // The number is read from the vehicle again at click time, so a later
                            // setVehicleAndDriver changes which number is dialled even before
                            // refresh runs again.
                            this.callDriverButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ActiveRidePane.this.context.

                                            startActivity(new Intent("android.intent.action.CALL").
                                                    setData(Uri.parse("tel:" + ActiveRidePane.this.vehicle.driver.phoneNumber)));
                                }
                            });
                            this.driverPhoneText.setVisibility(View.VISIBLE);
                            this.callDriverButton.setVisibility(View.VISIBLE);
                            this.callButtonImage.setVisibility(ImageView.VISIBLE);
                        } else {
                            this.driverPhoneText.setVisibility(View.GONE);
                            this.callDriverButton.setVisibility(View.GONE);
                            this.callButtonImage.setVisibility(ImageView.GONE);
                        }
                        // The driver block is shown whenever the vehicle has a driver, whether or
                        // not a phone number exists.
                        driverLayoutVisible = true;
                        // The driver id is narrowed to int; the avatar later reaches
                        // imageListener, which loads the photo and reveals its layout.
                        if (AppConfig.FETCH_DRIVER_INFO)
                            app.getJobController().requestDriver((int) driver.id, this.imageListener);
                    }
                }
                // The vehicle label, callsign and number rows follow the vehicle's presence alone,
                // even though the company name was found.
                paneView.findViewById(R.id.vehicleTextView).setVisibility(this.vehicle != null ? View.VISIBLE : View.GONE);
                this.callsignText.setVisibility(this.vehicle != null ? View.VISIBLE : View.GONE);
                this.vehicleIdText.setVisibility(this.vehicle != null ? View.VISIBLE : View.GONE);
                this.paneView.findViewById(R.id.pane_aride_job_driver_layout).setVisibility(driverLayoutVisible ? View.VISIBLE : View.GONE);
                // Returning here keeps the two hiding calls below from undoing the vehicle and
                // driver blocks just shown.
                return;
            }
            // Reached only when no company name resolved, so both blocks are hidden.
            this.paneView.findViewById(R.id.pane_aride_job_vehicle_layout).setVisibility(View.GONE);
            this.paneView.findViewById(R.id.pane_aride_job_driver_layout).setVisibility(View.GONE);
        }
    }
}
