/*
 * Finishes a language pack delete while holding the manager's lock: it clears deleting, takes the
 * returned flag as ready on success, sets or clears error, and returns owner.status().
 */
package app.diagnostics;

import java.util.function.BiFunction;

public final class LanguagePackDeleteHandler implements BiFunction {
    public final LanguagePackManager owner;

    public LanguagePackDeleteHandler(LanguagePackManager owner) {
        this.owner = owner;
    }

    @Override
    public final Object apply(Object in, Object failure) {
        LanguagePackManager manager = owner;
        synchronized (manager) {
            owner.deleting = false;
            // On failure, ready keeps its previous value.
            if (failure == null) {
                owner.ready = (Boolean) in;
            }
            // 删除出错或语言包仍在时报告失败
            owner.error = failure == null && !Boolean.TRUE.equals(in)
                    ? null : "语言包删除失败，请重试";
            return owner.status();
        }
    }
}
