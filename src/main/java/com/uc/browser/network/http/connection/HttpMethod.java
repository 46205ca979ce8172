/*
 * Lists the request methods writeRequestBody handles: GET, and POST with a body.
 */
package com.uc.browser.network.http.connection;

/**
 * 支持的HTTP METHOD
 */
public enum HttpMethod {
	GET,
	POST
}
