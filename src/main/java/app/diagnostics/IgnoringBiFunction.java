/*
 * Ignores both arguments and returns null for every kind, so the BiFunction can be passed where
 * its outcome is dropped.
 */
package app.diagnostics;

import java.util.function.BiFunction;

public final class IgnoringBiFunction implements BiFunction {
    public final int kind;

    public IgnoringBiFunction(int kind) {
        this.kind = kind;
    }

    // 结果与异常均被丢弃
    @Override
    public final Object apply(Object in, Object ignored) {
        // Both branches break immediately, so kind never affects the result.
        switch (kind) {
            case 0: {
                break;
            }
            default: {
                break;
            }
        }
        return null;
    }
}
