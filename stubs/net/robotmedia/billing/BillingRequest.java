// Stand-in for the robotmedia billing library's request: only its response codes are used.
package net.robotmedia.billing;

public class BillingRequest {

	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_BILLING_UNAVAILABLE
	}
}
