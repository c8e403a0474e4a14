/*
 * HTTP connection built on the JDK's internal sun.net classes that sends requests through the
 * given proxy host and port. connect sets up the client and request stream only on its first call.
 */
package com.fennonia.jpget;

import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;

import sun.net.www.http.HttpClient;
import sun.net.www.protocol.http.HttpURLConnection;

public class ProxyConnection extends HttpURLConnection
{
	String proxy;
	int port;

	public ProxyConnection(URL url, String proxy, int port) throws IOException
	{
		super(url, proxy, port);
		this.proxy = proxy;
		this.port = port;
	}

	public void connect() throws IOException
	{
		if (!connected)
		{
			http = new HttpClient(url, proxy, port);
			ps = (PrintStream)http.getOutputStream();
			connected = true;
		}
	}
}
