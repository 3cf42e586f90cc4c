/*
 * Runs named functions of a Lua script inside one long-lived Lua state and returns their string
 * results. Each call method pushes the global function and its arguments, makes a protected call,
 * reads the top of the stack and pops it, then throws LuaException carrying the message if the
 * call failed. The script enters this state only through the update callbacks: the downloaded file
 * on success, or the bundled asset on failure.
 */
package cn.com.cynoro.basic.lua

import android.util.Log
import cn.com.cynoro.basic.lua.update.LuaUpdateHelper
import cn.com.cynoro.basic.lua.update.LuaUpdateListener
import cn.com.cynoro.tool.component.AppHolder
import org.keplerproject.luajava.LuaException
import org.keplerproject.luajava.LuaState
import org.keplerproject.luajava.LuaStateFactory
import java.io.File
import java.io.IOException

object LuaManager : LuaUpdateListener {

    /**
     * Shared by every call method and by the update callbacks; each call must leave the stack as
     * it found it, which is why each method pops its result.
     */
    private var lua: LuaState = LuaStateFactory.newLuaState()

    /**
     * Replaces the state created above with a fresh one and opens the standard Lua libraries so
     * the loaded script can use them.
     */
    init {
        Log.d("leee", "() returned: \$11111111111")
        lua = LuaStateFactory.newLuaState()
        lua.openLibs()
    }

    /**
     * 调用无参的lua方法
     * @param function lua中函数名
     * 输出一个字符串数据
     */
    fun sendNoParams(function: String): String {
        //注册方法名
        lua.getGlobal(function)

        // Zero arguments, one result, no message handler; a non-zero status means the call failed.
        val status = lua.pcall(0, 1, 0)

        val result = lua.toString(-1)

        lua.pop(1)
        //函数不存在或执行出错时，栈顶是错误信息而不是结果
        if (status != 0) throw LuaException(result)

        return result
    }

    /**
     * 调用有参设备包数据的lua方法
     * @param function lua中函数名
     * 输入一个字符串数据
     * 输出一个字符串数据
     */
    fun controlDevice(function: String, json: String): String {
        lua.getGlobal(function)

        lua.pushString(json)
        val status = lua.pcall(1, 1, 0)

        val result = lua.toString(-1)

        lua.pop(1)
        if (status != 0) throw LuaException(result)
        return result
    }

    /**
     * 调用有参lua的方法
     * @param function lua中函数名
     * @param params 参数列表 [参数名，"参数值"] or[参数名，参数值，参数名，参数值] or[参数名，参数值，参数名，参数值,参数名,{"参数值","参数值"}]
     * 输入一个字符串数据
     * 输出一个字符串数据
     */
    fun controlDevice(function: String, vararg params: Any?): String {
        //注册方法名
        lua.getGlobal(function)
        //创建表
        lua.newTable()

        //添加参数
        for (i in 1..params.size step 2) {
            // i runs 1, 3, 5 and so on, so params[i - 1] is a key and params[i] its value; params
            // needs an even size and String keys. Example: ("speed", 149, "modes", arrayOf("a",
            // "b")) builds {speed = 149, modes = {"a", "b"}}, and no params at all gives an empty
            // table.
            lua.pushString(params[i - 1] as String)
            if (params[i] is Array<*>) {
                // Array values become a nested table with 1-based integer keys, and their elements
                // must be Strings.
                val tempList = params[i] as Array<String>
                lua.newTable()
                for (j in tempList.indices) {
                    lua.pushInteger(j + 1)
                    lua.pushString(tempList[j])
                    // The stack here is outer table, key, inner table, index, element, so -3
                    // targets the inner table.
                    lua.setTable(-3)
                }
            } else if (params[i] is Int) {
                lua.pushInteger(params[i] as Int)
            } else {
                // A value that is neither an array nor an Int must be a String, or the cast
                // throws.
                lua.pushString(params[i] as String)
            }
            // The stack is function, table, key, value; setTable(-3) stores the pair in the table
            // and pops both, leaving the table as the call's argument.
            lua.setTable(-3)
        }

        //参数表作为唯一参数
        val status = lua.pcall(1, 1, 0)

        val result = lua.toString(-1)

        lua.pop(1)
        if (status != 0) throw LuaException(result)
        return result
    }

    /**
     * 调用有一个参数的lua方法
     * @param function lua中函数名
     * 输入一个字符串数据
     * 输出一个字符串数据
     */
    fun controlString(function: String, byte: ByteArray): String {
        //注册方法名
        lua.getGlobal(function)

        lua.pushString(byte)
        val status = lua.pcall(1, 1, 0)

        val result = lua.toString(-1)

        lua.pop(1)
        if (status != 0) throw LuaException(result)
        return result
    }

    /**
     * 调用有一个参数的lua方法
     * @param function lua中函数名
     * 输入一个整数数据
     * 输出一个字符串数据
     */
    fun controlInt(function: String, value: Int): String {
        //注册方法名
        lua.getGlobal(function)

        lua.pushInteger(value)
        val status = lua.pcall(1, 1, 0)

        val result = lua.toString(-1)

        lua.pop(1)
        if (status != 0) throw LuaException(result)
        return result
    }

    /**
     * 打包数据，传入一个参数名和一个整数字符串形式的参数值
     * @param params 参数列表 ["参数名","参数值"]
     * 输出一个字符串数据
     */
    fun putDevice(function: String, vararg params: String): String {
        //注册方法名
        lua.getGlobal(function)
        //创建表
        lua.newTable()
        //添加参数
        lua.pushString(params[0])
        // Needs at least two params and a second one that parses as an Int, or toInt throws;
        // ("speed", "149") builds {speed = 149}, and any further params are ignored.
        lua.pushInteger(params[1].toInt())
        lua.setTable(-3)
        //调用方法
        val status = lua.pcall(1, 1, 0)
        //得到结果
        val result = lua.toString(-1)
        lua.pop(1)
        if (status != 0) throw LuaException(result)
        return result
    }

    /**
     * Uses a separate state: it loads out.lua from the given directory, calls BleSendDataPackageEx
     * with {speed = 149} and logs the result, leaving the shared state untouched.
     */
    fun test(cacheDir: File) {
        val state = LuaStateFactory.newLuaState()
        state.openLibs()
        //载入脚本
        state.LdoFile(File("$cacheDir/out.lua").toString())
        Log.d("leee", "onCreate() returned: $cacheDir")
        //注册方法名
        state.getGlobal("BleSendDataPackageEx")
        //创建表
        state.newTable()
        //添加参数
        state.pushString("speed")
        state.pushInteger(149)
        state.setTable(-3)
        state.pcall(1, 1, 0)
        Log.d("leeee", "onClick() returned: " + state.toString(-1))

        state.pop(1)
    }

    /**
     * Registers this object as the listener before the check starts, so the helper can report back
     * through the callbacks below.
     */
    fun checkVersion(productId: String) {
        LuaUpdateHelper.setUpdateListener(this)
        Log.d("leeee", "checkVersion() LuaManager: $productId")
        LuaUpdateHelper.checkVersion(productId)
    }

    override fun onUpdateSuccess(filePath: String) {
        lua.LdoFile(filePath)
    }

    override fun onUpdating() {

    }

    /**
     * Falls back to the bundled out.lua asset; if that cannot be read, the state keeps whatever it
     * held before.
     */
    override fun onUpdateFailed(e: String?) {
        readAssetsTxt()?.let { lua.LdoString(it) }
    }

    /**
     * Returns the asset's text, or null when there is no app context or reading fails.
     */
    fun readAssetsTxt(): String? {
        try {
            //应用自己的 assets（Resources.getSystem() 只有系统资源）
            val `is` = AppHolder.getAppContext()?.assets?.open("out.lua") ?: return null
            `is`.use {
                // The buffer is sized by available() and filled by one read call; String(buffer)
                // decodes it with the platform default charset.
                val size = `is`.available()
                // Read the entire asset into a local byte buffer.
                val buffer = ByteArray(size)
                `is`.read(buffer)
                return String(buffer)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }

    }

}
