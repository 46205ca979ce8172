// Stand-in for the cocos2d-x engine's JS bridge (the engine is not in this build): instead of
// evaluating the script in the game, it prints it to standard output and hands it to the hook.
package org.cocos2dx.lib;

import java.util.function.Consumer;

public class Cocos2dxJavascriptJavaBridge {
    /** Hears every evaluated script; the console and tests set it. */
    public static volatile Consumer<String> hook;

    public static void evalString(String script) {
        System.out.println(script);
        Consumer<String> current = hook;
        if (current != null) {
            current.accept(script);
        }
    }
}
