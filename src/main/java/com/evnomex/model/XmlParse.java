/*
 * Parses XML into a DOM tree and returns the root element, reading either from a file path or from
 * raw bytes. It can also flatten the root's children in a string into a map from name to text.
 * Every parser comes from newFactory, which turns off DOCTYPE declarations where the parser allows
 * it. Failures are logged and give null, or whatever map was built so far.
 */
package com.evnomex.model;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlParse {
	
	/**
	 * A null or blank name returns null without reading. Otherwise the whole file is read into
	 * memory and passed to the byte overload; a read failure leaves data null, so the result is
	 * null.
	 */
	public static Element loadXmlData(String fileName) {
		Element doc = null;
		if(fileName != null && fileName.trim().length() >= 1) {
			FileInputStream fis = null;
			DataInputStream dis = null;
			byte[] data = null;
			try {
				fis = new FileInputStream(fileName);
				dis = new DataInputStream(fis);
				if(dis != null) {
					// readFully fills the whole buffer or throws, so the size from available()
					// decides how many bytes are read.
					int len = dis.available();
					data = new byte[len];
					dis.readFully(data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(dis != null) {
					try {
						dis.close();
					} catch (Exception e) {}
				}
				if(fis != null) {
					try {
						fis.close();
					} catch (Exception e) {}
				}
			}
			doc = loadXmlData(data);
		}
		return doc;
	}
	
	public static Element loadXmlData(byte[] data) {
		Element doc = null;
		if(data != null) {
			DocumentBuilderFactory domfac = newFactory();
			try {
				DocumentBuilder dombuilder = domfac.newDocumentBuilder(); 
				InputStream is = new ByteArrayInputStream(data); 
				Document xmldoc = dombuilder.parse(is); 
				doc = xmldoc.getDocumentElement();
			}catch(Exception e) {	
				e.printStackTrace();
				Log.e("xmlerror", e.getMessage());
			}
		}
		return doc;
	}
	
	/**
	 * 解析字符串xml数据
	 * @param strXml 数据 
	 * @return 根节点下各子节点的名称与文本
	 */
	public static Map<String,Object> parseStringXmlOut(String strXml) {
		Map<String,Object> m_xmlMap = new HashMap<String,Object>();
		
		DocumentBuilderFactory m_dbf;
		DocumentBuilder m_db;
		Document m_doc;
		Node m_root;
		try {
		
			m_dbf = newFactory();
			m_db = m_dbf.newDocumentBuilder();
			
			// getBytes uses the platform's default charset.
			InputStream m_in = new ByteArrayInputStream(strXml.getBytes());
			
			m_doc = m_db.parse(m_in);
			// The document element is the root even when something, such as a comment,
			// comes before it.
			m_root = m_doc.getDocumentElement();
			// Reads only direct children, including text nodes such as whitespace, which land
			// under the key #text. A repeated name keeps its last value, so two a children with
			// texts 1 and 2 leave a mapped to 2.
			NodeList rootNode = m_root.getChildNodes();
			for (int i = 0; i < rootNode.getLength(); i++) {
				Node rootNode1 = rootNode.item(i);
				String name = rootNode1.getNodeName();
				String value = rootNode1.getTextContent();
				Log.e("guhu", "node name ---> "+name + "node value ---> " + value);
				m_xmlMap.put(name, value);
			}
		} catch (Exception ce) {
			Log.e("guhu", "xml parse fail -----");
		}
		
		return m_xmlMap;
	}
	
	private static DocumentBuilderFactory newFactory() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			//禁止DOCTYPE，防止外部实体注入
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (Exception e) {
			//解析器不支持该特性时按默认设置继续
		}
		return factory;
	}
	
}
