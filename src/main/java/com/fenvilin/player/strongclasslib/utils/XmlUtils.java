/*
 * Turns XML text into DOM elements and reads values from them. parseXml yields the root element,
 * and the child lookups scan only direct element children by tag name. The last two methods
 * consume such elements: one builds slide image entries with durations, the other writes layout
 * size and player settings into static fields of ScreenScaleUtils and PlayerState.
 */
package com.fenvilin.player.strongclasslib.utils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import com.google.gson.JsonObject;
import com.fenvilin.player.strongclasslib.player.PlayerState;
import com.fenvilin.player.strongclasslib.player.model.NamedElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlUtils {
	/**
	 * Returns null for null or blank input and also when parsing fails, after printing the stack
	 * trace, so callers must check for null. The text is encoded with the platform default
	 * charset.
	 */
	public static Element parseXml(String xmlData) {
    	Element element = null;
    	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    	// Do not resolve external entities
    	dbf.setExpandEntityReferences(false);
    	// A parser without these features throws here; that is swallowed and parsing goes on.
    	try {
    		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
    		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	} catch (Exception ignored) {
    	}
    	try {
    		ByteArrayInputStream is = null;
    		if(xmlData != null && !xmlData.trim().equals("")) is = new ByteArrayInputStream(xmlData.getBytes());
            if(is != null) {
            	DocumentBuilder db = dbf.newDocumentBuilder();
            	Document doc = db.parse(is);
            	element = doc.getDocumentElement();
            }
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return element;
    }
	
	/**
	 * Returns the text of the first matching direct child element, or an empty string if none
	 * matches; parent must not be null.
	 */
	public static String getChildText(Element parent, String nodeName) {
		if(parent.hasChildNodes()) {
			NodeList nodeList = parent.getChildNodes();
			for(int i = 0; i < nodeList.getLength(); i++) {
				Node child = nodeList.item(i);
				if(child.getNodeType() == Node.ELEMENT_NODE && nodeName.equals(child.getNodeName())) {
					return child.getTextContent() == null ? "" : child.getTextContent();
				}
			}
		}
		return "";
	}
	
	public static Element getChildElement(Element parent, String nodeName) {
		if(parent.hasChildNodes()) {
			NodeList nodeList = parent.getChildNodes();
			for(int i = 0; i < nodeList.getLength(); i++) {
				Node child = nodeList.item(i);
				if(child.getNodeType() == Node.ELEMENT_NODE && nodeName.equals(child.getNodeName())) {
					return (Element)child;
				}
			}
		}
		return null;
	}
	
	/**
	 * Collects every matching direct child in document order; the list is empty, never null, when
	 * nothing matches.
	 */
	public static List<Element> getChildElements(Element parent, String nodeName) {
		List<Element> childElements = new ArrayList<Element>();
		if(parent.hasChildNodes()) {
			NodeList nodeList = parent.getChildNodes();
			for(int i = 0; i < nodeList.getLength(); i++) {
				Node child = nodeList.item(i);
				if(child.getNodeType() == Node.ELEMENT_NODE && nodeName.equals(child.getNodeName())) {
					childElements.add((Element)child);
				}
			}
		}
		return childElements;
	}
	
	/**
	 * The list child holds a JSON object keyed by slide index; for each index below total present
	 * in it, the value becomes count via parseDuration and a path is built, e.g. baseUrl "res/",
	 * no "3", index 2 gives "res/img/slide3_2.jpg". Absent indexes are skipped, so the result may
	 * be shorter than total.
	 */
	public static ArrayList<NamedElement> parsePPTResModels(Element playResourcesElement) {
		ArrayList<NamedElement> models = new ArrayList<NamedElement>();
		if(playResourcesElement != null) {
			try {
				int total = 0;
				String no = "", baseUrl = "", timelineJson = "";
				// A missing total stays 0, so no entries are produced.
				if(playResourcesElement.hasAttribute("total")) total = Integer.parseInt(playResourcesElement.getAttribute("total"));
				if(playResourcesElement.hasChildNodes()) {
					NodeList nodeList = playResourcesElement.getChildNodes();
					for(int i = 0; i < nodeList.getLength(); i++) {
						Node child = nodeList.item(i);
						if(child.getNodeType() == Node.ELEMENT_NODE) {
							if(child.getNodeName().equals("no")) {
								no = child.getTextContent();
							} else if(child.getNodeName().equals("baseUrl")) {
								baseUrl = child.getTextContent();
							} else if(child.getNodeName().equals("list")) {
								timelineJson = child.getTextContent();
							}
						}
					}
					if(no == null || baseUrl == null || timelineJson == null) return models;
					JsonObject timelineObject = (JsonUtils.parseJsonObject(timelineJson));
					for(int i = 0; i < total; i++) {
						if(timelineObject.has("" + i) && timelineObject.get("" + i) != null) {
							int count = TimeUtils.parseDuration(timelineObject.get("" + i).getAsString());
							NamedElement model = new NamedElement();
							model.count = count;
							model.name = baseUrl + "img/slide" + no + "_" + i + ".jpg";
							models.add(model);
						}
					}
				}
			} catch (Exception e) {
				LogUtils.logException("getPPTResModel error:", e);
			}
		}
		return models;
	}
	
	/**
	 * Does nothing unless the name ends with "pages". Defaults are 700 by 500 with repeatMode 1; a
	 * version ending in "2", such as "1.2", gives 900 by 570 with repeatMode 2.
	 */
	public static void applyPagesConfig(Element pagesElement) {
		if(pagesElement != null && pagesElement.getNodeName().endsWith("pages")) {
			ScreenScaleUtils.designHeight = 500;
			ScreenScaleUtils.designWidth = 700;
			PlayerState.repeatMode = 1;
			if(pagesElement.hasAttribute("version") && pagesElement.getAttribute("version").endsWith("2")) {
				ScreenScaleUtils.designHeight = 570;
				ScreenScaleUtils.designWidth = 900;
				PlayerState.repeatMode = 2;
			}
			// A non-numeric time throws to the caller after the size fields are already set.
			if(pagesElement.hasAttribute("time")) PlayerState.playStatus = (Integer.parseInt(pagesElement.getAttribute("time")));
			if(pagesElement.hasAttribute("pageStyle")) PlayerState.videoUrl = (pagesElement.getAttribute("pageStyle"));
		}
	}
}
