package com.valbedor.error;

/**
 * 用来提供消息格式，方便配置输出信息
 * 
 */

public interface MessageImpl {
	/**
	 * 返回消息串
	 */
	public String getMessage();
	
	/**
	 * 返回错误码
	 */
	public int getErrorCode();
}
