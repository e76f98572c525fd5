/*
 * Declares a single callback that reports a boolean result flag.
 */
package com.elrilio.util;

public interface IPayCallBack {
	public void onResult(boolean isOk);
}
