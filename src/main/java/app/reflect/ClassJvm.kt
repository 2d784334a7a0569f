/*
 * Extension helpers convert between KClass and Class, and map primitive classes to their boxed
 * wrapper types.
 */
package app.reflect

import kotlin.jvm.javaObjectType
import kotlin.reflect.KClass

fun <T: Any> KClass<T>.getJavaClass(): Class<T> = this.java

/**
 * For example Int::class.java is the primitive "int" and maps to java.lang.Integer; non-primitive
 * classes are returned unchanged.
 */
fun <T: Any> KClass<T>.getJavaObjectType(): Class<T> = if (!this.java.isPrimitive) {
    this.java
} else {
    when (this.java.name) {
        "boolean" -> Boolean::class.javaObjectType
        "char" -> Char::class.javaObjectType
        "byte" -> Byte::class.javaObjectType
        "short" -> Short::class.javaObjectType
        "int" -> Int::class.javaObjectType
        "float" -> Float::class.javaObjectType
        "long" -> Long::class.javaObjectType
        "double" -> Double::class.javaObjectType
        "void" -> Void::class.java
        else -> this.java
    }
} as Class<T>

fun <T: Any> Class<T>.getKotlinClass(): KClass<T> = this.kotlin
