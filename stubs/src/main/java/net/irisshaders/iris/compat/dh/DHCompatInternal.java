/* Stand-in for Iris's DHCompatInternal: whether Iris draws Distant Horizons' terrain with the pack. */
package net.irisshaders.iris.compat.dh;

public class DHCompatInternal {
    private static boolean dhEnabled;

    public static boolean dhEnabled() {
        return dhEnabled;
    }
}
