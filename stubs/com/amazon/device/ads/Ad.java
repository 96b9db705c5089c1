// Stand-in for the Amazon Mobile Ads ad interface, passed to the listener callbacks.
package com.amazon.device.ads;

public interface Ad {
}
