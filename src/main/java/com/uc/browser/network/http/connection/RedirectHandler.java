/*
 * Decides whether a status code is a redirect and, if so, checks the Location target, resolves a
 * relative target against the current url, and routes the result to exactly one RedirectCallback
 * method. A counter in each instance limits how many redirects are followed.
 */
package com.uc.browser.network.http.connection;

import android.text.TextUtils;

import com.uc.browser.download.core.Logger;
import com.uc.browser.download.util.HttpUtils;

import java.net.HttpURLConnection;
import java.net.URI;

/**
 * HTTP重定向控制
 */
public class RedirectHandler {

	/**
	 * Never reset, and BaseConnection keeps one handler per connection, so the count covers the
	 * whole redirect chain.
	 */
	private int redirectCount = 0;

	/**
	 * 处理重定向
	 *
	 * @return true表示已作为重定向处理
	 */
	public boolean handleRedirect(int code, final String curUrl, String newUrl, RedirectCallback callback) {
		// Codes 300 to 399 are handled here. Any other code returns false, so the caller reads the
		// body.
		if (code < HttpURLConnection.HTTP_MULT_CHOICE || code >= HttpURLConnection.HTTP_BAD_REQUEST) {
			return false;
		}

		if (TextUtils.isEmpty(newUrl)) {
			callback.onRedirectUrlError("");
			return true;
		}
		newUrl = HttpUtils.encodeSpaces(newUrl);
		Logger.info("[RedirectHandler] newUrl:" + newUrl);
		if (!HttpUtils.isSupportedUrl(newUrl)) {
			try {
				newUrl = URI.create(curUrl).resolve(newUrl).toString();
			} catch (Exception e) {
				callback.onRedirectUrlError(newUrl);
				Logger.warn("[RedirectHandler] createUrl error:" + e.getMessage());
				return true;
			}
		}

		// Exact string comparison after resolving; a redirect to the same url is reported as a
		// loop.
		if (curUrl.equals(newUrl)) {
			callback.onRedirectLoop();
			return true;
		}
		// Five redirects are followed, and the sixth reports onRedirectMax.
		if (redirectCount >= 5) {
			callback.onRedirectMax();
			return true;
		}

		// The counter goes up before onRedirect, because that callback runs the next request
		// synchronously, and that request reaches this method again.
		redirectCount++;
		callback.onRedirect(newUrl);
		Logger.debug("[RedirectHandler] cur redirect count:" + redirectCount);
		return true;
	}

	/**
	 * 响应重定向动作的回调接口
	 *
	 */
	public interface RedirectCallback {

		/**
		 * 在命中重定向时调用
		 *
		 */
		void onRedirect(String newUrl);

		/**
		 * 重定向url存在错误
		 *
		 * @param errorUrl 出错的url
		 */
		void onRedirectUrlError(String errorUrl);

		/**
		 * 到达最大重定向次数
		 */
		void onRedirectMax();

		/**
		 * 发生重定向回环
		 */
		void onRedirectLoop();
	}
}
