/*
 * Writes data as XML with Android's XmlSerializer onto a writer the caller supplies and keeps. It
 * handles event records, per-device last times and a one-value local config. Each method emits a
 * UTF-8 standalone document with a single root element. endDocument closes open tags and flushes
 * the output, but the writer itself is never closed here.
 */
package net.sy110.vcloud.utils;

import android.util.Xml;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

import net.sy110.vcloud.entity.MessageInfo;
import net.sy110.vcloud.entity.PlayNode;

import org.xmlpull.v1.XmlSerializer;

public class WriteXML {
	/**
	 * Writes each record as an Event element with children in the order ID, AlarmId, Name, Type,
	 * Message, Time, New, where New is true or false. Every value goes through String.valueOf, so
	 * a null value is written as the text "null". Any exception makes the method return false
	 * instead of throwing, and part of the document may already be written by then.
	 */
	public static boolean WriteEvent(List<MessageInfo> records, 
			OutputStreamWriter out) throws IllegalArgumentException, IllegalStateException, IOException
	{
		try
		{
			XmlSerializer serialzer = Xml.newSerializer();
			serialzer.setOutput(out);
			serialzer.startDocument("UTF-8", true);				
			// The root and Event tags use a null namespace and the children use "", and both mean
			// no namespace.
			serialzer.startTag(null,"Events");  	
			for (MessageInfo s : records) 
			{
				serialzer.startTag(null,"Event");  
				
				serialzer.startTag("","ID");  
				serialzer.text(String.valueOf(s.getId()));
				serialzer.endTag("","ID");
				
				serialzer.startTag("","AlarmId");  
				serialzer.text(String.valueOf(s.getAlarmId()));
				serialzer.endTag("","AlarmId");  
				serialzer.startTag("","Name");
				serialzer.text(String.valueOf(s.getName()));
				serialzer.endTag("","Name");  
				serialzer.startTag("","Type");
				serialzer.text(String.valueOf(s.getType()));
				serialzer.endTag("","Type"); 
				serialzer.startTag("","Message");
				serialzer.text(String.valueOf(s.getMessage()));
				serialzer.endTag("","Message");
				serialzer.startTag("","Time");  
				serialzer.text(String.valueOf(s.getTime()));
				serialzer.endTag("","Time");
				serialzer.startTag("","New");
				serialzer.text(String.valueOf(s.isNew()));
				serialzer.endTag("","New");
				serialzer.endTag(null,"Event");    
			}			
			serialzer.endTag(null,"Events");  
			serialzer.endDocument();  
			return true;
		}
		catch (Exception e) 
		{
			return false;
		}

	}
	
	/**
	 * Follows the same pattern as WriteEvent: each PlayNode becomes a LastTime element holding its
	 * device id as ID and its last time as Time. It returns false on any exception.
	 */
	public static boolean WriteListTime(List<PlayNode> records, 
			OutputStreamWriter out) throws IllegalArgumentException, IllegalStateException, IOException
	{
		try
		{
			XmlSerializer serialzer = Xml.newSerializer();
			serialzer.setOutput(out);
			serialzer.startDocument("UTF-8", true);				
			serialzer.startTag(null,"LastTimes");  	
			for (PlayNode s : records) 
			{
				serialzer.startTag(null,"LastTime");  
				
				serialzer.startTag("","ID");  
				serialzer.text(String.valueOf(s.getdevID()));
				serialzer.endTag("","ID");
				
				serialzer.startTag("","Time");  
				serialzer.text(String.valueOf(s.getLasttime()));
				serialzer.endTag("","Time");  
				
				serialzer.endTag(null,"LastTime");    
			}			
			serialzer.endTag(null,"LastTimes");  
			serialzer.endDocument();  
			return true;
		}
		catch (Exception e) 
		{
			return false;
		}

	}
	
	/**
	 * Unlike the two methods above this one has no catch, so serializer exceptions reach the
	 * caller. The root holds a single ptzStep element.
	 */
	public static void WriteLocalConfig( int config,
			OutputStreamWriter out) throws IllegalArgumentException, IllegalStateException, IOException
	{
			XmlSerializer serialzer = Xml.newSerializer();
			serialzer.setOutput(out);
			serialzer.startDocument("UTF-8", true);				
			serialzer.startTag(null,"LocalConfig");  	
	
				
				serialzer.startTag("","ptzStep");  
				serialzer.text(String.valueOf(config));
				serialzer.endTag("","ptzStep");  
					
			serialzer.endTag(null,"LocalConfig");  
			serialzer.endDocument();  

	}
	
	

}
