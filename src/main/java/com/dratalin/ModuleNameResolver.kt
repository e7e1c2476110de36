package com.dratalin

import java.lang.reflect.Method

/**
 * Looks up the module name of an object's class through reflection
 * (`Class.getModule()` / `Module.getDescriptor()` / `ModuleDescriptor.name()`),
 * returning `null` when that chain is not available at runtime.
 * The reflected methods are resolved once and cached.
 */
class ModuleNameResolver private constructor() {

    class MethodCache(
        val getModuleMethod: Method?,
        val getDescriptorMethod: Method?,
        val nameMethod: Method?
    )

    /**
     * Any failure caches the all-null fallback, so lookup is never retried afterwards.
     */
    fun loadMethods(targetClass: Any): MethodCache {
        try {
            val classForName = Class::class.java
            val getModuleMethod = classForName.getDeclaredMethod("getModule")
            // The module classes are loaded by name, so a class from the bootstrap loader
            // resolves them as well.
            val moduleClass = Class.forName("java.lang.Module")
            val getDescriptorMethod = moduleClass.getDeclaredMethod("getDescriptor")
            val descriptorClass =
                Class.forName("java.lang.module.ModuleDescriptor")
            val descMethod = descriptorClass.getDeclaredMethod("name")
            val cache = MethodCache(
                getModuleMethod,
                getDescriptorMethod,
                descMethod
            )
            // Stored in the companion and shared by all instances without locking; concurrent
            // first calls may each resolve and store.
            methodCache = cache
            return cache
        } catch (e: Exception) {
            methodCache = fallbackMethods
            return fallbackMethods
        }
    }

    fun getModuleName(targetClass: Any): String? {
        val cache = methodCache ?: loadMethods(targetClass)
        // An identity check: only the fallback instance means the lookup is unavailable.
        if (cache === fallbackMethods) return null
        // getModule is invoked on the object's class, not on the object.
        val module = cache.getModuleMethod?.invoke(targetClass.javaClass)
        if (module != null) {
            val desc = cache.getDescriptorMethod?.invoke(module)
            // An unnamed module has a null descriptor, so it yields null.
            if (desc != null) {
                val name = cache.nameMethod?.invoke(desc)
                return if (name is String) name else null
            }
        }
        return null
    }

    companion object {
        private val fallbackMethods = MethodCache(null, null, null)
        private var methodCache: MethodCache? = null

        @JvmField
        val instance = ModuleNameResolver()
    }
}
