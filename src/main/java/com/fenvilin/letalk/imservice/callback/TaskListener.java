package com.fenvilin.letalk.imservice.callback;

/**
 * 无参数和返回值的任务监听
 */
public interface TaskListener {

    /**
     * 任务启动时
     */
    void onStart();

    /**
     * 任务完成时
     */
    void onFinish(boolean success);

}
