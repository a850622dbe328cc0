/*
 * Declares an interface that adds no members of its own to the type it extends.
 */
package c2;

public interface m extends s1.a_2 {
}
