/*
 * Memberless marker type, implemented by the empty ReportItemImpl.
 */
package com.valsalor.dvsdk.termor.report;

public interface ReportItem {
}
