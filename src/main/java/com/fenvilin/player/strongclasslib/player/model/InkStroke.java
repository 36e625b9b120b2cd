/*
 * Builds one ink stroke from an XML element: integer mode, start and end come from attributes,
 * while color, line height and a list of x/y points come from child elements. Parsing fills the
 * existing instance in place. The Gson annotations give the same fields fixed JSON keys.
 */
package com.fenvilin.player.strongclasslib.player.model;

import android.graphics.Color;
import android.graphics.PointF;

import com.google.gson.annotations.SerializedName;
import com.fenvilin.player.strongclasslib.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class InkStroke extends ElementModel {
    @SerializedName("lineHeight")
    public float lineHeight;
    @SerializedName("color")
    public int color;
    @SerializedName("mode")
    public int mode;
    @SerializedName("start")
    public int start;
    @SerializedName("end")
    public int end;
    @SerializedName("points")
    public List<PointF> points = new ArrayList<PointF>();

    /**
     * A null node leaves the stroke untouched. Absent mode, start or end attributes keep their
     * previous values. Color and line height are reset to black and 1 before the children are
     * read, so they never carry over from an earlier parse.
     */
    public void parseXml(Element node) {
        if (node == null)
            return;
        
        if (node.hasAttribute("mode"))
            mode = Integer.parseInt(node.getAttribute("mode"));
        if (node.hasAttribute("start"))
            start = Integer.parseInt(node.getAttribute("start"));
        if (node.hasAttribute("end"))
            end = Integer.parseInt(node.getAttribute("end"));

        NodeList list = node.getChildNodes();
        color = Color.BLACK;
        lineHeight = 1;

        for (int i = 0; i < list.getLength(); ++i) {
            Node item = list.item(i);
            if (item.getNodeType() != Node.ELEMENT_NODE)
                continue;

            if (item.getNodeName().equals("color")) {
            	String colorStr = item.getTextContent();
            	// Any exception from the color parse falls back to black and the rest of the
            	// stroke is still read.
            	try{
            		color = TimeUtils.parseIntSafe(colorStr);
            	}catch (Exception e) {
            		color = Color.BLACK;
				}
            } else if (item.getNodeName().equals("lineHeight")) {
                lineHeight = Float.parseFloat(item.getTextContent());
            } else if (item.getNodeName().equals("data")) {
                // Points are cleared only when a data child is present; with several data
                // children, only the last one's points remain.
                points.clear();
                Element data = (Element) item;
                // This local list shadows the points field, which is why the add below goes
                // through this.points.
                NodeList points = data.getChildNodes();

                for (int j = 0; j < points.getLength(); ++j) {
                    Node point = points.item(j);

                    if (point.getNodeType() != Node.ELEMENT_NODE)
                        continue;

                    if (!point.getNodeName().equals("point"))
                        continue;

                    // A point whose x or y attribute does not parse is logged and skipped; the
                    // remaining points are still added.
                    try {
                        PointF pt = new PointF();
                        pt.x = Float.parseFloat(((Element) point)
                                .getAttribute("x"));
                        pt.y = Float.parseFloat(((Element) point)
                                .getAttribute("y"));
                        this.points.add(pt);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
