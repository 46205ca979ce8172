/*
 * Runs one HTTP request over HttpURLConnection on the calling thread. execute parses the url and
 * an optional proxy, opens and configures the connection, adds headers and the body, and reads the
 * response headers. It then either lets RedirectHandler restart the request at a new url, or feeds
 * the body, gunzipped when needed, through readStream. Failures become listener.onError codes
 * unless the request was cancelled. The finally block always disconnects and reports onCancel when
 * the state is CANCEL. cancel from another thread sets that state and interrupts the thread
 * running execute.
 */
package com.uc.browser.network.http.connection;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.uc.browser.download.util.HttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

/**
 * 基于HttpURLConnection的Connection实现，提供连接、GET、POST、gzip解压、https、HTTP代理、HTTP basic auth的支持
 */
public class HttpConnection extends BaseConnection {

	private HttpURLConnection connection;
	/**
	 * Created once when the class loads and shared by every instance.
	 */
	private static final TlsSocketFactory sslFactory;
	private static final HostnameVerifier hostnameVerifier;
	static {
		sslFactory = new TlsSocketFactory();
		hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
	}

	/**
	 * 设置https
	 *
	 * @param uConn HttpsURLConnection
	 */
	private static void applySsl(HttpsURLConnection uConn) {
		// Installed only when the factory built its SSLContext; otherwise the platform's default
		// socket factory stays in place.
		if (sslFactory.isAvailable()) {
			uConn.setSSLSocketFactory(sslFactory);
		}
		uConn.setHostnameVerifier(hostnameVerifier);
	}

	private static Proxy buildProxy(String proxy) {
		if (TextUtils.isEmpty(proxy)) {
			return null;
		}
		String host;
		int port = 80;
		// Splits "host:port" at the first colon, e.g. "proxy.local:8080" becomes host proxy.local
		// and port 8080. Without a colon, or with one at index 0, the whole string is the host on
		// port 80. A non-numeric port throws, and execute catches that and connects without a
		// proxy.
		int pos = proxy.indexOf(":");
		if (pos > 0) {
			host = proxy.substring(0, pos);
			port = Integer.parseInt(proxy.substring(pos + 1));
		}
		else {
			host = proxy;
		}
		SocketAddress addr = new InetSocketAddress(host, port);
		return new Proxy(Proxy.Type.HTTP, addr);
	}

	/**
	 * 设置连接参数：https、重定向、缓存、超时
	 */
	private void configureConnection() {
		if (connection instanceof HttpsURLConnection) {
			// Adjust SSL properties.
			applySsl((HttpsURLConnection) connection);
		}
		// Redirects are not followed automatically, so the 3xx status and Location header reach
		// RedirectHandler.
		connection.setInstanceFollowRedirects(false);
		connection.setDoInput(true);
		connection.setUseCaches(false);
		// Unset or non-positive values fall back to 30 s for connect and 90 s for read.
		int cTimeout = connectTimeout;
		if (cTimeout <= 0) {
			cTimeout = 30 * 1000;
		}
		int rTimeout = readTimeout;
		if (rTimeout <= 0) {
			rTimeout = 90 * 1000;
		}
		connection.setConnectTimeout(cTimeout);
		connection.setReadTimeout(rTimeout);
	}

	private void applyRequestHeaders(URL orgin) {
		final String hostKey = "Host";
		final String connectionKey = "Connection";
		final String acceptEncodingKey = "Accept-Encoding";
		final String acceptCharsetKey = "Accept-Charset";
		final String acceptKey = "Accept";
		{ // set basic auth
			URL url = connection.getURL();
			String userInfo = url.getUserInfo();
			// Basic auth comes from the url's user info only when no "Authorization" key exists.
			// The containsKey check is case-sensitive.
			if (!TextUtils.isEmpty(userInfo) && !requestHeaders.containsKey("Authorization")) {
				String auth = "Basic " + Base64.encodeToString(userInfo.getBytes(), Base64.NO_WRAP);
				connection.setRequestProperty("Authorization", auth);
			}
		}
		{ // set headers
			if (requestHeaders.size() > 0) {
				Iterator<Map.Entry<String, String>> ite = requestHeaders.entrySet().iterator();
				while (ite.hasNext()) {
					Map.Entry<String, String> entry = ite.next();
					// addRequestProperty appends a value instead of replacing one, so each caller
					// header is added as given.
					connection.addRequestProperty(entry.getKey(), entry.getValue());
					log("applyHeader", entry.getKey() + " : " + entry.getValue());
				}
			}
		}
		{   // 如果没有设置Host, 补充一下
			// The remaining blocks add a default only when a case-insensitive lookup finds no
			// caller value: Host taken from the url, Connection Keep-Alive, Accept-Encoding
			// identity so the server does not compress unless asked, Accept-Charset utf-8, and an
			// Accept list.
			String reqHost = HttpUtils.getHeaderValueIgnoreCase(hostKey, requestHeaders);
			if (TextUtils.isEmpty(reqHost)) {
				String host = HttpUtils.getHostPort(orgin, false);
				log("applyHeader", "add host:" + host);
				connection.addRequestProperty(hostKey, host);
			}
		}
		{   // 如果没有设置Connection, 重新设置
			String reqConn = HttpUtils.getHeaderValueIgnoreCase(connectionKey, requestHeaders);
			if (TextUtils.isEmpty(reqConn)) {
				log("applyHeader", "add Keep-Alive");
				connection.addRequestProperty(connectionKey, "Keep-Alive");
			}
		}
		{   // 没有设置Accept-Encoding则添加,禁用压缩
			String acceptTxt = HttpUtils.getHeaderValueIgnoreCase(acceptEncodingKey, requestHeaders);
			if (TextUtils.isEmpty(acceptTxt)) {
				connection.addRequestProperty(acceptEncodingKey, "identity");
			}
		}
		{   // 没有设置Accept-Charset则添加
			String acceptCharset = HttpUtils.getHeaderValueIgnoreCase(acceptCharsetKey, requestHeaders);
			if (TextUtils.isEmpty(acceptCharset)) {
				acceptCharset = "utf-8";
				connection.addRequestProperty(acceptCharsetKey, acceptCharset);
			}
		}
		{//accept
			String acceptTxt = HttpUtils.getHeaderValueIgnoreCase(acceptKey, requestHeaders);
			if (TextUtils.isEmpty(acceptTxt)) {
				connection.addRequestProperty(acceptKey,  "multipart/mixed,text/html,image/png,image/jpeg,image/gif,image/x-xbitmap,application/vnd.oma.dd+xml,*/*");
			}
		}
	}

	private void writeRequestBody() throws IOException {
		// A POST with null or empty postData sets the method but writes no body.
		if (this.method == HttpMethod.GET) {   // 目前只支持GET, POST
			connection.setRequestMethod("GET");
		}
		else if (this.method == HttpMethod.POST) {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			// POST数据
			byte[] data = this.postData;
			if (data != null && data.length > 0) {
				// Content-Length must be set before getOutputStream, because that call connects
				// and request headers can no longer change after that.
				connection.setRequestProperty("Content-Length", String.valueOf(data.length));
				OutputStream os = connection.getOutputStream();
				os.write(this.postData);
				os.close();
			}
		}
	}

	private void readResponseHeaders() throws IOException {
		try {
			// Sends the request and waits for the status line. The two runtime exceptions are
			// rethrown as checked ones so execute reports them: the IOException maps to 801
			// through determineErrorCode, and the MalformedURLException maps to 803.
			this.responseCode = connection.getResponseCode();
		} catch (IndexOutOfBoundsException e) {
			String log = "getResponseCode error:IndexOutOfBoundsException url:" + url;
			log("readRespHeader", log);
			throw new IOException(log);
		} catch (java.lang.NullPointerException e) {
			String log = "getResponseCode npe， url:" + url;
			log("readRespHeader", log);
			throw new MalformedURLException( log );
		}
		// The null key is the status-line entry and is skipped. Only the first value of each
		// header is kept.
		Map<String, List<String>> headers = connection.getHeaderFields();
		Iterator<Map.Entry<String, List<String>>> iterator = headers.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, List<String>> entry = iterator.next();
			if (entry.getKey() == null) {
				continue;
			}
			String key = entry.getKey();
			List<String> values = entry.getValue();
			if (values == null || values.size() <= 0) {
				continue;
			}
			responseHeaders.put(key, values.get(0));
			log("readRespHeader", key + " : " + values.get(0));
		}

		// Content-Length/Content-Range
		this.contentLength = HttpUtils.getHeaderLong(connection, "Content-Length", -1);
		// contentLength is -1 when Content-Length is missing. contentRangeLength takes the total
		// from Content-Range and otherwise stays -1.
		String contentRangeValue = connection.getHeaderField("Content-Range");
		HttpUtils.ContentRange contentRange = HttpUtils.parseContentRange(contentRangeValue);
		if (contentRange != null) {
			this.contentRangeLength = contentRange.totalLength;
		}

		log("readRespHeader", "code:" + responseCode + " contentLength:" + contentLength + " contentRangeLength:" + contentRangeLength);
		// check encoding
		String encoding = HttpUtils.getHeaderValueIgnoreCase("Content-Encoding", responseHeaders);
		// With gzip the header length counts compressed bytes, not what readStream will deliver,
		// so the length is cleared to -1.
		if ("gzip".equalsIgnoreCase(encoding)) {
			this.contentLength = -1;
		}
		else if (!TextUtils.isEmpty(encoding)) {
			log("readRespHeader", "Unkown content encoding: " + encoding);
		}
	}

	/**
	 * Closes the input stream first, then disconnects. An exception from getInputStream, for
	 * example on an error status, is logged and ignored. Setting the field to null makes later
	 * calls do nothing.
	 */
	private void disconnect() {
		HttpURLConnection conn = this.connection;
		if (conn != null) {
			log("safeClose", null);
			// 关掉之前，先拿input尝试一下
			try {
				conn.getInputStream().close();
			} catch (Exception e) {
				log("safeClose", "exp:" + e);
				e.printStackTrace();
			}
			conn.disconnect();
			this.connection = null;
		}
	}

	public HttpConnection(ConnectionListener listener) {
		super(listener);
	}

	/**
	 * Volatile because execute writes it and cancel reads and clears it from another thread.
	 */
	private volatile Thread workerThread;

	@Override
	public void cancel() {
		super.cancel();
		log("cancel", "thread:" + workerThread);
		// Null before execute starts or after an earlier cancel, so there is no thread to
		// interrupt.
		if (workerThread != null) { // 只有在真正执行了execute后才需要中断
			workerThread.interrupt();
			workerThread = null;
		}
	}

	@Override
	protected void release() {
		log("doRealCancel", null);
		disconnect();
	}

	@Override
	public void execute() {
		URL realUrl;
		try {
			log("execute", " proxy:" + this.proxy);
			workerThread = Thread.currentThread();

			realUrl = new URL(url);
			Proxy newProxy = null;
			try {
				newProxy = buildProxy(proxy);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A redirect re-enters execute on this object; the previous hop's connection is closed
			// before the next one is opened.
			disconnect();
			if (newProxy == null) {
				connection = (HttpURLConnection) realUrl.openConnection();
			}
			else {
				connection = (HttpURLConnection) realUrl.openConnection(newProxy);
			}

			configureConnection();
			applyRequestHeaders(realUrl);
			writeRequestBody();
			// Checked after the body is written and before blocking on the response.
			if (isCancelled()) {
				release();
				return;
			}
			long start = SystemClock.uptimeMillis();
			readResponseHeaders();
			long cost = SystemClock.uptimeMillis() - start;
			log("execute", "resp cost:" + cost);
			if (this.state == ConnectionState.CANCEL) {
				release();
				return;
			}
			// Under the lock cancel() takes, so a cancel that lands after the check above is kept.
			synchronized (this) {
				if (this.state != ConnectionState.CANCEL) this.state = ConnectionState.RECEIVING;
			}
			// For any 3xx, handleRedirect returns true, either after an error callback or after
			// onRedirect already ran a nested execute. Returning here keeps this call from reading
			// the body.
			String location = HttpUtils.getHeaderValueIgnoreCase("Location", responseHeaders);
			// 重定向
			if (redirectHandler.handleRedirect(responseCode, url, location, this)) {
				return;
			}

			// When no listener cares anymore, the body is skipped. onSuccess is not called, and
			// finally still disconnects.
			if (!listener.isActive()) {
				return;
			}

			InputStream is = connection.getInputStream();
			String encoding = HttpUtils.getHeaderValueIgnoreCase("Content-Encoding", responseHeaders);
			// Matches the gzip check in readResponseHeaders, which already cleared contentLength.
			if ("gzip".equalsIgnoreCase(encoding)) {
				log("execute", "use gzip");
				is = new GZIPInputStream(is);
			}
			// Returns on end of body or on cancel; a read failure propagates to the IOException
			// catch.
			readStream(is);
			if (isCancelled()) {
				release();
				return;
			}
			// onSuccess fires only after the whole body has been handed to onData.
			listener.onSuccess(this);
		}
		// 所有的失败和成功都要disconnect
		catch (MalformedURLException e) {
			// MalformedURLException is caught before IOException because it is a subclass. Each
			// catch reports an error only when not cancelled, because a cancel is reported as
			// onCancel in finally instead.
			e.printStackTrace();
			if (!isCancelled()) {
				listener.onError(803, "urlc malf url:" + e.getMessage());
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (!isCancelled()) {
				listener.onError(ConnectionErrorCodes.determineErrorCode(e), "urlc ioe:" + e.getMessage());
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			if (!isCancelled()) {
				listener.onError(814, "urlc ille:" + e);
			}
		} finally {
			// Runs on every path, so the connection is closed whether the request succeeded,
			// failed, redirected or was cancelled.
			disconnect();
			if (isCancelled()) {
				listener.onCancel(this);
			}
		}
	}
}
