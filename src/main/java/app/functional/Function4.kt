/*
 * Declares a four-parameter function marker type with no invoke method.
 */
package app.functional

interface Function4<in P1: Any?, in P2: Any?, in P3: Any?, in P4: Any?, out R: Any?>: Function<R>
