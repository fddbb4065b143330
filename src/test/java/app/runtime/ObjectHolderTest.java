package app.runtime;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The chunk count that a run of items spans. */
public class ObjectHolderTest {
  @Test
  public void aPartlyFilledLastChunkCounts() {
    assertEquals(2, ObjectHolder.countChunks(6, 3));
    assertEquals(2, ObjectHolder.countChunks(4, 3));
    assertEquals(0, ObjectHolder.countChunks(0, 3));
  }
}
