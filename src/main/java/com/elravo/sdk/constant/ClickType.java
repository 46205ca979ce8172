/*
 * The kind of an ad click; CLICK is its only value.
 */
package com.elravo.sdk.constant;

public enum ClickType {
    CLICK
}
