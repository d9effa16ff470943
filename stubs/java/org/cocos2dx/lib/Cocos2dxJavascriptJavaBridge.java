// Stand-in for the Cocos2d-x engine's JavaScript bridge: there is no JS engine here, so the code
// that the game's JavaScript would run is printed on standard output.
package org.cocos2dx.lib;

public class Cocos2dxJavascriptJavaBridge {
    public static int evalString(String value) {
        System.out.println("JS: " + value);
        return 0;
    }
}
