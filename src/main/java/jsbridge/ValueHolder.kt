/*
 * Mutable box whose value stays null until a caller sets it.
 */
package jsbridge

/**
 * 值引用持有类
 */
class ValueHolder<T> {
    var value: T? = null
}
