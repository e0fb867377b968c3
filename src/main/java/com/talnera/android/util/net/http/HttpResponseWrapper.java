/*
 * Holds a response's data, code and message as three strings and lets Android pass them between
 * components as a Parcelable.
 */
package com.talnera.android.util.net.http;

import android.os.Parcel;
import android.os.Parcelable;

public class HttpResponseWrapper implements Parcelable {
	public static final String RESULT_OK = "ok";
	public static final String RESULT_FAILD = "error";

	public String resultData;

	public String resultCode;

	public String resultMsg;

	/**
	 * Required by Parcelable; rebuilds an instance from a Parcel through the private constructor.
	 */
	public static final Parcelable.Creator<HttpResponseWrapper> CREATOR = new Parcelable.Creator<HttpResponseWrapper>() {
		public HttpResponseWrapper createFromParcel(Parcel in) {
			return new HttpResponseWrapper(in);
		}

		public HttpResponseWrapper[] newArray(int size) {
			return new HttpResponseWrapper[size];
		}
	};

	public HttpResponseWrapper() {

	}

	private HttpResponseWrapper(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order must match readFromParcel, because a Parcel is read back in the order
		// it was written.
		dest.writeString(resultData);
		dest.writeString(resultCode);
		dest.writeString(resultMsg);
	}

	public void readFromParcel(Parcel in) {
		resultData = in.readString();
		resultCode = in.readString();
		resultMsg = in.readString();
	}

}
