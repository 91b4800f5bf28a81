/*
 * Stand-in for the ad networks' internal objects that carry an ad's data (GDT, NOAH): the project
 * reads them by reflection, through private fields at fixed names and class levels. A Node declares
 * those fields; Up and Up2 are nodes whose fields sit one and two superclasses up.
 */
package adnet;

import java.lang.reflect.Field;

public class Node {

    private Object a, b, c, d, e, j, m, t, y, B, I, K, L, M, N;
    private Object mAssets, bX, mMap, mSdkAssets, Vl, Um;
    private Object o;

    public static class Up extends Node {
    }

    public static class Up2 extends Up {
    }

    /**
     * Puts value at the end of path, from root (a new node when null), making the nodes on the way:
     * the path is field names separated by spaces, each with one '^' per superclass level above the
     * holder's own class where the project looks for it. Returns root.
     */
    public static Node put(Node root, String path, Object value) {
        String[] steps = path.split(" ");
        Node at = root = root != null ? root : level(steps[0]);
        try {
            for (int i = 0; i < steps.length; i++) {
                Field field = Node.class.getDeclaredField(steps[i].replace("^", ""));
                Object next = value;
                if (i + 1 < steps.length) {
                    next = field.get(at) != null ? field.get(at) : level(steps[i + 1]);
                }
                field.set(at, next);
                at = next instanceof Node ? (Node) next : null;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(path, e);
        }
        return root;
    }

    private static Node level(String step) {
        int up = step.lastIndexOf('^') + 1;
        return up == 0 ? new Node() : up == 1 ? new Up() : new Up2();
    }
}
