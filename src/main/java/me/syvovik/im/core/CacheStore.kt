/*
 * A process-wide key-value cache in which every read and write goes through one synchronized
 * operate method, so each operation is atomic against the others. Null values are never stored, so
 * a null from get means the key is absent.
 */
package me.syvovik.im.core

object CacheStore {
    private val store = HashMap<Any, Any>()

    fun containsKey(key:Any):Boolean {
        return operate(OperateType.CONTAINS, key, null) as Boolean;
    }

    fun get(key: Any):Any? {
        return getOrDefault(key, null);
    }

    fun getOrDefault(key: Any, defaultValue: Any?):Any?{
        val ret = operate(OperateType.GET, key, defaultValue);
        return if(ret == null) defaultValue else ret;
    }

    @Synchronized
    fun operate(type: OperateType, key:Any, value:Any?):Any? {
        when (type) {
            OperateType.PUT -> { if(value != null) store[key] = value; }
            OperateType.GET -> return store[key];
            OperateType.RMV -> return store.remove(key);
            OperateType.CLEAR -> { store.clear() }
            OperateType.CONTAINS -> return store.containsKey(key);
            // Check and insert happen under the same lock, so when two putIfAbsent calls race on
            // one key, only one gets true.
            OperateType.SET_IF_NOT_EXIST -> {
                val exists = store.containsKey(key)
                if(value != null && !exists ) store[key] = value;
                return !exists;
            }
        }
        // PUT and CLEAR fall through to here and return null.
        return null;
    }

    fun put(key: Any, value: Any) {
        operate(OperateType.PUT, key, value)
    }
    fun remove(key: Any):Any? {
        return operate(OperateType.RMV, key, null)
    }

    //return true if success
    fun putIfAbsent(key: Any, value:Any):Boolean {
        return operate(OperateType.SET_IF_NOT_EXIST, key, value) as Boolean;
    }
}
