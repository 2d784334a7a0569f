/*
 * Declares a three-argument callable type: parameters contravariant, result covariant.
 */
package app.functional

interface Function3<in P1: Any?, in P2: Any?, in P3: Any?, out R: Any?>: Function<R> {
    open operator fun invoke(p1: P1, p2: P2, p3: P3): R
}
