/*
 * Request body for the check on entering a class; it holds only the id of a single course session.
 */
package com.meltavel.lekemobileclassmainmodule.login.http;

public class HttpCheckEnterClassRequest {

    private long courseSingleId;

    public HttpCheckEnterClassRequest(long courseSingleId) {
        this.courseSingleId = courseSingleId;
    }

    public long getCourseSingleId() {
        return courseSingleId;
    }

    public void setCourseSingleId(long courseSingleId) {
        this.courseSingleId = courseSingleId;
    }
}
