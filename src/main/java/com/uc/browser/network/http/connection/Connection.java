package com.uc.browser.network.http.connection;

import com.uc.browser.download.pool.BufferBlock;

import java.util.HashMap;

/**
 * 表示一次HTTP传输连接，包括四个步骤：连接、request-head/post-body、response-head、response-content
 * 支持的方法：get/post、设置header、设置timeout、取消
 * 完成响应后，会调用回调函数进行回调，可获得：
 * 响应头(response headers)，在onSuccess的回调中
 * 响应中最重要的部分：响应内容(response content)，在onData的回调中
 */
public interface Connection {

	/**
	 * BaseConnection and HttpConnection move PENDING to RECEIVING once response headers are read,
	 * then to FINISHED when the body is done; CANCEL can be set at any time from another thread.
	 */
	enum ConnectionState {
		PENDING,    //  等待处理
		RECEIVING,  // 已经取得了连接
		FINISHED,   // 读取结束
		CANCEL,     // 取消的状态
		FAILED  // 失败的状态
	}

	/**
	 * 连接过程的回调
	 */
	interface ConnectionListener {
		// 连接出错
		void onError(int errorCode, String errorInfo);

		// 需要释放这个数据
		void onData(BufferBlock block);

		// 通知重定向
		void onRedirect(String url);

		// 通知连接成功
		void onSuccess(Connection connection);

		// 取消连接调用
		void onCancel(Connection conn);

		/**
		 * 连接上是否有人关心，如果没有人关心，那么连接就可以结束了
		 */
		boolean isActive();
	}

	void setTimeout(int connectTimeout, int receiveTimeout);

	void setExpectRecvLen(long len);

	void setMethod(HttpMethod method);

	void setProxy(String proxy);

	/**
	 * 设置请求头
	 *
	 * @param key   the key
	 * @param value the value
	 */
	void setHeader(String key, String value);

	/**
	 * 当MethodType为POST的时候，写的body数据
	 */
	void setPostData(byte[] data);

	/**
	 * 取得response的code
	 */
	int getResponseCode();

	/**
	 * 设置url（重定向后实际使用的url可能不同）
	 */
	void setUrl(String url);

	/**
	 * 获取响应头
	 *
	 * @return the response headers
	 */
	HashMap<String, String> getResponseHeaders();

	long getContentLength();

	long getContentRangeLength();

	/**
	 * 取消连接，可能会丢弃所有数据
	 */
	void cancel();

	/**
	 * 执行请求
	 */
	void execute();
}
