/*
 * Converts strokes between StrokeData in view pixels and DrawBaseModel, whose points are per-mille
 * (0–1000) of the view size. Points on the zoomed board are first mapped back through the inverse
 * of the view matrix. The class also computes where a bitmap's four corners land under a matrix,
 * which the springback and bitmap-height helpers and the layout's pan and scroll code rely on.
 * Lists of strokes can be grouped by user, with user-0 eraser strokes copied to earlier users, and
 * any object can be deep-copied by serializing it.
 */
package com.meltavel.mobilecommon.paint;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilin.leke.customtools.drawview.model.StrokeData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClassPaintViewUtil {
    
    private static final float TOUCH_TOLERANCE = 4;
    
    /** 由点集合转成path
     * @param points
     * @param layout_w
     * @param layout_h
     * @return
     */
    private static Path getPath(Integer[][] points, int layout_w, int layout_h) {
        // A null array yields an empty, untransformed path. Entries shorter than two are skipped,
        // and the first valid point starts the path with moveTo.
        Path path = new Path();
        if (null != points) {
            if (points.length > 0) {
                boolean first = true;
                for (int i = 0; i < points.length; i++) {
                    if (points[i] == null || points[i].length < 2) {
                        continue;
                    }
                    // 判断是否是第一个点
                    if (first) {
                        first = false;
                        path.moveTo(points[i][0], points[i][1]);
                    } else {
                        path.lineTo(points[i][0], points[i][1]);
                    }
                }
            }
            // Points are built in per-mille units and only scaled to pixels here.
            path.transform(getInvertMatrix(layout_w, layout_h));
        }
        return path;
    }
    
    /**
     * 由千分比坐标缩放到画板尺寸的矩阵
     * @param layout_w
     * @param layout_h
     * @return
     */
    private static Matrix getInvertMatrix(int layout_w, int layout_h) {
        Matrix cMatrix = new Matrix();
        // Example: layout width 720 maps x 500 to 360.
        cMatrix.postScale(layout_w / 1000f, layout_h / 1000f);
        return cMatrix;
    }
    
    /**
     * 画板数据转成白板数据，由于涉及到变形，所以需要传进来矩阵
     * @param ipath 转换的数据
     * @param viewWith
     * @param viewHeight
     * @param penWidth 笔触大小
     * @return
     */
    public static DrawBaseModel convert2DrawBlackBroadData(StrokeData ipath, int viewWith, int viewHeight, float penWidth, Matrix matrix) {
        // Most values are copied unchanged. Only the pen width and the points are converted.
        DrawBaseModel des = new DrawBaseModel();
        des.setY(ipath.offsetY);
        des.setX(ipath.alpha);
        des.setB(ipath.selected);
        des.setC(String.valueOf(ipath.color));
        des.setF(ipath.tag);
        des.setI(ipath.locked);
        des.setL(ipath.offsetX);
        des.setR(ipath.erase);
        des.setA(ipath.scale);
        des.setT(ipath.dither);
        des.setText(ipath.label);
        des.setType(ipath.mode);
        des.setU(ipath.visible);
        // Pen width as per-mille of the view width: 8 px on a 720-wide view gives about 11.1.
        des.setW(penWidth / viewWith * 1000);

        float perW = 1000 / (float) viewWith;
        float perH = 1000 / (float) viewHeight;
        Matrix invertMatrix = new Matrix();
        // Undoes the current zoom and pan so stored points do not depend on it. If the matrix
        // can't be inverted, invertMatrix stays the identity.
        matrix.invert(invertMatrix);
        Integer[][] p = new Integer[ipath.points.size()][2];
        float[] mapPoint = new float[2];
        for (int i = 0; i < p.length; i++) {
            Point point = ipath.points.get(i);
            p[i] = new Integer[2];
            mapPoint[0] = point.x;
            mapPoint[1] = point.y;
            invertMatrix.mapPoints(mapPoint);
            if (p[i] != null) {
                // Truncates to int. Example: unzoomed x 360 on a 720-wide view gives 360 * 1.3889,
                // or 500.
                p[i][0] = (int) (mapPoint[0] * perW);
                p[i][1] = (int) (mapPoint[1] * perH);
            }
        }
        des.setP(p);
        return des;
    }
    
    /**
     * 处理缩放回弹
     *
     * @param matrix
     * @param bitmapWith
     * @param bitmapHeight
     * @param viewWidth
     * @param viewHeight
     */
    public static void springback(Matrix matrix, int bitmapWith, int bitmapHeight, int viewWidth, int viewHeight) {
        // Logged at error level on every call, including every pinch step.
        Log.e("ClassPaintViewUtil", "bitmapWith" + bitmapWith +"\n" + "bitmapHeight" + bitmapHeight + "\n" + "viewWidth" + viewWidth + "\n" + "viewHeight" + viewHeight);
        float[] xPoints = new float[4];
        float[] yPoints = new float[4];
        getFourPoint(xPoints, yPoints, matrix, bitmapWith, bitmapHeight);
        // 处理水平方向回弹
        if (xPoints[1] - xPoints[0] > viewWidth) {
            // 原图左侧距离边框大于0
            if (xPoints[0] > 0) {
                matrix.postTranslate(-xPoints[0], 0);
            } else if (xPoints[1] < viewWidth) {
                matrix.postTranslate(viewWidth - xPoints[1], 0);
            }
        } else if (xPoints[1] - xPoints[0] < viewWidth - 1) {
            matrix.postTranslate((viewWidth - (xPoints[1] - xPoints[0])) / 2f - xPoints[0], 0);
        }
        
        // Same rule vertically, using the top-left and bottom-left corners.
        if (yPoints[2] - yPoints[0] > viewHeight) {
            if (yPoints[0] > 0) {
                matrix.postTranslate(0, -yPoints[0]);
            } else if (yPoints[2] < viewHeight) {
                matrix.postTranslate(0, viewHeight - yPoints[2]);
            }
        } else if (yPoints[2] - yPoints[0] < viewHeight - 1) {
            matrix.postTranslate(0, (viewHeight - (yPoints[2] - yPoints[0])) / 2f - yPoints[0]);
        }
    }
    
    /**
     * 计算矩阵addPoint0， addPoint1在x，y方向上的距离
     *
     * @param bitmap
     * @param baseMatrix
     * @return
     */
    public static double getBitmapMatrixHeight(Bitmap bitmap, Matrix baseMatrix) {
        float[] addPoint0 = new float[4];
        float[] addPoint1 = new float[4];
        getFourPoint(addPoint0, addPoint1, baseMatrix, bitmap.getWidth(), bitmap.getHeight());
        // Length of the left side, from top-left to bottom-left. This gives the mapped height even
        // under rotation or skew. addPoint0 holds x values and addPoint1 holds y values.
        return Math.sqrt((addPoint0[0] - addPoint0[2])*(addPoint0[0] - addPoint0[2]) + (addPoint1[0] - addPoint1[2])*(addPoint1[0] - addPoint1[2]));
    }
    
    /**
     * @param pointsX 保存的x坐标值
     * @param pointsY 保存的Y坐标值
     * @param matrix 图片的变换矩阵
     * @param layoutWith 导图的宽度
     * @param layoutHeight 导图的高度
     */
    public static void getFourPoint(float[] pointsX, float[] pointsY, Matrix matrix, int layoutWith, int layoutHeight){
        float[] f = new float[9];
        // getValues order is scaleX, skewX, transX, skewY, scaleY, transY, then the perspective
        // row, which is ignored. Each corner is mapped by the affine part only.
        matrix.getValues(f);
        // 左上角坐标 (0,0)
        int x0 = 0;
        int y0 = 0;
        // 右上角坐标 (width,0)
        int x1 = layoutWith;
        int y1 = 0;
        // 左下角坐标 (0,height)
        int x2 = 0;
        int y2 = layoutHeight;
        // 右下角坐标(width,height)
        int x3 = layoutWith;
        int y3 = layoutHeight;
        // 根据x,y的比例系数得到转换后的左上角坐标
        pointsX[0] = f[0] * x0 + f[1] * y0 + f[2];
        pointsY[0] = f[3] * x0 + f[4] * y0 + f[5];
        // 计算出转换后的右上角坐标
        pointsX[1] = f[0] * x1 + f[1] * y1 + f[2];
        pointsY[1] = f[3] * x1 + f[4] * y1 + f[5];
        // 计算出转换后的左下角坐标
        pointsX[2] = f[0] * x2 + f[1] * y2 + f[2];
        pointsY[2] = f[3] * x2 + f[4] * y2 + f[5];
        // 计算出转换后的右下角坐标
        pointsX[3] = f[0] * x3 + f[1] * y3 + f[2];
        pointsY[3] = f[3] * x3 + f[4] * y3 + f[5];
    }
    
    /**
     * 用户id为0的橡皮擦画笔，会添加到已有的所有非0用户的画笔集合中。
     *
     * @param paintList 所有的白板画板数据
     * @return map<key, value> key：用户ID，value：画笔集合
     */
    public static Map<Long, List<DrawBaseModel>> splitByUser(List<DrawBaseModel> paintList) {
        // 用户画笔集合
        Map<Long, List<DrawBaseModel>> returnMap = new LinkedHashMap<>();
        // 遍历父节点的数据
        for (DrawBaseModel paint: paintList) {
            // Null strokes are dropped before their user id is read.
            if (paint == null) {
                continue;
            }
            // 查询画笔所有者的user_id
            long userId = paint.getUserId();
            
            // 用户id为0的情况
            if (userId == 0) {
                // 只有橡皮擦类型的笔触才添加到其他用户的画笔中
                if (paint.isR()) {
                    // The user-0 eraser is added only to users already in the map at this point,
                    // so users first seen later do not get it. It then falls through and is also
                    // stored under key 0.
                    for (Long ownerId : returnMap.keySet()) {
                        // 遍历HashMap  "user_id" : "paintList"
                        // 判断key是否是user_id为0的 list
                        if (ownerId != 0) {
                            // 取出user_id 的画笔list
                            List<DrawBaseModel> temPaintList = returnMap.get(ownerId);
                            temPaintList.add(paint);
                            returnMap.put(ownerId, temPaintList);
                        }
                    }
                }
            }
            
            // 判断当前所有者id是否已存在集合中
            if (returnMap.containsKey(userId)) {
    
                // 取出 存储人员id的 画笔集合
                List<DrawBaseModel> temPaintList = returnMap.get(userId);
                // 将当前画笔存入 用户id 对应的list中
                temPaintList.add(paint);
                // 更新画板父节点集合
                returnMap.put(userId, temPaintList);
        
            } else {
                // 新建 存储人员id的 集合
                List<DrawBaseModel> temPaintList = new ArrayList<>();
                // LinkedHashMap keeps users in the order their first stroke appeared.
                temPaintList.add(paint);
                returnMap.put(userId, temPaintList);
            }
        }
        return returnMap;
    }

    // 深拷贝
    public static Object deepClone(Object source) {
        // Returns null if serialization fails. A source that isn't Serializable raises
        // NotSerializableException, an IOException, so it also ends as null.
        Object result = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(source);
            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bis);
            result = ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * 由blackBroadData转成ipath
     * @param tag
     * @param layout_w
     * @param layout_h
     * @param src
     * @param client_time
     * @param hidden
     * @return
     */
    public static StrokeData convert2DrawData(boolean tag, int layout_w, int layout_h, DrawBaseModel src, long client_time, boolean hidden) {
        StrokeData ipath = new StrokeData();
        // A null source gives empty points and cells, and every other field keeps its default.
        if (null == src) {
            ipath.points = new ArrayList<>();
            ipath.cells = new Integer[0][];
        } else {
            ipath.selected = src.isB();
            try {
                // The colour is stored as a decimal int string. Example: "-16777216" becomes hex
                // ff000000, which parses as opaque black. A parse failure from either step also
                // falls back to black.
                int color = Integer.parseInt(src.getC());
                ipath.color = Color.parseColor("#" + Integer.toHexString(color));
            }catch (Exception e) {
                ipath.color = Color.BLACK;
            }
            ipath.tag = src.getF();
            ipath.locked = src.isI();
            ipath.offsetX = src.getL();
            ipath.scale = src.getA();
            List<Point> points = new ArrayList<Point>();
            Point point;
            // Per-mille to pixels: on a 720-wide view, 500 becomes 360.
            float perW = layout_w / (float) 1000;
            float perH = layout_h / (float) 1000;
            if (src.getP() != null) {
                for (Integer[] ints : src.getP()) {
                    if (ints == null || ints.length < 2) {
                        continue;
                    }
                    point = new Point();
                    point.set((int)(ints[0] * perW), (int)(ints[1] * perH));
                    points.add(point);
                }
            }
            ipath.points = points;
            // The path is rebuilt from the same raw per-mille array, with the same rule for
            // skipping short entries, so it lines up with points.
            ipath.path = getPath(src.getP(), layout_w, layout_h);
            ipath.erase = src.isR();
            ipath.dither = src.isT();
    
            ipath.label = src.getText();
            if (!TextUtils.isEmpty(ipath.label)) {
                StringBuilder backLabel = new StringBuilder();
                char[] chars = ipath.label.toCharArray();
                // 处理tab跟一般字符显示问题
                for (char ch : chars) {
                    // Character 9, a tab, is widened to four tabs for display.
                    if (ch == 9) {
                        backLabel.append("\t\t\t\t");
                    } else {
                        backLabel.append(ch);
                    }
                }
                ipath.label = backLabel.toString();
            }
    
            // Width goes from per-mille back to pixels, except for text, which keeps the raw value
            // below.
            ipath.width = (float) src.getW() / 1000 * layout_w;
            // The eraser flag wins over text. A non-null text, even an empty one, selects mode 5.
            // Any other stroke keeps its stored type.
            if (src.isR()) {
                ipath.mode = 4;
            } else if (src.getText() != null) {
                ipath.mode = 5;
                ipath.width = src.getW();
            } else {
                ipath.mode = src.getType();
            }
            ipath.visible = src.isU();
            ipath.alpha = src.getX();
            ipath.offsetY = src.getY();
            ipath.time = client_time;
            ipath.hidden = hidden;
            // A client_time of 0 marks the stroke as dashed.
            ipath.dashed = client_time == 0;
        }
        return ipath;
    }
}
