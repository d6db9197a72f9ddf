/*
 * Loads config.properties from the class path on the first lookup, then answers every key from the
 * cached Properties; synchronization ensures only one thread performs the load.
 */
package com.evreno.util;

import java.io.InputStream;
import java.util.Properties;

/**
 * @ClassName: MyProperties
 * @Description:读取类路径下的config.properties配置
 */
public class MyProperties {
	private static Properties properties;

	public static synchronized String getValue(String key) {
		if (properties == null) {
			properties = new Properties();
			try {
				InputStream in = MyProperties.class.getClassLoader().getResourceAsStream("config.properties");
				// A failed load still leaves an empty Properties in place, so later lookups return
				// null and the load is not retried.
				properties.load(in);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return properties.getProperty(key);
	}
}
