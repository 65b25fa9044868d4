// Stand-in for the protection runtime's dispatch class: not the real service. Each get*result
// answers a value made from its arguments: the sum of the two ints and the argument count.
package yaq;

public class pro {
    private static int sum(int a, int b, Object[] args) {
        return a + b + (args == null ? 0 : args.length);
    }

    public static byte getBresult(int a, int b, Object[] args) {
        return (byte) sum(a, b, args);
    }

    public static char getCresult(int a, int b, Object[] args) {
        return (char) ('a' + Math.floorMod(sum(a, b, args), 26));
    }

    public static double getDresult(int a, int b, Object[] args) {
        return sum(a, b, args);
    }

    public static float getFresult(int a, int b, Object[] args) {
        return sum(a, b, args);
    }

    public static int getIresult(int a, int b, Object[] args) {
        return sum(a, b, args);
    }

    public static long getJresult(int a, int b, Object[] args) {
        return sum(a, b, args);
    }

    public static short getSresult(int a, int b, Object[] args) {
        return (short) sum(a, b, args);
    }

    public static boolean getZresult(int a, int b, Object[] args) {
        return sum(a, b, args) % 2 == 0;
    }

    public static Object getobjresult(int a, int b, Object[] args) {
        return a + ":" + b + ":" + (args == null ? 0 : args.length);
    }
}
