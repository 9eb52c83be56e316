/* Stand-in (the engine is not rebuilt here): Cocos2d-x's script bridge. evalString prints the expression. */
package org.cocos2dx.lib;

public class Cocos2dxJavascriptJavaBridge {

    public static void evalString(String value) {
        System.out.println(value);
    }
}
