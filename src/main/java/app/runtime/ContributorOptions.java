/*
 * Options of a contributor: the name its installation id is stored under.
 */
package app.runtime;

public final class ContributorOptions {
    public final String name;

    private ContributorOptions(String name) {
        this.name = name;
    }

    public static Builder builder(String name) {
        return new Builder(name);
    }

    public static final class Builder {
        private final String name;

        Builder(String name) {
            this.name = name;
        }

        public ContributorOptions build() {
            return new ContributorOptions(name);
        }
    }
}
