package com.meltezo.adsdkgroup.model;

import android.view.View;

/**
 * A loaded ad; a banner or native ad carries the view to place, other ads show themselves.
 */
public class CAdData {
    private final View view;

    public CAdData(View view) {
        this.view = view;
    }

    /**
     * Null for an ad that shows itself, such as a rewarded video or a full-screen ad.
     */
    public View getView() {
        return view;
    }
}
