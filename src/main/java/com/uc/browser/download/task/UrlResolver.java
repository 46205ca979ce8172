/*
 * Contract turning a URL and an origin-and-file key into a resolved string.
 */
package com.uc.browser.download.task;

public interface UrlResolver {

    String resolve(String url, String originUrlAndFileKey);
}
