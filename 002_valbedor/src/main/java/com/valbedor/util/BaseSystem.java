/*
 * Holds process-wide static settings. When the class loads, it copies every key beginning with
 * "log4j" from the log4j resource bundle into log4jProperties. An application config is loaded
 * once through loadConfigFile and read through getParambyName. getWebAppRootPath derives the web
 * application root from where this class file sits. Exceptions during loading are only printed,
 * which leaves the fields null.
 */
package com.valbedor.util;

import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

import toolkit.util.Resource;

public class BaseSystem {
	private static String WEB_APP_ROOT = null;
	public static String lOG4j_CONFIG_FILE;
	private static ResourceBundle logBundle = null;
	public static Properties log4jProperties = null;
	private static Properties configProperties = null;

	static {
		try {
			logBundle = ResourceBundle.getBundle("log4j");
			log4jProperties = getLog4jProperties();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static Properties getLog4jProperties() {
		// Cached after the first build, so later calls return the same object.
		if (log4jProperties == null) {
			Properties properties = new Properties();
			Enumeration enumeration = logBundle.getKeys();
			while (enumeration.hasMoreElements()) {
				String tKey = (String) enumeration.nextElement();
				if (tKey.startsWith("log4j")) {
					System.out.println((new StringBuffer("tKey:=[")).append(
							tKey).append("]").toString());
					properties.put(tKey, logBundle.getString(tKey));
				}
			}
			log4jProperties = properties;
		}
		return log4jProperties;
	}

	public static String getParambyName(String paramName) {
		String paramValue = null;
		// Before loadConfigFile has run, and for a blank name, this prints a notice and returns
		// null.
		if (configProperties == null || paramName == null
				|| paramName.trim().length() == 0) {
			System.out.println("无法获得参数配置信息");
		} else {
			try {
				paramValue = configProperties.getProperty(paramName);
				System.out.println(paramName);
			} catch (Exception e) {
				com.valbedor.util.log.TraceLog
						.error((new StringBuffer("没有设置参数：")).append(paramName)
								.toString());
			}
		}
		return paramValue;
	}

	public static void loadConfigFile(String configFileName) {
		System.out.println((new StringBuffer("configFileName=["))
				.append(configFileName).append("]").toString());
		// Only the first non-null file name is loaded; later calls keep the earlier properties.
		if (configFileName != null && configProperties == null) {
			Resource resource = new Resource(configFileName);
			configProperties = resource.getProperties();
		}
	}

	public static String getWebAppRootPath() {
		if (WEB_APP_ROOT == null) {
			// For example, "/srv/app/WEB-INF/classes/com/valbedor/util/BaseSystem.class" gives
			// "/srv/app/"; a path without "WEB-INF" makes substring throw.
			String tConfigFile = BaseSystem.class.getResource("BaseSystem.class")
					.getFile();
			WEB_APP_ROOT = tConfigFile.substring(0, tConfigFile
					.indexOf("WEB-INF"));
			// Strips the scheme that appears when the class is loaded from a jar URL.
			WEB_APP_ROOT = WEB_APP_ROOT.replaceAll("file:", "");
		}
		return WEB_APP_ROOT;
	}

}
