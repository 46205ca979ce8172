/*
 * Maps an IOException to a numeric error code, first by exception type and, for a SocketException,
 * by its exact message, then logs the mapping. Any exception that matches no branch, such as the
 * InterruptedIOException thrown by readStream, keeps the value 801.
 */
package com.uc.browser.network.http.connection;

import com.uc.browser.download.core.Logger;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * 给Connection的实现如HttpConnection提供一些辅助方法
 */
public class ConnectionErrorCodes {

	/**
	 * 根据IOException来确定ErrorCode
	 * @param ioe ioe
	 * @return 错误码
	 */
	public static int determineErrorCode(IOException ioe) {
		int errorCode = 801;
		if (ioe instanceof SocketTimeoutException) {
			errorCode = 815;
		}
		else if (ioe instanceof SocketException) {
			// The message checks run before the subtype checks, so a ConnectException whose
			// message is "Connection reset" gets 820, not 811. A null message falls through to the
			// type checks.
			String message = ioe.getMessage();
			if ("Permission denied".equalsIgnoreCase(message)) {
				errorCode = 822;
			}
			else if ("Connection reset".equalsIgnoreCase(message)) {
				errorCode = 820;
			}
			else if (ioe instanceof NoRouteToHostException) {
				errorCode = 805;
			}
			else if (ioe instanceof ConnectException) {
				errorCode = 811;
			}
			else {
				errorCode = 807;
			}

		}
		else if (ioe instanceof UnknownHostException) {
			// UnknownHostException is not a SocketException, so it is tested in its own branch.
			errorCode = 804;
		}

		Logger.debug("[ConnectionUtil][determineErrorCode] ioe:" + ioe + " code:" + errorCode);
		return errorCode;
	}
}
