/*
 * Stores the ink strokes of each page as JSON in PlayerCache and reads them back. savePage parses
 * each direct "g" child of a page element into an InkStroke and writes the list under a key built
 * from the page number. loadPage reads the same key and always returns a list, empty when nothing
 * is stored or the stored text cannot be parsed.
 */
package com.fenvilin.player.strongclasslib.player.cache;

import com.google.gson.reflect.TypeToken;
import com.fenvilin.player.strongclasslib.player.model.InkStroke;
import com.fenvilin.player.strongclasslib.utils.JsonUtils;
import com.fenvilin.player.strongclasslib.utils.PlayerCache;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 每页画线数据缓存
 *
 */
public class DrawDataCache {

	/**
	 * Same guard as the other managers: only getInstance may run the constructor.
	 */
	private static boolean creating = true;
	private static DrawDataCache instance = null;

	public DrawDataCache() {
		if (creating) {
			throw new Error("只能用getInstance()来获取实例");
		}
	}

	public static synchronized DrawDataCache getInstance() {
		if (instance == null) {
			creating = false;
			instance = new DrawDataCache();
			creating = true;
		}
		return instance;
	}

	/**
	 * 保存每页的线数据
	 * 
	 * @param pageIndex
	 */
	public void savePage(int pageIndex, Element pageEle) {
		ArrayList<InkStroke> inkList = new ArrayList<>();
		NodeList nodes = pageEle.getChildNodes();
		// Only direct children are scanned, and the node-type check skips text and comment nodes
		// between the "g" elements.
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("g")) {
				InkStroke drawData = new InkStroke();
				drawData.parseXml((Element) node);
				inkList.add(drawData);
			}
		}
		// A page with no "g" elements writes nothing, so any value stored earlier for that index
		// stays and loadPage still returns it.
		if (inkList.size() > 0) {
			String itemStr = JsonUtils.toJson(inkList);
			PlayerCache.putString(pageKey(pageIndex), itemStr);
		}
	}

	public ArrayList<InkStroke> loadPage(int pageIndex) {
		ArrayList<InkStroke> drawItems = new ArrayList<>();
		// A missing key gives the "" default, so a page that was never saved returns an empty
		// list.
		String drawData = PlayerCache.getString(pageKey(pageIndex), "");
		if (!drawData.equals("")) {
			try {
				// The anonymous TypeToken subclass keeps the full ArrayList<InkStroke> type at
				// runtime, so the parsed elements are InkStroke objects.
				drawItems = JsonUtils.fromJsonList(drawData, new TypeToken<ArrayList<InkStroke>>() {
				}.getType());
				// Together with the catch, this means the method never returns null.
				if (drawItems == null) {
					drawItems = new ArrayList<>();
				}
			} catch (Exception ex) {
				drawItems = new ArrayList<>();
			}
		}
		return drawItems;
	}

	/**
	 * Page 3 maps to "draw_data_page_3"; savePage and loadPage must build the key the same way.
	 */
	private String pageKey(int pageIndex) {
		return "draw_data_page_" + pageIndex;
	}

	/**
	 * 清空对象
	 */
	public void releaseInstance() {
		if (instance != null) {
			instance = null;
		}
	}

}
