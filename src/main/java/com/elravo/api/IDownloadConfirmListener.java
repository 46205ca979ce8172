/*
 * Marker type, with no methods, for download-confirmation listeners.
 */
package com.elravo.api;

public interface IDownloadConfirmListener {
}
