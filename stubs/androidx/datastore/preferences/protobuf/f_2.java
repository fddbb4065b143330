/*
 * Stand-in for a protobuf runtime helper (not served by any registry here): j joins a text and a
 * number; o, s and u build a nested message schema; h makes the error for an unsupported merge.
 */
package androidx.datastore.preferences.protobuf;

public final class f_2 {
  public static String j(String text, int value) { return text + value; }

  /** A field of message type holding inner, at field number 1 until s sets another. */
  public static final class Node {
    public final Class<?> type;
    public final Object inner;
    public int number = 1;

    Node(Class<?> type, Object inner) {
      this.type = type;
      this.inner = inner;
    }
  }

  public static Node o(Class<?> type, Object inner) { return new Node(type, inner); }

  public static Node s(Object node, int number) {
    ((Node) node).number = number;
    return (Node) node;
  }

  /** The field numbers from the outermost field inward. */
  public static java.util.List<Integer> u(Object node) {
    java.util.List<Integer> path = new java.util.ArrayList<>();
    for (Object n = node; n instanceof Node; n = ((Node) n).inner) {
      path.add(((Node) n).number);
    }
    return path;
  }

  public static UnsupportedOperationException h(Object target) {
    return new UnsupportedOperationException("Merge is not supported for " + target.getClass().getName());
  }
}
