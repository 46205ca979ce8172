package com.elravo.sdk.business.detective;

/** Takes the reported ad actions; nothing reads them. */
public class AdDetective {
    private static final AdDetective INSTANCE = new AdDetective();

    /**
     * There is one shared instance for the whole process.
     */
    public static AdDetective getInstance() {
        return INSTANCE;
    }

    public void report(DetectiveExtraInfo info) {
    }
}
