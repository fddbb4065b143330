/*
 * Stand-in for the ML Kit runtime (not served by any registry here): a language identifier, which
 * is closed once its answer is in.
 */
package j3;

public interface b_2 {
  void close();
}
