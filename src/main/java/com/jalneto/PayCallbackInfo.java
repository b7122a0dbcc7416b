package com.jalneto;

import java.io.Serializable;

/**
 * Payment outcome read by CmgePlaygroundSdkListener.onPayFinish, which looks only at statusCode.
 */
public class PayCallbackInfo implements Serializable {

	/**
	 * Equal to 0, the value onPayFinish treats as success.
	 */
	public static final int STATUS_SUCCESS = ILoginCallback.SUCCEEDED;
	public static final int STATUS_FAILURE = -1;

	/**
	 * 状态码。
	 */
	public int statusCode = STATUS_FAILURE;

	/**
	 * 状态描述。
	 */
	public String desc;

	public String feePointId;

	public String product_Id;

	public String currency;

	public int money;

	public String orderId;

	@Override
	public String toString() {
		return "PayCallbackInfo{" +
				"statusCode=" + statusCode +
				", desc='" + desc + '\'' +
				", feePointId='" + feePointId + '\'' +
				", product_Id='" + product_Id + '\'' +
				", currency='" + currency + '\'' +
				", money=" + money +
				'}';
	}
}
