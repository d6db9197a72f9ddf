/*
 * Holds the public group id as a mutable static string.
 */
package com.evreno.util;

public class Constant {
	public static String PUBLICGROUPID = "1001";//公共群组编号
}
