package com.meltavel.mobilemiddle.socket.socketdata.courseware.response;

import com.meltavel.mobilemiddle.socket.base.SocketBaseResponse;
import com.meltavel.mobilemiddle.socket.socketdata.courseware.bean.drawdata.CoursewareDrawData;

import java.util.List;

/**
 * The teacher turned a courseware file to another page or step (types 241 and 1002175); draw,
 * when present, holds the file's strokes.
 */
public class CoursewareTurnPageInform extends SocketBaseResponse {

    private String fileId;
    private Detail detail;
    private List<CoursewareDrawData> draw;

    public String getFileId() {
        return fileId;
    }

    public Detail getDetail() {
        return detail;
    }

    public List<CoursewareDrawData> getDraw() {
        return draw;
    }

    /**
     * Where the file now stands: page, step s of the page, and the scroll offset y.
     */
    public static class Detail implements java.io.Serializable {

        private int page;
        private int s;
        private double y;

        public int getPage() {
            return page;
        }

        public int getS() {
            return s;
        }

        public double getY() {
            return y;
        }
    }
}
