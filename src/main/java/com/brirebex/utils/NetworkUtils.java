/*
 * Static helpers for reading and adjusting the device's network state. They collect local IP
 * address strings, report the active connection type, take a full Wi-Fi lock, fetch the public
 * address over HTTP, and set the keep-alive property by API level. Lookup and HTTP failures are
 * logged through Analytics with one shared tag and give a partial or empty string instead of
 * throwing.
 */
package com.brirebex.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class NetworkUtils
{
	public static long   timestamp;
	public static String publicIp;




	/**
	 * Prefixed with "ex_" to form the tag sent with every exception logged in this class.
	 */
	private static final String logTag = "r";


	/**
	 * Builds one space-separated string in three stages, each with its own catch, so a failure
	 * logs and keeps whatever was gathered so far. If all three stages fail, the result is the
	 * empty string.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static String getLocalIpAddresses()
	{
		String addresses = "";
		try
		{
			// getLocalHost is the static InetAddress method, so this lookup and the next ask the
			// same thing and the address normally appears twice. Only this first value has no
			// leading space.
			addresses += Inet4Address.getLocalHost().getHostAddress();
		}
		catch (Exception e)
		{
			Analytics.logException("ex_" + logTag, e);

		}

		try
		{
			addresses += " " + InetAddress.getLocalHost().getHostAddress();
		}
		catch (Exception e)
		{
			Analytics.logException("ex_" + logTag, e);
		}

		try
		{
			Enumeration<NetworkInterface> en          = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements())
			{
				NetworkInterface       intf                 = en.nextElement();

				// Loopback interfaces are skipped only for this inner loop; the loop below still
				// adds their addresses, so most addresses appear more than once.
				if (!intf.isLoopback())
				{

					for (Iterator<InterfaceAddress> iterator = intf.getInterfaceAddresses().iterator(); iterator.hasNext(); )
					{
						InterfaceAddress interfaceAddress = iterator.next();
						addresses += " " + interfaceAddress.getAddress().getHostAddress();
					}

				}
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); )
				{
					InetAddress inetAddress = enumIpAddr.nextElement();
						addresses += " " + inetAddress.getHostAddress();
				}
			}
		}
		catch (Exception e)
		{
			Analytics.logException("ex_" + logTag, e);
		}

		return addresses;
	}


	public static String getNetworkType(Context appContext)
	{
		ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null result means there is no active network, reported as "none".
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null)
			return "none";

		return ni.getTypeName();
	}



	/**
	 * The caller owns the returned lock and must release it, since no reference is kept here.
	 */
	public static WifiManager.WifiLock acquireWifiLock(Context appContext)
	{
		WifiManager.WifiLock wifiLock;
		WifiManager          wifiManager = ((WifiManager) appContext.getSystemService(Context.WIFI_SERVICE));


		wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "MyWifiLock");

		wifiLock.acquire();

		return wifiLock;


	}


	// returns the public ip as reported by an external service
	public static String fetchPublicIp()
	{
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet    httpGet    = new HttpGet("http://whatismyip.akamai.com");

		HttpResponse response;

		try
		{
			// Only IOException is caught; it is logged and gives an empty string, while other
			// exceptions reach the caller.
			response = httpClient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			return EntityUtils.toString(entity);
		}
		catch (IOException e)
		{
			Analytics.logException("ex_"+logTag, e);
		}

		return "";
	}



	// disables http keep-alive below API 8 and on API 16 to 20
	public static void configureHttpKeepAlive()
	{
		// This evaluates as A || (B && C): SDK 18 is at least 16 and below 21, so keep-alive is
		// turned off, while SDK 9 or 21 leaves the property untouched.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP)
			System.setProperty("http.keepAlive", "false");
	}

}
