/*
 * Reports JVM heap figures and the operating system load average as plain values or text. Byte
 * counts are divided by 1048576 (2^20), so each figure is whole megabytes, rounded down.
 */
package com.gb.ap4.common.util;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;

public class SystemUtils {

	public static String logMemory(){
		final StringBuffer buffer = new StringBuffer();
		buffer.append(": memory: ").append("Max = ").append(Runtime.getRuntime().maxMemory() / 1048576)
        .append(" MB");
		buffer.append(", Total = ").append(Runtime.getRuntime().totalMemory() / 1048576).append(" MB");
		buffer.append(", Free = ").append(Runtime.getRuntime().freeMemory() / 1048576).append(" MB");  
		return buffer.toString();
	}
	
	/**
	 * Per the platform MXBean contract, a negative value means the load average is unavailable on
	 * this system.
	 */
	public static double getSystemLoad(){
		OperatingSystemMXBean systemMXBean = ManagementFactory.getOperatingSystemMXBean();
		double systemLoad = systemMXBean.getSystemLoadAverage();
		return systemLoad;		
	}
}
