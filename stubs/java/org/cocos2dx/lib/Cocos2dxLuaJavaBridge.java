// Stand-in for the cocos2d-x Lua bridge (the Lua engine is not rebuilt here): a call into Lua is
// printed, so a run shows what the game's Lua side heard.
package org.cocos2dx.lib;

/**
 * Returns 0 for every id and value.
 */
public class Cocos2dxLuaJavaBridge {
	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		System.out.println("[lua] callLuaFunctionWithString " + luaFunctionId + " " + value);
		return 0;
	}
}
