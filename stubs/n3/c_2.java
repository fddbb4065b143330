/*
 * Stand-in for an outside library that no registry here serves (the sqflite plugin): the result of one database operation.
 */
package n3;

public interface c_2 {
    void c(Object result);

    void d(Object details, String message);
}
