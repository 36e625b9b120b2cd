/*
 * Holds the position, size, type and entry effect of an element and fills them from the attributes
 * of an XML element; every field is private and reached through plain getters and setters.
 */
package com.fenvilin.player.strongclasslib.player.model;

import com.fenvilin.player.strongclasslib.utils.TimeUtils;

import org.w3c.dom.Element;

public class PositionedElement extends ElementModel {
    private float x;
    private float y;
    private int width;
    private int height;
    
    /**
     * type, effect, effectType and effectDuration start at 0 and stay 0 when the matching
     * attribute is missing.
     */
    private int type = 0;
    
    private int effect = 0;
    private int effectType = 0;
    private float effectDuration = 0;
    

    /**
     * Each attribute is optional and an absent one leaves the current value, so parsing into a
     * reused object mixes old and new values; a null node changes nothing.
     */
    public void parseXml(Element node) {
        if(node == null)
            return;
        
        if (node.hasAttribute("x"))
            this.setX(Float.parseFloat(node.getAttribute("x")));
        if (node.hasAttribute("y"))
            this.setY(Float.parseFloat(node.getAttribute("y")));
        // Width and height are parsed as floats and then cast, which truncates toward zero:
        // w="12.7" gives 12 and "-0.5" gives 0.
        if (node.hasAttribute("w"))
            this.setWidth((int) Float.parseFloat(node.getAttribute("w")));
        if (node.hasAttribute("h"))
            this.setHeight((int) Float.parseFloat(node.getAttribute("h")));
        if(node.hasAttribute("type"))
            this.setType(Integer.parseInt(node.getAttribute("type")));
        if(node.hasAttribute("ef"))
            this.setEffect(Integer.parseInt(node.getAttribute("ef")));
        // The et attribute goes through TimeUtils.parseDuration, the same helper TimedElement uses
        // for its time attribute, and the int result becomes effectType.
        if(node.hasAttribute("et"))
            this.setEffectType(TimeUtils.parseDuration(node.getAttribute("et")));
        if(node.hasAttribute("ed"))
            this.setEffectDuration(Float.parseFloat(node.getAttribute("ed")));
    }

	public int getEffect() {
		return effect;
	}

	public void setEffect(int effect) {
		this.effect = effect;
	}

	public int getEffectType() {
		return effectType;
	}

	public void setEffectType(int effectType) {
		this.effectType = effectType;
	}

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getEffectDuration() {
		return effectDuration;
	}

	public void setEffectDuration(float effectDuration) {
		this.effectDuration = effectDuration;
	}
}
