/*
 * Writes event records, the local ptzStep setting and per-device last times to XML files. Each
 * method opens the named file for overwrite and leaves the markup to WriteXML. The boolean methods
 * return WriteXML's result, and they return false when an exception occurs, which is only printed.
 */
package net.sy110.vcloud.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

import net.sy110.vcloud.entity.MessageInfo;
import net.sy110.vcloud.entity.PlayNode;

public class SaveRecord
{
	public static boolean saveEventXml(String xmlName, List<MessageInfo> records)
	{
		boolean success = false;
		File file = null;
		OutputStreamWriter writer = null;
		FileOutputStream fileStream = null;
		file = new File(xmlName);
		try
		{
			if (!file.exists())
				file.createNewFile();
			// FileOutputStream opened without append truncates any existing content, so afterwards
			// the file holds only this list.
			fileStream = new FileOutputStream(file);
			// The writer uses the platform default charset.
			writer = new OutputStreamWriter(fileStream);
			success = WriteXML.WriteEvent(records, writer);
		} catch (Exception e)
		{
			System.out.println("保存记录出错");
			e.printStackTrace();
		} finally
		{
			// Closing the writer also closes fileStream beneath it.
			if (writer != null)
			{
				try
				{
					writer.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return success;
	}

	public static void saveLocalConfig(int ptzStep, String xmlName){
		File file = new File(xmlName);
		OutputStreamWriter writer = null;
		FileOutputStream fileStream = null;
		try
		{
			if (!file.exists())
				file.createNewFile();
			fileStream = new FileOutputStream(file);
			writer = new OutputStreamWriter(fileStream);
			WriteXML.WriteLocalConfig(ptzStep,writer);
			// Errors here are only printed, and the caller gets no result.
			writer.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		} 
	}
	public static boolean saveLastTime(String xmlName, List<PlayNode> lastTimes)
	{
		boolean success = false;
		File file = null;
		OutputStreamWriter writer = null;
		FileOutputStream fileStream = null;
		file = new File(xmlName);
		try
		{
			if (!file.exists())
				file.createNewFile();
			fileStream = new FileOutputStream(file);
			writer = new OutputStreamWriter(fileStream);
			success = WriteXML.WriteListTime(lastTimes, writer);
		} catch (Exception e)
		{
			System.out.println("保存记录出错");
			e.printStackTrace();
		} finally
		{
			if (writer != null)
			{
				try
				{
					writer.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return success;
	}
}
