/*
 * Passes control on from servlet code in three ways. redirectUrl copies every map entry except
 * "url" into request attributes and forwards the request on the server to the "url" entry.
 * genForwarHtml builds an HTML page whose form posts every map entry as hidden fields to returnURL
 * and submits itself by script. sendMsg writes a prepared string to the response body. escapeHtml
 * encodes the strings placed in that page's attributes.
 */
package com.valbedor.util;

import com.valbedor.util.log.TraceLog;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * RedirectURL.java 重定向URL
 * 
 */
public class RedirectURL
{

	public RedirectURL()
	{
	}

	/**
	 * 功能：重定向解释工具
	 * 
	 * 参数格式： 参数key1:返回地址(URL) key2:Request_Attribute1 key3:Request_Attribute2
	 * ...
	 * 
	 * @param parameters 参数
	 * @param request 请求
	 * @param response 响应
	 */
	public void redirectUrl(HashMap parameters,
			HttpServletRequest request, HttpServletResponse response)
	{
		TraceLog.info("com.valbedor.fund.util.RedirectURL", "\u5f00\u59cb\u91cd\u5b9a\u5411\u4ea4\u6613\u5230\u5730\u5740:"
				+ (parameters == null ? null : (String) parameters.get("url")));

		// A null map produces only a fatal log entry, and no forward takes place.
		if (parameters != null)
		{
			Iterator ite = parameters.keySet().iterator();

			while (ite.hasNext())
			{
				String key = (String) ite.next();

				if (!"url".equals(key))
				{
					// 设置请求对象中属性
					request.setAttribute(key, parameters.get(key));
				}
			}

			// The forward runs after all attributes are set, so the target sees them. Servlet and
			// I/O failures are logged and not rethrown, so the caller gets no signal of them.
			try
			{
				request.getRequestDispatcher((String) parameters.get("url"))
						.forward(request, response);
			}
			catch (ServletException e)
			{
				TraceLog.logStackTrace("com.valbedor.fund.util.RedirectURL", e);
			}
			catch (IOException e)
			{
				TraceLog.logStackTrace("com.valbedor.fund.util.RedirectURL", e);
			}
		}
		else
		{
			TraceLog.fatal("com.valbedor.fund.util.RedirectURL", "\u4f20\u5165\u53c2\u6570\u9519\u8bef\uff01");
		}
	}
	
	/**
	 * 功能：返回参数转向页面
	 * 
	 * 参数格式：
	 * 参数key1:返回地址(URL)
	 * 参数key2:参数名称1
	 * 参数key3:参数名称2
	 * ...
	 * 参数target非空时作为表单的target
	 * 
	 * @param returnURL 返回地址
	 * @param parameters 参数
	 */
	public String genForwarHtml(String returnURL,HashMap parameters)
	{
		StringBuffer returnHtml = new StringBuffer("");
		
		// An empty returnURL yields an empty string, and no page is built.
		if (!"".equals(returnURL))
		{
			returnHtml.append("<html><body>");
			// A non-empty "target" entry names the window or frame the form posts into. The loop
			// below also emits that entry as a hidden field.
			String target = parameters.get("target") == null ? "" : (String) parameters.get("target");
			if ("".equals(target))
			{
				returnHtml.append("<form name='forwardForm' action='" + escapeHtml(returnURL) + "' method='POST'>");
			}
			else
			{
				returnHtml.append("<form name='forwardForm' target='" + escapeHtml(target) + "' action='"
						+ escapeHtml(returnURL) + "' method='POST'>");
			}
			
			Iterator keyIterator = parameters.keySet().iterator();
			Object key = null;
			
			while (keyIterator.hasNext())
			{
				key = keyIterator.next();				
				// Each value is cast to String, so the map must hold String values. Key and value
				// are escaped because they sit inside single-quoted attributes.
				returnHtml.append("  <input type='hidden' name='" + escapeHtml(key.toString()) + "' value='"
						+ escapeHtml((String) parameters.get(key)) + "'/>");
			}
			
			returnHtml.append("</form>");
			
			// The inline script submits the form when the page is loaded, so the browser posts the
			// fields to returnURL without any user action.
			returnHtml.append("<SCRIPT LANGUAGE='Javascript'>");
			returnHtml.append("<!--"+"\r\n");
			returnHtml.append("    document.forwardForm.submit();"+"\r\n"); 
			returnHtml.append(" -->");
			returnHtml.append("</SCRIPT>");
			
			returnHtml.append("</body>");		
			returnHtml.append("</html>   ");
			TraceLog.debug("com.valbedor.fund.util.RedirectURL", returnHtml.toString());
		}

		return returnHtml.toString();
	}

	/**
	 * 转义HTML属性值中的特殊字符，null原样返回
	 */
	private static String escapeHtml(String s)
	{
		if (s == null)
		{
			return null;
		}

		// Each of the five characters special in HTML is replaced by its entity, so a'b becomes
		// a&#39;b. All other characters pass through unchanged.
		StringBuffer sb = new StringBuffer(s.length());

		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);

			switch (c)
			{
				case '&':
					sb.append("&amp;");
					break;
				case '<':
					sb.append("&lt;");
					break;
				case '>':
					sb.append("&gt;");
					break;
				case '"':
					sb.append("&quot;");
					break;
				case '\'':
					sb.append("&#39;");
					break;
				default:
					sb.append(c);
			}
		}

		return sb.toString();
	}

	/**
	 * 发送报文
	 * 
	 * @param response 响应
	 * @param resultHTML 信息
	 */
	public static void sendMsg(HttpServletResponse response,String resultHTML)
	{
		OutputStream out = null;

		// getBytes encodes the string with the platform default charset. The finally block closes
		// the stream whether or not the write succeeded.
		try
		{
			// 获取结果返回的输出流
			out = response.getOutputStream();

			// 输出处理结果
			out.write(resultHTML.getBytes());
		}
		catch (IOException e)
		{
			TraceLog.fatal("\u56de\u590d\u62a5\u6587\u5931\u8d25" + e.getMessage() + "\u62a5\u6587\u5185\u5bb9" + resultHTML + "]");
			
			TraceLog.logStackTrace(RedirectURL.class.getName(), e);
		}
		finally
		{
			try
			{
				if (out != null)
				{
					// 关闭输出流
					out.close();
				}
			}
			catch (IOException ioex)
			{
				TraceLog.fatal("\u56de\u590d\u62a5\u6587\u5931\u8d25" + ioex.getMessage() + "]");
				
				TraceLog.logStackTrace(RedirectURL.class.getName(), ioex);
			}
		}
	}

}
