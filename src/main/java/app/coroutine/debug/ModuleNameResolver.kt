/*
 * Finds the JVM module name of a continuation's class through reflection, so it also works where
 * java.lang.Module is absent. resolveModuleInfo looks up Class.getModule, Module.getDescriptor and
 * ModuleDescriptor.name and stores them in the shared cachedInfo. getModuleName reuses that cache
 * and chains the three calls. A failed lookup caches fallbackInfo, which getModuleName treats as
 * no module name.
 */
package app.coroutine.debug

import java.lang.reflect.Method
import kotlin.coroutines.jvm.internal.BaseContinuationImpl

object ModuleNameResolver {

	@JvmField
	var cachedInfo: ModuleInfo? = null
	@JvmField
	val fallbackInfo = ModuleInfo(null, null, null)

	class ModuleInfo(
		@JvmField val moduleGetter: Method?,
		@JvmField val descriptorGetter: Method?,
		@JvmField val nameGetter: Method?
	)

	fun resolveModuleInfo(obj: BaseContinuationImpl): ModuleInfo {
		try {
			val getModuleMethod = Class::class.java.getDeclaredMethod("getModule")
			val getDescriptorMethod =
				obj.javaClass.classLoader.loadClass("java.lang.Module")
					.getDeclaredMethod("getDescriptor")
			val getNameMethod =
				obj.javaClass.classLoader.loadClass("java.lang.module.ModuleDescriptor")
					.getDeclaredMethod("name")

			val info = ModuleInfo(getModuleMethod, getDescriptorMethod, getNameMethod)
			cachedInfo = info
			return info
		} catch (e: Exception) {
			// Caching the failure stops later calls from retrying the lookup.
			cachedInfo = fallbackInfo
			return fallbackInfo
		}
	}

	/**
	 * 通过反射调用 Class.getModule().getDescriptor().name() 获取模块名，
	 * 不可用时返回 null。
	 */
	fun getModuleName(obj: BaseContinuationImpl): String? {
		val info = cachedInfo ?: resolveModuleInfo(obj)
		// ModuleInfo does not override equals, so only the fallbackInfo instance itself matches
		// here.
		if (info == fallbackInfo) return null

		val getModuleMethod = info.moduleGetter ?: return null
		val module = getModuleMethod.invoke(obj.javaClass) ?: return null

		val getDescriptorMethod = info.descriptorGetter ?: return null
		// Module.getDescriptor returns null for an unnamed module, so classes on the class path
		// get no name.
		val descriptor = getDescriptorMethod.invoke(module) ?: return null

		val getNameMethod = info.nameGetter ?: return null
		return getNameMethod.invoke(descriptor) as? String
	}
}
