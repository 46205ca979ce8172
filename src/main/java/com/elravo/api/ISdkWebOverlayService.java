/*
 * Marker service type, with no methods, for web overlays.
 */
package com.elravo.api;

public interface ISdkWebOverlayService {
}
