/*
 * Holds process-wide mutable static values shared by other classes without an instance: server
 * address and port, account credentials, custom identity, file locations and the last-time list.
 * The _1 names are the same file names without their directory.
 */
package net.sy110.vcloud.utils;

import java.util.ArrayList;
import java.util.List;

import net.sy110.vcloud.entity.PlayNode;

public class StreamData {

	public static String ServerAddress = "server.example:8300";
	public static String ConfigXmlname = "//data//data//com.HkstreamNat//ConfigXml.xml";
	public static String NodelistXmlname = "//data//data//com.HkstreamNat//NodelistXml.xml";
	public static String lastTimeXmlname = "//data//data//com.HkstreamNat//LastTimeXml.xml";

	public static String NodelistXmlname_1 = "NodelistXml.xml";
	public static String ConfigXmlname_1 = "ConfigXml.xml";
	public static String lastTimeXmlname_1 = "LastTimeXml.xml";

	public static String Caption = "";
	public static String CustomName = "";
	public static int CustomID = 0;
	public static String UserName = "";
	public static int Port = 8300;
	public static String Version = "";

	public static String Password = "";

	public static String imsi = "";

	public static boolean isRemenber = false;
	
	public static String Devicetype="";
	
	public static int FileTime=0;
	
	public static boolean isService = false;
	
	public static PlayNode modifiNode;
	public static List<PlayNode> lastTimes=new ArrayList<PlayNode>();
	public static String GetFileTimeFormatstring()
	{
		// FileTime is treated as milliseconds. Whole minutes come from 60000 ms blocks and seconds
		// from the remainder, so 125000 gives "2:5", with seconds not zero-padded.
		int FileMinute = FileTime/60000;
		int FileSecond = (FileTime%60000)/1000;
		return FileMinute+":"+FileSecond;
	}
}
