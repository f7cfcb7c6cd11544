/*
 * Logs and checks the client address of servlet requests. logIp writes the address from getIp to
 * the trace log. ipAllowed matches the remote address against a set of allowed entries.
 */
package com.valbedor.util;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class AccessUtil {
	public static void logIp(Object resource, HttpServletRequest request) {
		logIp(resource.getClass().getName(), request);
	}

	public static void logIp(String resource, HttpServletRequest request) {
		com.valbedor.util.log.TraceLog.info(resource, (new StringBuffer(
				"ipAddress=[")).append(getIp(request)).append("]").toString());
	}

	public static String getIp(HttpServletRequest request) {
		// A missing or empty X-Forwarded-For header falls back to the remote address; a present
		// header is returned whole.
		String ipAddr = request.getHeader("X-Forwarded-For") == null ? ""
				: request.getHeader("X-Forwarded-For");
		if ("".equals(ipAddr)) {
			ipAddr = request.getRemoteAddr() == null ? "" : request
					.getRemoteAddr();
		}
		return ipAddr;
	}

	public static boolean ipAllowed(HttpServletRequest request, Set allowIPSet) {
		String ip = request.getRemoteAddr() == null ? "" : request
				.getRemoteAddr();
		if (allowIPSet.contains(ip))
			return true;
		int pos = ip.lastIndexOf('.');
		if (pos <= 0)
			return false;
		String subIp = ip.substring(0, pos);
		if (allowIPSet.contains((new StringBuffer(subIp)).append(".*")
				.toString()))
			return true;
		pos = subIp.lastIndexOf('.');
		if (pos <= 0)
			return false;
		subIp = subIp.substring(0, pos);
		if (allowIPSet.contains((new StringBuffer(subIp)).append(".*")
				.toString()))
			return true;
		else
			return false;
	}
}
