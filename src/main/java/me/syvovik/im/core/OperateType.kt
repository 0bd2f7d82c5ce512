package me.syvovik.im.core

/** The operations CacheStore.operate performs under its lock. */
enum class OperateType { PUT, GET, RMV, CLEAR, CONTAINS, SET_IF_NOT_EXIST }
