package com.meltavel.mobilecommon.paint;

import java.io.Serializable;

/**
 * One stroke on a board as the class socket carries it, with one-letter keys. Points and pen
 * width are per-mille of the board size; ClassPaintViewUtil converts to and from StrokeData.
 */
public class DrawBaseModel implements Serializable {

    private float a;        // scale
    private boolean b;      // selected
    private String c;       // colour, the decimal string of an ARGB int
    private String f;       // tag
    private boolean i;      // locked
    private double l;       // offset x
    private Integer[][] p;  // points, per-mille {x, y}
    private boolean r;      // eraser
    private boolean t;      // dither
    private boolean u;      // visible
    private double w;       // pen width, per-mille of the board width
    private double x;       // alpha
    private double y;       // offset y
    private String text;
    private int type;       // pen mode
    private long userId;    // whose stroke; 0 is the teacher's

    public float getA() {
        return a;
    }

    public void setA(float a) {
        this.a = a;
    }

    public boolean isB() {
        return b;
    }

    public void setB(boolean b) {
        this.b = b;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public String getF() {
        return f;
    }

    public void setF(String f) {
        this.f = f;
    }

    public boolean isI() {
        return i;
    }

    public void setI(boolean i) {
        this.i = i;
    }

    public double getL() {
        return l;
    }

    public void setL(double l) {
        this.l = l;
    }

    public Integer[][] getP() {
        return p;
    }

    public void setP(Integer[][] p) {
        this.p = p;
    }

    public boolean isR() {
        return r;
    }

    public void setR(boolean r) {
        this.r = r;
    }

    public boolean isT() {
        return t;
    }

    public void setT(boolean t) {
        this.t = t;
    }

    public boolean isU() {
        return u;
    }

    public void setU(boolean u) {
        this.u = u;
    }

    public double getW() {
        return w;
    }

    public void setW(double w) {
        this.w = w;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getUserId() {
        return userId;
    }
}
