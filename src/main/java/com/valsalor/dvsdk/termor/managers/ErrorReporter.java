package com.valsalor.dvsdk.termor.managers;

import android.util.Base64;
import android.util.Log;

import com.valsalor.dvsdk.termor.LogMode;
import com.valsalor.dvsdk.termor.report.LocalBroadcastSender;
import com.valsalor.dvsdk.termor.report.PayloadCompressor;
import com.valsalor.dvsdk.termor.response.BootstrapResponse;

import java.io.IOException;
import java.util.Arrays;

public class ErrorReporter implements ExceptionHandler {

    /**
     * This is static, so the limit is shared by all instances for the life of the process and is
     * never reset.
     */
    private static int reportCount = 0;
    private final RequestHandler requestHandler;
    private final PayloadCompressor encoder;
    private BootstrapResponse config;

    public ErrorReporter(RequestHandler requestHandler, PayloadCompressor encoder) {

        this.requestHandler = requestHandler;
        this.encoder = encoder;

    }

    public void setConfig(BootstrapResponse config) {
        this.config = config;
    }

    @Override
    public void handle(Exception e) {
        if (LocalBroadcastSender.getLogMode() == LogMode.DEBUG) {
            e.printStackTrace();
        }
        String message = Log.getStackTraceString(e);
        // A report is sent only when a configuration is set, it lists "errfb" feedback, and the
        // count is under getErrorReportLimit().
        if (this.config != null) {
            if (this.config.containsFeedback("errfb")) {
                // Example: getErrorReportLimit() of 3 allows at most 3 reports, and 0 or below allows
                // none.
                if (ErrorReporter.reportCount < this.config.getErrorReportLimit()) {
                    ErrorReporter.reportCount++;
                    // The count is raised before the try, so a compression IOException uses up a
                    // slot without sending anything.
                    try {
                        byte[] compress = this.encoder.compress(message);
                        Log.e("DV", "Compressed message = " + Arrays.toString(compress));
                        // The payload, not the raw trace, goes into the URL.
                        requestHandler.startErrorRequest(Base64.encodeToString(compress, Base64.URL_SAFE | Base64.NO_WRAP));
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }
}
