/*
 * Reads index, time, type, pin, out and model from an XML element's attributes into public fields;
 * time goes through TimeUtils.parseDuration and the other numbers are plain integers.
 */
package com.fenvilin.player.strongclasslib.player.model;

import com.fenvilin.player.strongclasslib.utils.TimeUtils;

import org.w3c.dom.Element;

public class TimedElement extends ElementModel {

    public int index;
    public int time;
    public String model;
    public int type;
    public int pin;
    public int out;

    public void parseXml(Element node) {
        if (node == null)
            return;

        if (node.hasAttribute("index"))
            index = Integer.parseInt(node.getAttribute("index"));
        if (node.hasAttribute("time"))
            time = TimeUtils.parseDuration(node.getAttribute("time"));
        if (node.hasAttribute("type"))
            type = Integer.parseInt(node.getAttribute("type"));
        if (node.hasAttribute("pin"))
            pin = Integer.parseInt(node.getAttribute("pin"));
        if (node.hasAttribute("out"))
            out = Integer.parseInt(node.getAttribute("out"));
        // Unlike the numeric fields, which keep their old value when absent, model is always
        // assigned, so it is never null after a non-null node.
        if (node.hasAttribute("model"))
            model = node.getAttribute("model");
        else
            model = "";
    }
}
