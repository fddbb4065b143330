/*
 * Stand-in for an outside library that no registry here serves (androidx datastore): wraps a transform so that it runs with its own state.
 */
package i0;

public final class c_2 implements x4.p_2 {
    private final x4.p_2 transform;

    public c_2(x4.p_2 transform, Object state, int flags) {
        this.transform = transform;
    }

    @Override
    public Object h(Object first, Object second) {
        return transform.h(first, second);
    }
}
