/*
 * Hostname checks are passed to the HTTPS default verifier, which is read once when the class
 * loads.
 */
package com.valbedor.util.connection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 主机名校验。
 * 
 * 交由平台默认的主机名校验器进行校验
 */
class CPHostnameVerifier implements HostnameVerifier {

	private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection
			.getDefaultHostnameVerifier();
    
	public CPHostnameVerifier() {

	}

	public boolean verify(String hostname, SSLSession session) {
		// Delegating to an instance of this class would call back into itself, so a missing or
		// self-typed default rejects every host.
		if (PLATFORM_VERIFIER == null
				|| PLATFORM_VERIFIER instanceof CPHostnameVerifier) {
			return false;
		}
		return PLATFORM_VERIFIER.verify(hostname, session);
	}
	
}
