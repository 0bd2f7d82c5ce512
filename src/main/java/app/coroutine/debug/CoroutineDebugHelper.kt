/*
 * Builds a synthetic StackTraceElement for a coroutine frame from the CoroutineDebugInfo
 * annotation on its continuation class. getStackTraceElement reads that annotation, reads the
 * private label field by reflection to pick a line number, and prefixes the class name with a
 * module name from ModuleNameResolver when one is found.
 */
package app.coroutine.debug

import kotlin.coroutines.jvm.internal.BaseContinuationImpl

object CoroutineDebugHelper {

	/**
	 * 获取协程调试信息注解
	 */
	fun getDebugInfo(continuation: BaseContinuationImpl): CoroutineDebugInfo? {
		return continuation.javaClass.getAnnotation(CoroutineDebugInfo::class.java)
	}

	/**
	 * 获取当前协程状态机的标签（label）
	 */
	fun getLabel(continuation: BaseContinuationImpl): Int {
		return try {
			val field = continuation.javaClass.getDeclaredField("label")
			field.isAccessible = true
			// A label that is not an Int counts as 0, and a missing field or any other reflection
			// failure returns -1 from the catch; either way getStackTraceElement reports line -1.
			val label = field.get(continuation) as? Int ?: 0
			label - 1  // label为当前未来执行的状态，真实位置在label-1
		} catch (e: Exception) {
			-1
		}
	}

	/**
	 * 构建虚拟堆栈帧
	 */
	fun BaseContinuationImpl.getStackTraceElement(): StackTraceElement? {
		val debugInfo = getDebugInfo(this) ?: return null
		
		if (debugInfo.version < 1) return null
		
		val label = getLabel(this)
		// Example: label field 3 gives index 2, so the line comes from debugInfo.lineNumbers[2].
		val lineNumber = if (label < 0) -1 else debugInfo.lineNumbers[label]
		val moduleName = ModuleNameResolver.getModuleName(this)
		
		// Example: module "app" and class "Foo" produce "app/Foo".
		val className = if (moduleName == null) {
			debugInfo.className
		} else {
			"$moduleName/${debugInfo.className}"
		}

		return StackTraceElement(className, debugInfo.methodName, debugInfo.fileName, lineNumber)
	}
}
