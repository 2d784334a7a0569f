package org.cocos2dx.javascript;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// 全局线程池
public class GlobalPoolUtils {

    /**
     * Unbounded: each task that finds no idle thread gets a new thread.
     */
    public static final ExecutorService CachePool = Executors.newCachedThreadPool();
}
