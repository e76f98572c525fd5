/*
 * Implements ReportItem with no fields or behaviour of its own.
 */
package com.valsalor.dvsdk.termor.report;

public class ReportItemImpl implements ReportItem {
}
