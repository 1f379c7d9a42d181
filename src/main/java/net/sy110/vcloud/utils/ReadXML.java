/*
 * Parses three kinds of local XML files with DOM into in-memory values: event records into
 * MessageInfo lists, per-device last times into PlayNode lists, and a single ptzStep setting that
 * falls back to 5. Each method matches child elements by tag name and ignores unknown tags. Any
 * unreadable field is replaced with a default instead of failing the whole file.
 */
package net.sy110.vcloud.utils;

import java.io.FileInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.sy110.vcloud.entity.MessageInfo;
import net.sy110.vcloud.entity.PlayNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReadXML
{
	@SuppressWarnings("unused")
	public static ArrayList<MessageInfo> ReadoutEventXML(FileInputStream inStream)
	{
		ArrayList<MessageInfo> records = new ArrayList<MessageInfo>();
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(inStream);
			// getElementsByTagName matches Event elements at any depth under the root, in document
			// order, and each match becomes one MessageInfo.
			NodeList items = dom.getDocumentElement().getElementsByTagName("Event");
			for (int i = 0; i < items.getLength(); i++)
			{
				MessageInfo record = new MessageInfo();
				Element recordNode = (Element) items.item(i);
				NodeList childNodes = recordNode.getChildNodes();
				for (int j = 0; j < childNodes.getLength(); j++)
				{
					Node node = childNodes.item(j);
					if (node.getNodeType() == Node.ELEMENT_NODE)
					{
						Element childNode = (Element) node;
						if ("Name".equals(childNode.getNodeName()))
						{
							try
							{
								// An empty element has no first child, so the resulting
								// NullPointerException lands in the catch block, which stores the
								// default instead.
								record.setName(childNode.getFirstChild().getNodeValue());
							} catch (Exception e)
							{
								record.setName("");
							}
						} else if ("Type".equals(childNode.getNodeName()))
						{
							try
							{
								record.setType(Integer.parseInt(childNode.getFirstChild().getNodeValue()));
							} catch (Exception e)
							{
								// Missing or non-numeric Type text, such as "abc", becomes -1.
								record.setType(-1);
							}
						} else if ("Message".equals(childNode.getNodeName()))
						{
							try
							{
								record.setMessage(childNode.getFirstChild().getNodeValue());
							} catch (Exception e)
							{
								record.setMessage("");
							}
						} else if ("Time".equals(childNode.getNodeName()))
						{
							try
							{
								record.setTime(childNode.getFirstChild().getNodeValue());
							} catch (Exception e)
							{
								record.setTime("");
							}
						} else if ("ID".equals(childNode.getNodeName()))
						{
							try
							{
								record.setId(childNode.getFirstChild().getNodeValue());
							} catch (Exception e)
							{
								record.setId("");
							}
						} else if ("AlarmId".equals(childNode.getNodeName()))
						{
							try
							{
								record.setAlarmId(childNode.getFirstChild().getNodeValue());
							} catch (Exception e)
							{
								record.setAlarmId("");
							}
						} else if("New".equals(childNode.getNodeName())){
							try
							{
								// Boolean.parseBoolean gives true only for "true" in any letter
								// case, and false for any other text.
								record.setNew(Boolean.parseBoolean(childNode.getFirstChild().getNodeValue()));
							} catch (Exception e)
							{
								record.setId("");
							}
						}
						
					}
				}
				records.add(record);
			}
			// The caller's stream is closed here once parsing completes.
			inStream.close();
			return records;
		} catch (Exception ex)
		{
			// A failure returns the list gathered so far, which is empty when the document itself
			// cannot be parsed.
			ex.printStackTrace();
		}
		return records;
	}
	

	@SuppressWarnings("unused")
	public static ArrayList<PlayNode> ReadLastTime(FileInputStream inStream)
	{
		ArrayList<PlayNode> records = new ArrayList<PlayNode>();
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(inStream);
			NodeList items = dom.getDocumentElement().getElementsByTagName("LastTime");
			for (int i = 0; i < items.getLength(); i++)
			{
				PlayNode record = new PlayNode();
				Element recordNode = (Element) items.item(i);
				NodeList childNodes = recordNode.getChildNodes();
				for (int j = 0; j < childNodes.getLength(); j++)
				{
					Node node = childNodes.item(j);
					if (node.getNodeType() == Node.ELEMENT_NODE)
					{
						Element childNode = (Element) node;
						if ("ID".equals(childNode.getNodeName()))
						{
							try
							{
								// Non-numeric or empty ID text becomes device id 0, and Time below
								// falls back to 0L the same way.
								record.setdevID(Integer.valueOf(childNode.getFirstChild().getNodeValue()));
							} catch (Exception e)
							{
								record.setdevID(0);
							}
						} else if ("Time".equals(childNode.getNodeName()))
						{
							try
							{
								record.setLasttime(Long.valueOf(childNode.getFirstChild().getNodeValue()));
							} catch (Exception e)
							{
								record.setLasttime(0L);
							}
						}
					}
				}
				records.add(record);
			}
			inStream.close();
			return records;
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return records;
	}
	public static int ReadLocalConfig(FileInputStream inStream)
	{
		int ptzStep=5;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(inStream);
			// This searches the whole document, root included, so a root element named LocalConfig
			// also matches.
			NodeList items = dom.getElementsByTagName("LocalConfig");
			for (int i = 0; i < items.getLength(); i++)
			{
				Element recordNode = (Element) items.item(i);
				NodeList childNodes = recordNode.getChildNodes();
				for (int j = 0; j < childNodes.getLength(); j++)
				{
					Node node = childNodes.item(j);
					if (node.getNodeType() == Node.ELEMENT_NODE)
					{
						Element childNode = (Element) node;
						if ("ptzStep".equals(childNode.getNodeName()))
						{
							try
							{
								// When several ptzStep elements exist, the last one read wins; for
								// example, <ptzStep>8</ptzStep> returns 8.
								ptzStep=Integer.parseInt(childNode.getFirstChild().getNodeValue());
							} catch (Exception e)
							{
								// One unreadable ptzStep value ends the read at once with the
								// default 5, even if a valid value follows.
								return 5;
							}
						}
					}
				}
			}
			inStream.close();
			return ptzStep;
		} catch (Exception ex)
		{
			// Any parse or I/O failure also yields the default step of 5.
			return 5;
		}
	}
}
