package com.norvabex.sspsdk.ssp.trueview;

import com.norvabex.sspsdk.constant.CardLayoutStyle;

import org.json.JSONObject;

/**
 * Which guide layers the rewarded video screen shows, from the ad's creative "layer" object:
 * "endGuide", "cardGuide", "playerGuide", "cardReady" and "suppressGuide".
 */
public final class LayerStrategy {
    private final JSONObject layer;

    public LayerStrategy(JSONObject layer) {
        // A null layer makes every flag false.
        this.layer = layer != null ? layer : new JSONObject();
    }

    /**
     * style is not read by any of these. Each answer is the layer's flag, false when missing.
     */
    public boolean shouldShowEndGuide(CardLayoutStyle style) {
        return layer.optBoolean("endGuide");
    }

    public boolean shouldShowCardGuide(CardLayoutStyle style) {
        return layer.optBoolean("cardGuide");
    }

    public boolean shouldShowPlayerGuide(CardLayoutStyle style) {
        return layer.optBoolean("playerGuide");
    }

    /** The app is told when the card is ready (see TrueViewLayout.CardListener). */
    public boolean shouldNotifyCardReady(CardLayoutStyle style) {
        return layer.optBoolean("cardReady");
    }

    public boolean isGuideSuppressed(CardLayoutStyle style) {
        return layer.optBoolean("suppressGuide");
    }
}
