package com.elravo.sdk.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * AdnStatus has source retention, so its values are never checked at run time.
 */
public class SdkConstants {

    /** -1 idle, 0 failed, 1 received, 2 timed out, 3 failed after timeout, 4 received after timeout, 5 loading. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AdnStatus {
    }
}
