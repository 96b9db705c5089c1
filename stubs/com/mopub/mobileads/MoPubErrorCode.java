// Stand-in for the MoPub SDK's ad error codes: the one code the stand-in ads report.
package com.mopub.mobileads;

public enum MoPubErrorCode {
	NO_FILL
}
