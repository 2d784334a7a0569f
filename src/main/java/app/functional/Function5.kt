/*
 * Declares a five-parameter function marker type with no invoke method.
 */
package app.functional

interface Function5<in P1: Any?, in P2: Any?, in P3: Any?, in P4: Any?, in P5: Any?, out R: Any?>: Function<R>
