/*
 * Debounces clicks using one timestamp shared by all three methods. A call soon after the last
 * accepted click is reported as fast, and only accepted clicks move the timestamp.
 */
package com.yk.cosmo.tools;

public class ClickUtil {
    private static long lastClickTime;
    private static boolean isFast;
    private static int lastChannel = -1;

	/**
	 * Fast means within 500 ms of the last accepted click, not of the last call. For example,
	 * clicks at 0, 300 and 600 ms return false, true and false (600-0 ≥ 500).
	 */
	public static boolean isFastDoubleClick() {  
	    long time = System.currentTimeMillis();   
	    long timeD = time - lastClickTime;   
	    if ( 0 < timeD && timeD < 500) {   
	        isFast = true;
	    }   
	    else {   
	        lastClickTime = time;   
	        isFast = false;
	    }
	    return isFast;   
	}
	
	public static boolean isFastDoubleClick1() {  
	    long time = System.currentTimeMillis();   
	    long timeD = time - lastClickTime;   
	    if ( 0 < timeD && timeD < 1000) {   
	        isFast = true;
	    }   
	    else {   
	        lastClickTime = time;   
	        isFast = false;
	    }
	    return isFast;   
	}	
	
	/**
	 * A click counts as fast only for the same channel; a different channel is always accepted and
	 * becomes lastChannel.
	 */
	public static boolean isDoubleClick(int channelId) {  
	    long time = System.currentTimeMillis();   
	    long timeD = time - lastClickTime;   
	    if ( 0 < timeD && timeD < 500 && channelId == lastChannel) {   
	        isFast = true;
	    }   
	    else {   
	        lastClickTime = time;   
	        isFast = false;
	        lastChannel = channelId;
	    }
	    return isFast;   
	}		
}
