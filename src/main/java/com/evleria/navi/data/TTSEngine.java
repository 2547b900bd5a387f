/*
 * Loads the native "tts" library once at class initialization and exposes static native calls to
 * set source and destination directories, generate output and clean up.
 */
package com.evleria.navi.data;

public class TTSEngine {
	
	static {
		try 
		{
            System.loadLibrary("tts");
	    } 
	    catch(Exception e)
		{
            e.printStackTrace();
		}
	}
	
	public static native void setdesdir(String filepath);
	public static native void setsrcdir(String filepath);
	public static native int  gen(String filename,int len);
	public static native void clean();

}
