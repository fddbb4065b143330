/*
 * Holds one instance handed to a provider.
 */
package app.provider;

public final class InstanceHolder {
    public final Object instance;

    public InstanceHolder(Object instance) {
        this.instance = instance;
    }
}
