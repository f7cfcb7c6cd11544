/*
 * Sends HTML mail with optional file attachments, using settings read either from a classpath
 * properties resource or from a given Properties object. Each constructor copies the settings into
 * fields through init, and every send builds a new HtmlEmail from those fields via initMail.
 * getDefaultInstance caches one instance built from /mail.properties, while the other two
 * factories create a new instance on each call. Library errors while sending are logged and
 * reported as false.
 */
package com.valbedor.util.mail;

import com.valbedor.util.PropertiesUtil;
import com.valbedor.util.StringUtils;
import com.valbedor.util.log.TraceLog;

import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import org.apache.commons.mail.EmailAttachment;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.HtmlEmail;


public class MailUtil {

	private static MailUtil util = null;
	private static String MAIL_PROPERITES = "/mail.properties";
	private static final String DEFAULT_CHARSET = "GBK";
	private static Object lock = new Object();
	private String hostName = null;
	private String fromMail = null;
	private String fromName = null;
	private String authenticationName = null;
	private String authenticationPassword = null;
	private String charset = null;
	private boolean debug = false;
	private String rootPath = null;

	/**
	 * A missing or unreadable resource is logged and init is skipped, which leaves every setting
	 * null and debug false.
	 */
	private MailUtil(String classPath) {
		try {
			InputStream in = getClass().getResourceAsStream(classPath);
			Properties prop = new Properties();
			prop.load(in);
			in.close();
			init(prop);
		} catch (Exception e) {
			TraceLog.logStackTrace(this, e);
		}
	}

	private MailUtil(Properties prop) {
		init(prop);
	}

	/**
	 * An empty charset falls back to GBK, and debug is on only for the exact lowercase value true.
	 */
	private void init(Properties p) {
		Properties prop = PropertiesUtil.convert(p);
		hostName = prop.getProperty("host.name");
		fromMail = prop.getProperty("from.mail");
		fromName = prop.getProperty("from.name");
		authenticationName = prop.getProperty("authentication.name");
		authenticationPassword = prop.getProperty("authentication.password");
		charset = prop.getProperty("charset");
		if (StringUtils.isEmpty(charset)) {
			charset = DEFAULT_CHARSET;
		}
		if ("true".equals(prop.getProperty("debug"))) {
			debug = true;
		}
		rootPath = prop.getProperty("rootPath");
	}

	/**
	 * The null check and the creation both happen inside the lock, so only one default instance is
	 * ever built.
	 */
	public static MailUtil getDefaultInstance() {
		synchronized (lock) {
			if (util == null) {
				util = new MailUtil(MAIL_PROPERITES);
			}
		}
		return util;
	}

	public static MailUtil getInstance(String classPath) {
		return new MailUtil(classPath);
	}

	public static MailUtil getInstance(Properties prop) {
		return new MailUtil(prop);
	}
	

	public boolean sendMail(String subject, List targets, String htmlMsg) {
		return sendMail(subject, targets, null, htmlMsg);
	}


	/**
	 * targets must be non-null and hold Strings. Each attachment path is prefixed with rootPath by
	 * plain concatenation, so rootPath needs its trailing separator: /data/ and a.pdf give
	 * /data/a.pdf.
	 */
	public boolean sendMail(String subject, List targets, List attached,
			String htmlMsg) {
		try {
			HtmlEmail mail = initMail();
			mail.setSubject(subject == null ? "" : subject);
			for (int i = 0; i < targets.size(); i++) {
				mail.addTo((String) targets.get(i));
			}
			if (attached != null && attached.size() > 0) {
				for (int i = 0; i < attached.size(); i++) {
					EmailAttachment attach = new EmailAttachment();
					String path = (String) attached.get(i);
					if (!(rootPath == null || "".equals(rootPath))) {
						path = new StringBuffer(rootPath).append(path)
								.toString();
					}
					attach.setPath(path);
					attach.setDisposition(EmailAttachment.ATTACHMENT);
					mail.attach(attach);
				}
			}
			mail.setHtmlMsg(htmlMsg);
			mail.send();
			return true;
		} catch (EmailException e) {
			TraceLog.logStackTrace(this, e);
			return false;
		}
	}

	/**
	 * Library errors raised while applying these settings propagate to the sending method, which
	 * logs them and returns false.
	 */
	private HtmlEmail initMail() throws EmailException {
		HtmlEmail mail = new HtmlEmail();
		mail.setHostName(hostName);
		mail.setFrom(fromMail, fromName);
		mail.setAuthentication(authenticationName, authenticationPassword);
		mail.setCharset(charset);
		mail.setDebug(debug);
		return mail;
	}


}
