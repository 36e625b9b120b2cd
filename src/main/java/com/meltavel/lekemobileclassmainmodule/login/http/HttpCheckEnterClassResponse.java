/*
 * Reply to the check on entering a class, whose one flag says whether entry is allowed.
 */
package com.meltavel.lekemobileclassmainmodule.login.http;

import com.meltavel.base.http.HttpBaseResponse;

public class HttpCheckEnterClassResponse extends HttpBaseResponse {

    private boolean enter;

    public boolean isEnter() {
        return enter;
    }

    public void setEnter(boolean enter) {
        this.enter = enter;
    }
}
