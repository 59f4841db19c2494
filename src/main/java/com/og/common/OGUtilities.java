/*
 * Static helpers that convert byte buffers between GBK and UTF-8, and end the app's own process.
 */
package com.og.common;

public class OGUtilities
{
	public static byte[] convertGBKToUTF8(byte[] data)
	{
		byte[] result = null;
		// On an unsupported charset or null input, the exception is printed and null is returned.
		try 
		{
			result = new String(data, "GBK").getBytes("UTF-8");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return result;
	}
	
	public static byte[] convertUTF8ToGBK(byte[] data)
	{
		byte[] result = null;
		try 
		{
			result = new String(data, "UTF-8").getBytes("GBK");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return result;
	}
	
	public static void shutDown()
	{
		// Kills this process by its own pid.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
