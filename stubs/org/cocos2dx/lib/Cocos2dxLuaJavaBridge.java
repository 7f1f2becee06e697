// Stand-in for the Cocos2d-x Lua bridge (there is no Lua here): every call that would reach a
// Lua function is printed as one line and kept, in order, in CALLS.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Both calls always return 0 and never run Lua, whereas Cocos2d-x's native versions call the Lua
 * function.
 */
public class Cocos2dxLuaJavaBridge {
    /** Each call as "call <id> <value>" or "release <id>", oldest first. */
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        record("call " + luaFunctionId + " " + value);
        return 0;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        record("release " + luaFunctionId);
        return 0;
    }

    private static void record(String line) {
        System.out.println("Lua <- " + line);
        CALLS.add(line);
    }
}
