/*
 * Turns views, click events and failures into the strings and maps sent with ad events, and adds
 * URL encoding and key-value joining; several methods are other names for the same builder.
 */
package com.norvabex.sspsdk.util;

import android.view.View;

import com.norvabex.sspsdk.constant.ExtraKey;
import com.norvabex.sspsdk.ssp.event.ClickEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the parameters that go with ad events: view coordinates, click parameters, error texts.
 */
public final class ParamUtils {
    private ParamUtils() {
    }

    /** The view's place on screen as "left,top,width,height"; "" for no view. */
    public static String getViewCoordinate(View view) {
        if (view == null) {
            return "";
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // A view at (30, 400) on screen, 300×250 in size, gives "30,400,300,250".
        return location[0] + "," + location[1] + "," + view.getWidth() + "," + view.getHeight();
    }

    public static String viewCoordinate(View view) {
        return getViewCoordinate(view);
    }

    public static String getViewInfo(View view) {
        return getViewCoordinate(view);
    }

    public static String getViewParams(View view) {
        return getViewCoordinate(view);
    }

    public static Map<ExtraKey, Object> getClickParams(ClickEvent event, View container) {
        // Holds three entries: the click area, the clicked view's coordinates from the event, and
        // the container's coordinates taken now.
        Map<ExtraKey, Object> params = new HashMap<>(4);
        params.put(ExtraKey.KEY_CLICK_AREA, event.getArea());
        params.put(ExtraKey.KEY_VIEW_COORDINATE, event.getViewInfo());
        params.put(ExtraKey.KEY_TOKEN_VIEW_COORDINATE, getViewCoordinate(container));
        return params;
    }

    public static Map<ExtraKey, Object> clickParams(ClickEvent event, View container) {
        return getClickParams(event, container);
    }

    /** The error text of an ad network (adn) failure. */
    public static String getErrorMessage(Object adn, int code, String message) {
        // Code 3 with message "timeout" gives "adn:<adn>;code:3;msg:timeout"; a null adn or
        // message shows as "null".
        return "adn:" + adn + ";code:" + code + ";msg:" + message;
    }

    public static String errorMessage(Object adn, int code, String message) {
        return getErrorMessage(adn, code, message);
    }

    public static String formatAdnError(Object adn, int code, String message) {
        return getErrorMessage(adn, code, message);
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static String urlEncode(String text) {
        // Null gives ""; other text is form-encoded in UTF-8, so a space becomes "+", and the raw
        // text comes back if encoding fails.
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /** "k{kvSeparator}v{separator}..."; skipEmpty leaves out keys whose value is null or "". */
    public static String join(Map<String, ?> params, String separator, String kvSeparator, boolean skipEmpty) {
        StringBuilder sb = new StringBuilder();
        // Pairs come out in the map's iteration order.
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            Object value = entry.getValue();
            // Values are tested by their String form, so only null values and values that print as
            // "" are skipped.
            if (skipEmpty && (value == null || "".equals(String.valueOf(value)))) {
                continue;
            }
            // The separator goes only between written pairs, so skipped entries leave no doubled
            // separators: {a=1, b="", c=2} with "&", "=" and skipEmpty gives "a=1&c=2", and
            // without skipEmpty gives "a=1&b=&c=2".
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(entry.getKey()).append(kvSeparator).append(value);
        }
        return sb.toString();
    }
}
