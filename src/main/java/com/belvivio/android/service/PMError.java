package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Error of service to be returned in callback or thrown.
 */
public class PMError extends Exception implements Parcelable {

	/**
	 * Creator for Parcelable implementation.
	 */
	static final class Creator implements Parcelable.Creator {
		public final Object createFromParcel(Parcel parcel) {
			return new PMError(parcel);
		}

		public final Object[] newArray(int size) {
			return new PMError[size];
		}
	}

	/**
	 * Parcelable creator to parcelize this class.
	 */
	public static final Parcelable.Creator<PMError> CREATOR = new Creator();

	/**
	 * Error type.
	 */
	private ErrorType type;
	/**
	 * Error message; can be null.
	 */
	private String message;
	/**
	 * Http error code for server side errors.
	 */
	private int httpCode;
	/**
	 * Specific error code from the bridge.
	 */
	private ErrorCode code = ErrorCode.UNKNOWN;

	/**
	 * Instantiate a PMError from a Parcel.
	 * 
	 * @param in
	 *            parcel that evolved in this object.
	 */
	public PMError(Parcel in) {
		// Read order must match writeToParcel: type name, message, HTTP code, error code name.
		// valueOf throws IllegalArgumentException for a name with no matching constant, so
		// renaming a constant breaks reading parcels written with the old name.
		type = ErrorType.valueOf(in.readString());
		message = in.readString();
		httpCode = in.readInt();
		code = ErrorCode.valueOf(in.readString());
	}

	/**
	 * Construct with error type only.
	 * 
	 * @param eType
	 *            error type.
	 */
	public PMError(final ErrorType eType) {
		type = eType;
		// Empty rather than null; the HTTP code stays 0 and the error code stays UNKNOWN.
		message = "";
	}

	/**
	 * Construct with error type and message.
	 * 
	 * @param eType
	 *            error type.
	 * @param eMessage
	 *            error message.
	 */
	public PMError(final ErrorType eType, final String eMessage) {
		type = eType;
		message = eMessage;
	}

	/**
	 * Construct service error for API call post error.
	 * 
	 * @param eMessage
	 *            non localized message got from API.
	 * @param eHttpCode
	 *            http error code extracted from answer.
	 */
	public PMError(final String eMessage, final int eHttpCode) {
		// API errors keep the default error code UNKNOWN.
		type = ErrorType.API;
		message = eMessage;
		httpCode = eHttpCode;
	}

	/**
	 * Construct error from bridge.
	 * @param pErrCode the error code from bridge
	 * @param pErrMessage the error message from bridge
	 */
	public PMError(final ErrorCode pErrCode, final String pErrMessage) {
		// Bridge errors leave the HTTP code at 0.
		type = ErrorType.BRIDGE;
		message = pErrMessage;
		code = pErrCode;
	}

	/**
	 * Getter for http code.
	 * 
	 * @return http code.
	 */
	public final int getHttpCode() {
		return httpCode;
	}

	/**
	 * Getter for error code
	 * 
	 * @return error code
	 */
	public final ErrorCode getCode() {
		return code;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String getMessage() {
		// Constructors accept a null message; callers get "" instead of null.
		return message != null ? message : "";
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Prints the raw field, so a null message shows as "null"; the error code is not included.
		sb.append("Type:").append(type).append("; Message:").append(message).append("; HTTP Code:").append(httpCode);
		return sb.toString();
	}

	@Override
	public void writeToParcel(final Parcel parcel, final int arg1) {
		// The type must be non-null here, since name() is called on it.
		parcel.writeString(type.name());
		parcel.writeString(message);
		parcel.writeInt(httpCode);
		parcel.writeString(code.name());
	}
}
