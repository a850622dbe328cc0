package s1;

/**
 * The common supertype of c2.m and c2.u; it declares no members.
 */
public interface a_2 {
}
