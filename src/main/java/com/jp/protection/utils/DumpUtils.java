/*
 * Holds one public mutable static flag, false until some code sets it.
 */
package com.jp.protection.utils;

/**
 * Holder of the flag LicenseUtils tests in its loops.
 */
public class DumpUtils {

	public static class PropertyPresentationImpl {
		public static boolean loopBreakFlag = false;
	}
}
