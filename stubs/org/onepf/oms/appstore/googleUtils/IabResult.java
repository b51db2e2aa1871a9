/* Stand-in for OpenIAB's billing result. */
package org.onepf.oms.appstore.googleUtils;

/**
 * Takes a success flag directly, unlike OpenIAB's response code.
 */
public class IabResult {
	private final boolean success;

	public IabResult(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isFailure() {
		return !success;
	}
}
