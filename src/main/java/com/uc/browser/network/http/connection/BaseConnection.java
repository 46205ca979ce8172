/*
 * Holds the request settings and response metadata that a connection implementation fills in, and
 * supplies readStream, which copies a response body into pooled BufferBlocks and passes each
 * filled block to the listener's onData. Redirect callbacks from RedirectHandler either report an
 * error code to the listener, or store the new url, clear the response fields and call execute
 * again on the same object. cancel only sets the volatile state. readStream and subclasses poll
 * isCancelled between steps and call the subclass's release to tear the connection down.
 */
package com.uc.browser.network.http.connection;

import android.os.SystemClock;
import android.text.TextUtils;

import com.uc.browser.download.core.Logger;
import com.uc.browser.download.pool.BufferBlock;
import com.uc.browser.download.pool.BufferPool;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.HashMap;

/**
 * 基类提供了readStream方法，读取stream中的数据到bufferPool中
 */
public abstract class BaseConnection implements Connection, RedirectHandler.RedirectCallback {

	protected HashMap<String, String> requestHeaders = new HashMap<>();
	protected HashMap<String, String> responseHeaders = new HashMap<>();
	/**
	 * -1 means not known yet. reset puts these fields back to -1 before a redirected request runs.
	 */
	protected int responseCode = -1;
	protected long contentLength = -1;
	protected long contentRangeLength = -1;
	protected HttpMethod method = HttpMethod.GET;
	protected int connectTimeout;
	protected int readTimeout;
	protected RedirectHandler redirectHandler;
	protected String url;
	private String shortUrl; // 打log时候用的，不实际使用
	protected String proxy;

	/**
	 * POST时写出的数据，GET不写
	 */
	protected byte[] postData;

	/**
	 * Volatile because cancel is called from another thread while the reading thread polls this
	 * field in readStream.
	 */
	protected volatile ConnectionState state = ConnectionState.PENDING;
	/**
	 * Zero means no limit on how much readStream reads. setExpectRecvLen ignores non-positive
	 * values, so once a limit is set it cannot be cleared back to zero through that method.
	 */
	protected volatile long expectedLength = 0; // 期望收到的长度
	protected long totalRead = 0; // 总共读取的长度

	// 读BUF收集超时的时间
	private static int slowReadInterval = 1000;
	// 读BUF数据，瞬时收集的长度门限
	private static int bufferThreshold = 1024;
	protected ConnectionListener listener;
	// 上次读取数据的时间
	private long lastReadTime;

	public BaseConnection(ConnectionListener listener) {
		this.redirectHandler = new RedirectHandler();
		this.listener = listener;
	}

	@Override
	public void setProxy(String proxy) {
		this.proxy = proxy;
	}

	private void updateShortUrl() {
		if (url.length() <= 10) {
			shortUrl = url;
		}
		else {
			shortUrl = url.substring(url.length() - 10);
		}
	}

	@Override
	public void setUrl(String url) {
		this.url = url;
		updateShortUrl();
	}

	@Override
	public HashMap<String, String> getResponseHeaders() {
		return this.responseHeaders;
	}

	@Override
	public long getContentLength() {
		return this.contentLength;
	}

	@Override
	public long getContentRangeLength() {
		return this.contentRangeLength;
	}

	protected void reset() {
		this.responseCode = -1;
		this.responseHeaders.clear();
		this.contentLength = -1;
		this.contentRangeLength = -1;
	}

	@Override
	public void onRedirectMax() {
		log("onRedirectMax", null);
		listener.onError(601, "redi url max");
	}

	@Override
	public void onRedirectLoop() {
		log("onRedirectLoop", null);
		listener.onError(602, "redi loop");
	}

	@Override
	public synchronized void cancel() {
		state = ConnectionState.CANCEL;
	}

	public boolean isCancelled() {
		return state == ConnectionState.CANCEL;
	}

	@Override
	public void setTimeout(int connectTimeout, int readTimeout) {
		log("setTimeout", "connectTimeout:" + connectTimeout + " " + "readTimeout:" + readTimeout);
		// A non-positive argument keeps the previous value, which starts at 0; HttpConnection then
		// replaces 0 with its own defaults.
		if (connectTimeout > 0) {
			this.connectTimeout = connectTimeout;
		}
		if (readTimeout > 0) {
			this.readTimeout = readTimeout;
		}

	}

	public void log(String action, String info) {
		StringBuilder builder = new StringBuilder();
		builder.append("[Connection]");
		builder.append("[").append(action).append("]");
		builder.append("[").append(this.shortUrl).append("]");
		if (!TextUtils.isEmpty(info)) {
			builder.append(info);
		}
		Logger.debug(builder.toString());
	}

	@Override
	public void setHeader(String key, String value) {
		this.requestHeaders.put(key, value);
	}

	@Override
	public void setMethod(HttpMethod method) {
		this.method = method;
	}

	@Override
	public void setPostData(byte[] postData) {
		this.postData = postData;
	}

	@Override
	public void setExpectRecvLen(long length) {
		log("setExpectRecvLen", " len:" + length + " Range:" + requestHeaders.get("Range"));
		if (length <= 0) {
			return;
		}
		this.expectedLength = length;
	}

	@Override
	public void onRedirect(String url) {
		// The url is updated before execute runs again, so the nested request uses the new target.
		// The outer execute returns only after the whole redirected request has finished on this
		// same thread.
		this.url = url;
		updateShortUrl();
		log("onRedirect", "url:" + url);
		listener.onRedirect(url);
		reset();
		execute();
	}

	@Override
	public void onRedirectUrlError(String errorUrl) {
		log("onRedirectUrlError", "url:" + errorUrl);
		listener.onError(612, "redi url err:" + errorUrl);
	}

	@Override
	public int getResponseCode() {
		return this.responseCode;
	}

	/**
	 * 将输入流中的数据读取到bufferPool中
	 * @param inputStream 输入流，response
	 */
	protected final void readStream(final InputStream inputStream) throws IOException {
		// Baseline time for detecting a slow read on the first pass through the loop.
		lastReadTime = SystemClock.uptimeMillis();
		BufferBlock block = null;
		boolean isEOF = false;
		int loopCount = 0;
		while (!isCancelled()) {
			if (block == null) {
				try {
					// acquire can throw InterruptedException, so an interrupt sent by a subclass's
					// cancel ends a wait here.
					block = BufferPool.acquire();
				} catch (InterruptedException e) {
					e.printStackTrace();
					// Not the end of the body: execute() reports an error, or onCancel if cancelled.
					throw new InterruptedIOException("acquire interrupted");
				}
			}
			// Checked again after acquiring, because a wait for a block can span a cancel.
			if (isCancelled()) {
				BufferPool.release(block);
				release();
				return;
			}

			// Free space in the block, capped by what is still expected. Example: expected 10000
			// with totalRead 9500 caps toRead at 500 even when the block has more room.
			int toRead = block.data.length - block.length;
			if (expectedLength > 0) {
				long restLen = expectedLength - totalRead;
				if (restLen < toRead) {   // 不能超出期望长度
					toRead = (int)restLen;
					// restLen is negative once totalRead has passed expectedLength. A zero-length
					// read then returns 0, which the check below treats as end of body.
					if (toRead < 0) {
						toRead = 0;
					}
				}
			}
			int bytesRead;
			try {
				long startReadTime = 0;
				// Only the first five reads are timed and logged.
				if (loopCount < 5) {
					startReadTime = SystemClock.uptimeMillis();
				}
				bytesRead = inputStream.read(block.data, block.length, toRead);
				if (loopCount < 5) {
					loopCount++;
					long costTime = SystemClock.uptimeMillis() - startReadTime;
					log("readContentStream", "read call:" + loopCount + " cost:" + costTime + " len:" + bytesRead + " url:" + url);
				}
			} catch (IOException e) {
				BufferPool.release(block);
				throw e;
			}
			// -1 means end of stream, and 0 comes from a zero-length read. An empty block is
			// released here, so onData only ever receives blocks holding at least one byte.
			if (bytesRead <= 0) {
				// 最后一块是空的则直接释放
				if (block.length == 0) {
					BufferPool.release(block);
					state = ConnectionState.FINISHED;
					return;
				}
				isEOF = true;
			} else {
				block.length += bytesRead;
				totalRead += bytesRead;
			}

			if (expectedLength > 0 && totalRead == expectedLength) {
				isEOF = true;   // 收完了
			}

			// 该块时间过长了，或者已经读完了，那么就发送。否则给该块继续填数据
			long readTime = SystemClock.uptimeMillis();
			// The block is flushed when more than 1000 ms passed since the previous read, the body
			// is done, or fewer than 1024 bytes are free. Otherwise the loop keeps filling the
			// same block.
			boolean slowRead = readTime - lastReadTime >= slowReadInterval;
			lastReadTime = readTime;
			if (!isEOF && !slowRead && block.data.length - block.length >= bufferThreshold) {
				// buffer还有足够的空间
				continue;
			}

			// After onData the listener owns the block and must release it. The block is only
			// released here when a cancel happened first.
			if (!isCancelled()) {
				// 进行回调
				listener.onData(block);
			} else {
				BufferPool.release(block);
			}
			block = null;
			if (isEOF) {   // 收完了
				state = ConnectionState.FINISHED;
				return;
			}
		}
		// Reached only when the loop ends because of a cancel.
		release();
		if (block != null) {
			BufferPool.release(block);
		}
	}

	protected abstract void release();
}
