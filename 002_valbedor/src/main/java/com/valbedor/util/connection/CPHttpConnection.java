/*
 * Posts a UTF-8 body to the URL field and keeps the whole response body in receiveData, which a
 * caller reads after sendMsg returns true. URL and timeOut are protected fields that must be set
 * before sendMsg is called, and lenType chooses between a fixed Content-Length and chunked
 * sending.
 */
package com.valbedor.util.connection;

import com.valbedor.util.log.TraceLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;

/**
 * Http 连接基类：以 POST 方式向 URL 发送报文，应答的字节保存在 receiveData 中
 */
public class CPHttpConnection {

	/** 请求地址 */
	protected String URL;

	/** 超时时间（毫秒） */
	protected String timeOut;

	/** 应答数据 */
	protected byte[] receiveData;

	/** 0：按 Content-Length 发送，其它：分块发送 */
	private int lenType = 0;

	public void setLenType(int lenType) {
		this.lenType = lenType;
	}

	/**
	 * 发送报文
	 *
	 * @param msg 报文内容
	 * @return 成功 true，失败 false
	 */
	public boolean sendMsg(String msg) {
		// Cleared first so that a failed call leaves null rather than the previous response.
		receiveData = null;
		HttpURLConnection conn = null;
		try {
			byte[] data = msg.getBytes("UTF-8");
			conn = (HttpURLConnection) new java.net.URL(URL).openConnection();
			if (conn instanceof HttpsURLConnection) {
				((HttpsURLConnection) conn).setHostnameVerifier(new CPHostnameVerifier());
			}
			// timeOut holds milliseconds as text; a null or non-numeric value throws
			// NumberFormatException, which the catch turns into false. The same value bounds both
			// the connect and each read.
			int timeout = Integer.parseInt(timeOut);
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			if (lenType == 0) {
				// The length is the encoded byte count, not msg.length(), so multi-byte characters
				// are counted correctly; in the other branch, a chunk length of 0 lets the JDK use
				// its default chunk size.
				conn.setFixedLengthStreamingMode(data.length);
			} else {
				conn.setChunkedStreamingMode(0);
			}
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();

			// An HTTP error status such as 404 or 500 makes this throw, so those responses also
			// end in false with receiveData still null.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int len;
			while ((len = in.read(b)) != -1) {
				buffer.write(b, 0, len);
			}
			in.close();
			receiveData = buffer.toByteArray();
			return true;
		} catch (Exception e) {
			TraceLog.logStackTrace(this, e);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
