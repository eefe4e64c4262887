/*
 * Holds app-wide settings as public static fields, so any code reads and writes one shared copy
 * and no instance carries state. Fields with no initializer start at the Java defaults: false, 0
 * or null. A feature flag among them is therefore off until code assigns it. Only the second group
 * sets start values here, some of them true and two of them -1.
 */
package com.cyridor.app.base;

/**
 * App-wide settings. CyriDorAppBase.onCreate fills the brand settings from the resources; the
 * others keep the values set here.
 */
public final class AppConfig {

	public static boolean isBranded;
	public static int companyId;
	public static int providerIndex;
	public static int appId;
	public static int passengerAmountMax;
	public static boolean requiresWhen;
	public static boolean requiresExtra;
	public static boolean bootToHailView;
	public static boolean alternativeHailView;
	public static boolean prebookingEnabled;
	public static boolean splashScreen;
	public static boolean hailEnabled;
	public static boolean setDestinationEnabled;
	public static boolean disableFastBooking;
	public static boolean requireDestination;
	public static boolean verificationRequired;
	public static boolean asapDisabled;
	public static int taxiString;
	public static boolean socialSharingEnabled;
	public static boolean driverPicturesEnabled;
	public static boolean rateDriverEnabled;
	/**
	 * The only String setting; it stays null until assigned.
	 */
	public static String driverAvatarUrlBase;
	public static boolean accountBookingDisallow;
	public static boolean accountBookingForced;
	public static boolean accountBookingFilterByCompanyId;
	public static boolean accountBookingDisableDirect;
	public static boolean accountBookingDisableBilled;
	public static boolean cardPaymentsEnabled;
	public static boolean hidePriceBeforeBooking;
	public static boolean driverFullLastName;

	/**
	 * newRideEnabled, showSettingsButton, markerSelectionEnabled, vehicleSelectionEnabled,
	 * hasBooking, bookingDetailsEnabled and FETCH_DRIVER_INFO start true, unlike the flags above.
	 */
	public static boolean newRideEnabled = true;
	public static boolean showSettingsButton = true;
	public static boolean companyApp;
	public static boolean filterEnabled;
	public static int companyFilter;
	public static int affiliationId;
	public static boolean fixedCompany;
	public static boolean singleProvider;
	public static boolean useNewFlow;
	/**
	 * Starts at -1 rather than the int default of 0, as does demoVehicleIdx.
	 */
	public static int vehicleMode = -1;
	public static boolean useDefaultBooking;
	public static boolean markerSelectionEnabled = true;
	public static boolean markerSelectionLocked;
	public static boolean vehicleSelectionEnabled = true;
	public static boolean vehicleSelectionBlocked;
	public static boolean hasBooking = true;
	public static boolean hasDemoVehicle;
	public static int demoVehicleIdx = -1;
	public static boolean bookingDetailsEnabled = true;
	/**
	 * Upper-case like a constant, but not final, so it can be reassigned like every other field
	 * here.
	 */
	public static boolean FETCH_DRIVER_INFO = true;
}
