package com.valbedor.util.connection;

import java.io.UnsupportedEncodingException;

/**
 * 使用 Http 访问网址时，继承 CPHttpConnection 类
 *
 */
public class Http extends CPHttpConnection {

	/**
	 * 构造方法， URL 为 httpURL (请求服务器地址),超时时间为 timeOut
	 *
	 * @param httpURL
	 *            请求地址
	 * @param timeOut
	 *            超时时间
	 */
	public Http(String httpURL, String timeOut) {
		URL = httpURL;
		this.timeOut = timeOut;
	}

	/**
	 * 调用该方法得到请求的返回值
	 */
	public byte[] getReceiveData() {
		return receiveData;
	}

	public static void main(String[] ar) {
		Http http = new Http("http://203.0.113.83/scRecon/serv/writeOff","6000");
        http.setLenType(0);
		http.sendMsg("");
		byte [] rsvData = http.getReceiveData();

		String s;
		try {
			s = new String(rsvData, "UTF-8");
			System.out.println("rcv=["+s+"]");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}


}
