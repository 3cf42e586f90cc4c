package cn.com.cynoro.basic.lua

import cn.com.cynoro.tool.component.AppHolder

class LuaConstant {
    companion object {
        const val LUA_FILE_NAME = "out.lua"
        val LUA_FILE_PATH = AppHolder.getAppContext()?.filesDir?.absolutePath
        val LUA_FILE_FULL_PATH = LUA_FILE_PATH + LUA_FILE_NAME
    }
}
