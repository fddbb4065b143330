/*
 * Stand-in for an outside library that no registry here serves (androidx datastore): wraps a transform so that it runs with its own state.
 */
package i0;

import kotlin.jvm.functions.Function2;

public final class c_2 implements Function2<Object, Object, Object> {
    private final Function2<Object, Object, Object> transform;

    public c_2(Function2<Object, Object, Object> transform, Object state, int flags) {
        this.transform = transform;
    }

    @Override
    public Object invoke(Object first, Object second) {
        return transform.invoke(first, second);
    }
}
