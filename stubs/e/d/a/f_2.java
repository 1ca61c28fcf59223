package e.d.a;

/**
 * Stand-in for the analytics SDK's upload-policy constants, under the name the app calls.
 */
public enum f_2 {
    a, b, c, d
}
