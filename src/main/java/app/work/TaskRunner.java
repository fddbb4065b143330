/*
 * A unit of work that returns its result.
 */
package app.work;

public interface TaskRunner {
    Object runTask();
}
