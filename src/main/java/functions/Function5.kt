/*
 * Five-parameter function type with contravariant inputs P1 to P5 and covariant result R.
 */
package functions

interface Function5<in P1, in P2, in P3, in P4, in P5, out R> : Function<R>
