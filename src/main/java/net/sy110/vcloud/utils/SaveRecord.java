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
	/**
	 * Overwrites the file. The result is WriteEvent's own result, and any exception gives false.
	 */
	public static boolean saveEventXml(String xmlName, List<MessageInfo> records)
	{
		boolean success = false;
		File mfile = null;
		OutputStreamWriter writer = null;
		FileOutputStream mFile = null;
		mfile = new File(xmlName);
		try
		{
			if (!mfile.exists())
				mfile.createNewFile();
			mFile = new FileOutputStream(mfile);
			// No charset is given, so the platform default encoding is used.
			writer = new OutputStreamWriter(mFile);
			success = WriteXML.WriteEvent(records, writer);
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
					// Closing the writer also closes the file stream beneath it.
					writer.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return success;
	}

	/**
	 * Failures are only printed. The writer is closed only when writing succeeds.
	 */
	public static void saveLocalConfig(int ptzStep, String xmlName){
		File mfile = new File(xmlName);
		OutputStreamWriter writer = null;
		FileOutputStream mFile = null;
		try
		{
			if (!mfile.exists())
				mfile.createNewFile();
			mFile = new FileOutputStream(mfile);
			writer = new OutputStreamWriter(mFile);
			WriteXML.WriteLocalConfig(ptzStep,writer);
			writer.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		} 
	}
	/**
	 * Same overwrite and result rules as saveEventXml, for the last-time list.
	 */
	public static boolean saveLastTime(String xmlName, List<PlayNode> lastTimes)
	{
		boolean success = false;
		File mfile = null;
		OutputStreamWriter writer = null;
		FileOutputStream mFile = null;
		mfile = new File(xmlName);
		try
		{
			if (!mfile.exists())
				mfile.createNewFile();
			mFile = new FileOutputStream(mfile);
			writer = new OutputStreamWriter(mFile);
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
