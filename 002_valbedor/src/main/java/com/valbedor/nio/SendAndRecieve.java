/*
 * Sends one request over a plain TCP socket and reads back one response. On failure it records a
 * message and error code, which callers read through the MessageImpl interface. Callers must call
 * open first. Each send method then opens streams, writes the request, reads a single buffer of at
 * most MAXLEN bytes and always closes the connection, so every request needs a new open. The reply
 * is kept as text in responseData or as raw bytes in responseBytes, depending on the send used.
 */
package com.valbedor.nio;

import com.valbedor.error.MessageImpl;
import com.valbedor.util.log.TraceLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;

public class SendAndRecieve implements MessageImpl {
	/**
	 * Each send does one read into a buffer of this size, so a longer or split reply is cut to
	 * whatever the first read returned.
	 */
	public final static int MAXLEN = 2048;
	public final static int PORT_DEFAULT = 80;

	private Socket socket = null;
	private BufferedOutputStream out = null;
	private BufferedInputStream in = null;
	private String ipAddress = null;
	private int port;
	/**
	 * Milliseconds, set as the socket read timeout just before writing.
	 */
	private int timeOut = 20000;
	private boolean isOpen = false;

	private String responseData = null;
	private byte[] responseBytes = null;
	/**
	 * message and errorCode are only assigned on failures, so after a success they still hold the
	 * values of the last failure.
	 */
	private String message = "";
	private int errorCode = 0;

	public SendAndRecieve(String ipAddress, int port) {
		this.ipAddress = ipAddress;
		this.port = port;
	}

	public SendAndRecieve(String ipAddress, int port, int timeOut) {
		this.ipAddress = ipAddress;
		this.port = port;
		this.timeOut = timeOut;
	}

	/**
	 * Replacing the socket does not set isOpen, so the send methods still need a prior successful
	 * open.
	 */
	public void setSocket(Socket socket) {
		this.socket = socket;
	}

	public String getResponseData() {
		return responseData;
	}

	/**
	 * 返回错误信息
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * 返回错误代码
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * 打开socket连接
	 * 
	 * @return 成功 true, 失败 false
	 */
	public boolean open() {
		// These two early exits set message but leave errorCode unchanged.
		if (port == 0) {
			message = "对方服务端口设置成0";
			return false;
		}

		if (ipAddress == null) {
			message = "对方主机地址未配置.";
			return false;
		}

		try {
			socket = new Socket(ipAddress, port);
		} catch (UnknownHostException e) {
			message = "找不到对方主机";
			errorCode = -12;
			return false;
		} catch (IOException e) {
			message = "通讯建链失败";
			errorCode = -14;
			return false;
		}
		isOpen = true;
		return true;
	}

	/**
	 * 发送数据，响应以原始字节保存
	 * 
	 * @return 成功 成功true, 失败 false
	 */

	public boolean send4Bytes(String data) {
		if (!isOpen) {
			message = "尚未建立连接";
			return false;
		}

		try {
			out = new BufferedOutputStream(socket.getOutputStream());
			in = new BufferedInputStream(socket.getInputStream());
		} catch (IOException e) {

			message = "打开读写失败";
			errorCode = -14;
			close();
			return false;
		}

		byte[] bData = data.getBytes();
		try {
			// The timeout applies to the read below. A read timeout throws SocketTimeoutException,
			// an InterruptedIOException, which maps to -52; other I/O errors map to -53.
			socket.setSoTimeout(timeOut);
			out.write(bData);
			out.flush();
		} catch (InterruptedIOException e) {
			message = "发送数据超时";
			errorCode = -52;
			close();
			return false;
		} catch (IOException e) {
			message = "发送时出错";
			errorCode = -53;
			close();
			return false;
		}

		// 读取服务器端返回
		try {
			responseBytes = new byte[MAXLEN];
			int rcvLen = in.read(responseBytes);
			// read returns -1 at end of stream, which is clamped to 0 and gives an empty array; a
			// 100-byte reply gives a 100-byte array.
			responseBytes = Arrays.copyOf(responseBytes, Math.max(rcvLen, 0));
		} catch (InterruptedIOException e) {
			message = "接收数据超时";
			errorCode = -52;
			return false;
		} catch (IOException e) {
			message = "接收数据时出错";
			errorCode = -53;
			return false;
		} finally {
			close();
		}

		return true;
	}

	/**
	 * 发送交易请求
	 * 
	 * @param data
	 *            数据内容
	 * @return 成功 成功true, 失败 false
	 */
	public boolean send(String data) {
		if (!isOpen) {
			message = "尚未建立连接";
			return false;
		}

		try {
			out = new BufferedOutputStream(socket.getOutputStream());
			in = new BufferedInputStream(socket.getInputStream());
		} catch (IOException e) {

			message = "打开读写失败";
			errorCode = -14;
			close();
			return false;
		}

		byte[] bData = data.getBytes();
		try {
			socket.setSoTimeout(timeOut);
			out.write(bData);
			out.flush();
		} catch (InterruptedIOException e) {
			message = "发送数据超时";
			errorCode = -52;
			close();
			return false;
		} catch (IOException e) {
			message = "发送时出错";
			errorCode = -53;
			close();
			return false;
		}

		// 读取服务器端返回
		int rcvLen = 0;
		// Cleared before reading, so a failed or empty read leaves null instead of the previous
		// reply.
		responseData = null;
		try {
			bData = new byte[MAXLEN];
			rcvLen = in.read(bData);
		} catch (InterruptedIOException e) {
			message = "接收数据超时";
			errorCode = -52;
			return false;
		} catch (IOException e) {
			message = "接收数据时出错";
			errorCode = -53;
			return false;
		} finally {
			close();
		}

		// rcvLen is -1 at end of stream and can also be 0; both leave responseData null while the
		// method still returns true.
		if (rcvLen > 0) {
			responseData = new String(bData, 0, rcvLen);
		}

		return true;
	}

	public boolean send(BufferedReader br) {
		if (!isOpen) {
			message = "尚未建立连接";
			return false;
		}

		try {
			out = new BufferedOutputStream(socket.getOutputStream());
			in = new BufferedInputStream(socket.getInputStream());
		} catch (IOException e) {

			message = "打开读写失败";
			errorCode = -14;
			close();
			return false;
		}

		byte[] bData;
		try {
			socket.setSoTimeout(timeOut);
			String line = null;
			// readLine strips line terminators, so lines go out back to back: "a" and "b" are sent
			// as "ab".
			while ((line = br.readLine()) != null) {
				bData = line.getBytes();
				out.write(bData);
			}
			out.flush();
		} catch (InterruptedIOException e) {
			message = "发送数据超时";
			errorCode = -52;
			close();
			return false;
		} catch (IOException e) {
			message = "发送时出错";
			errorCode = -53;
			close();
			return false;
		} finally {
			try {
				if (br != null)
					br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// 读取服务器端返回
		int rcvLen = 0;
		responseData = null;
		try {
			bData = new byte[MAXLEN];
			rcvLen = in.read(bData);
		} catch (InterruptedIOException e) {
			message = "接收数据超时";
			errorCode = -52;
			return false;
		} catch (IOException e) {
			message = "接收数据时出错";
			errorCode = -53;
			return false;
		} finally {
			close();
		}

		if (rcvLen > 0) {
			responseData = new String(bData, 0, rcvLen);
		}

		return true;
	}

	/**
	 * 关闭socket连接
	 */
	public void close() {
		// Closes input, output and socket, then repeats this in the finally block in another
		// order. isOpen is reset only there, and only when a socket exists.
		try {
			if (in != null) {
				in.close();
			}

			if (out != null) {
				out.close();
			}

			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			TraceLog.debug(this, new StringBuffer("Can not Close IO ").append(e)
					.toString());
		} finally {
			try {
				// 关闭socket连接
				if (out != null) {
					out.close();
				}

				if (in != null) {
					in.close();
				}

				if (socket != null) {
					socket.close();
					isOpen = false;
				}
			} catch (IOException e) {
				TraceLog.error(this, e.getMessage());

			}
		}
	}

	public byte[] getResponseBytes() {
		return responseBytes;
	}

	public void setResponseBytes(byte[] responseBytes) {
		this.responseBytes = responseBytes;
	}
}
