/*
 * Loads the saved login settings: getXml reads the file into a UTF-8 string, and parseXml walks
 * that string with a pull parser, copying the attributes of each Item element into the public
 * fields. They are called in that order, and a field keeps its earlier value when its attribute is
 * absent.
 */
package net.sy110.vcloud.entity;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads ConfigXml.xml, as written by AcLogin.writeToXML:
 * &lt;root&gt;&lt;Item server="" username="" password="" imsi="" remember=""/&gt;&lt;/root&gt;.
 * Attributes missing from the file leave the fields at "".
 */
public class ConfigXml {
	/**
	 * "host:port"
	 */
	public String server = "";
	public String username = "";
	public String password = "";
	public String imsi = "";
	public String remember = "";

	/**
	 * The whole file as text (UTF-8).
	 */
	public String getXml(String path) throws IOException {
		FileInputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			// Reads in 1 KB chunks until read returns -1 at the end of the stream.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			// Closed in finally, so the file handle is released even when reading or decoding
			// fails.
			in.close();
		}
	}

	/**
	 * Fills the fields from the attributes of the Item element.
	 */
	public void parseXml(String xml) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			// Every Item element is applied, so when there are several, the last one wins for the
			// attributes it carries.
			if (event == XmlPullParser.START_TAG
					&& "Item".equals(parser.getName())) {
				server = attribute(parser, "server", server);
				username = attribute(parser, "username", username);
				password = attribute(parser, "password", password);
				imsi = attribute(parser, "imsi", imsi);
				remember = attribute(parser, "remember", remember);
			}
			event = parser.next();
		}
	}

	private static String attribute(XmlPullParser parser, String name,
			String def) {
		// A null namespace means plain attribute names; a missing attribute gives null, and then
		// def is kept.
		String value = parser.getAttributeValue(null, name);
		return value == null ? def : value;
	}
}
