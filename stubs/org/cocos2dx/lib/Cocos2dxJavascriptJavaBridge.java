// Stand-in for the cocos2d-x engine's org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge (the engine is not part of this
// project). evalString would run the line in the script VM; here it prints the line and keeps it in lines(), where
// tests and the start run read the script events that reached the engine.
package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxJavascriptJavaBridge {
    private static final List<String> LINES = new CopyOnWriteArrayList<>();

    public static int evalString(String js) {
        System.out.println("evalString: " + js);
        LINES.add(js);
        return 1;
    }

    /** The script lines evaluated so far, oldest first. */
    public static List<String> lines() {
        return LINES;
    }
}
