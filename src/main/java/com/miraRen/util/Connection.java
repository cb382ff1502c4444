/*
 * Sends one text request over a TCP socket and returns the server's reply as a string. Host and
 * port come from the server.ip and server.port system properties, with built-in defaults, and
 * every call opens and closes its own socket.
 */
package com.miraRen.util;

import android.app.Activity;

import java.io.InputStream;
import java.io.PrintStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class Connection {

	public String serverIP=System.getProperty("server.ip", "203.0.113.10");
	public int serverPort=Integer.getInteger("server.port", 5150);

	private Activity act=null;

	public Connection(Activity act) {
		super();
		this.act = act;
	}

	/**
	 * Returns null if connecting, writing or reading throws; if the server closes the stream
	 * before the closing tag arrives, returns whatever was read, which may be an empty string.
	 */
	public String getResponse(String data) {
		String returnData = null;
		Socket socket = null;
		PrintStream pout = null;
		InputStream bin = null;

		try {

			socket = new Socket();
			InetAddress addr = Inet4Address.getByName(this.serverIP);
			int servertimeout = 30000;
			// Each read blocks at most 30 seconds and the connect at most 15; either timeout
			// throws, so the call returns null.
			socket.setSoTimeout(servertimeout);
			socket.connect(
					new InetSocketAddress(addr, this.serverPort), 15000);
			pout = new PrintStream(socket.getOutputStream());
			bin = socket.getInputStream();
			pout.print(data);
			byte[] bytes = new byte[409600];
			int count;
			StringBuffer strB = new StringBuffer("");
			// keep reading until the reply ends with the closing </k> tag
			do {
				count = bin.read(bytes);
				if (count < 0)
					break; // 连接已关闭
				strB.append(new String(bytes, 0, count));
			} while (!strB.toString().endsWith("</k>") && !strB.toString().endsWith("</K>"));
			returnData = strB.toString();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (pout != null)
					pout.close();
				if (bin != null)
					bin.close();
				if(socket!=null)
					socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return returnData;
	}

}
