/*
 * Turns command-line flags into a fixed 12-slot String array that callers read by position. Only
 * the URL is required; every other slot keeps its default when its flag is absent.
 */
package com.fennonia.jpget;

//コマンドライン引数をパースし、String[]に変換

public class ArgParser {

	String[] parse(String[] args) throws Exception
	{
		String url = null;
		String filepath = null;
		String header = "";
		String retry = "0";
		String referer = null;
		String pretend = null;
		String cookie = null;
		String title = "無題";
		String comment = "";
		String thumb = null;
		String log = "FALSE";	//default:off
		String home = null;

		// Every flag except -log takes the next argument as its value. Unknown arguments are
		// skipped, and a repeated flag keeps its last value. A value flag given as the last
		// argument makes args[++i] throw ArrayIndexOutOfBoundsException.
		for( int i = 0; i < args.length ; i++ )
		{
			System.out.println("args="+args[i]);
			if( args[i].equals("-url") )
			{
				url = args[++i];
			}
			else if( args[i].equals("-dir") )
			{
				filepath = args[++i];
			}
			else if( args[i].equals("-header") )
			{
				header = args[++i];
			}
			else if( args[i].equals("-retry") )
			{
				retry = args[++i];
			}
			else if( args[i].equals("-referer") )
			{
				referer = args[++i];
			}
			else if( args[i].equals("-pretend") )
			{
				pretend = args[++i];
			}
			else if( args[i].equals("-cookie") )
			{
				// Each # becomes a space, so x=1;#y=2 turns into x=1; y=2.
				cookie = args[++i].replace('#',' ');
			}
			else if( args[i].equals("-title") )
			{
				title = args[++i];
			}
			else if( args[i].equals("-comment") )
			{
				comment = args[++i];
			}
			else if( args[i].equals("-thumbnail") )
			{
				thumb = args[++i];
			}
			else if( args[i].equals("-log") )
			{
				log = "TRUE";
			}
			else if( args[i].equals("-home") )
			{
				home = args[++i];
			}
		}

		if( url == null )
		{
			throw new Exception("url is not specified");
		}

		// Slot order is url, dir, header, retry, referer, pretend, cookie, title, comment,
		// thumbnail, log, home.
		String[] queue = new String[12];
		queue[0] = url;
		queue[1] = filepath;
		queue[2] = header;
		queue[3] = retry;
		queue[4] = referer;
		queue[5] = pretend;
		queue[6] = cookie;
		queue[7] = title;
		queue[8] = comment;
		queue[9] = thumb;
		queue[10] = log;
		queue[11] = home;

		return queue;
	}
}
