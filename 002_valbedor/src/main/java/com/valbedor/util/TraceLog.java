package com.valbedor.util;

public class TraceLog
{
	private static int logLevel = 0;

	public static int PRINT_ALL = 0;
	public static int PRINT_WARRING = 1;
	public static int PRINT_ERROR = 2;
	
	/**
	 * 输出调试信息
	 * 
	 * @param content 信息
	 */
	public static void log(String content)
	{

		if (logLevel == PRINT_ALL)
		{
			System.out.println(content);
		}
	}

	/**
	 * 输出错误信息
	 * 
	 * @param content 信息
	 */
	public static void logError(String content)
	{
		System.out.println(content);
	}

	/**
	 * 输出警告信息
	 * 
	 * @param content 信息
	 */
	public static void logWarnning(String content)
	{

		if ((logLevel == PRINT_ALL) || (logLevel == PRINT_WARRING))
		{
			System.out.println(content);
		}
	}

	/**
	 * 设置日志等级
	 * 
	 * @param level 日志等级
	 */
	public static void setLevel(int level)
	{
		logLevel = level;
	}
}
