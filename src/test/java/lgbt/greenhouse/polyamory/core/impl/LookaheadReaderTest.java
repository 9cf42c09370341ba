/*
 * Tests LookaheadReader's peeking without consuming, reads that skip ahead by an offset, index and
 * line counting, behaviour at end of input, bulk reads into a buffer, and the scanning helpers
 * that peek or read runs of characters up to or across delimiters.
 */
package lgbt.greenhouse.polyamory.core.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.StringReader;

import org.junit.jupiter.api.Test;

class LookaheadReaderTest {
  private static LookaheadReader reader(String text) {
    return new LookaheadReader(new StringReader(text));
  }

  private static int[] chars(String text) {
    return text.chars().toArray();
  }

  @Test
  void peekDoesNotConsumeAndReadWithOffsetSkips() throws IOException {
    // peek(3) looks past "ab\n" to 'c'; nothing is consumed, so the index stays 0 and the line
    // stays 1.
    LookaheadReader r = reader("ab\ncd\nef");
    assertEquals('c', r.peek(3));
    assertEquals('a', r.peek());
    assertEquals(0, r.index());
    assertEquals(1, r.line());

    assertEquals('a', r.read());
    // After 'a', read(2) skips 'b' and the newline and returns 'c', so the index reaches 4 and the
    // line count rises to 2.
    assertEquals('c', r.read(2));
    assertEquals(4, r.index());
    assertEquals(2, r.line());
    assertEquals('e', r.read(2));
    assertEquals(7, r.index());
    assertEquals(3, r.line());
  }

  @Test
  void readWithOffsetWhenNothingIsBuffered() throws IOException {
    // read(2) works on an empty buffer too: it skips 'a' and the newline and returns 'b' at index
    // 3.
    LookaheadReader r = reader("a\nbc");
    assertEquals('b', r.read(2));
    assertEquals(3, r.index());
    assertEquals(2, r.line());
    assertEquals('c', r.read());
  }

  @Test
  void endOfInput() throws IOException {
    LookaheadReader r = reader("  x");
    // Reading all three characters leaves nothing; later peeks and reads give -1 each time and the
    // index stays 3.
    assertEquals(3, r.read(new char[3], 0, 3));
    assertEquals(-1, r.peek(5));
    assertEquals(-1, r.peek(5));
    assertEquals(-1, r.read());
    assertEquals(-1, r.read(1));
    assertEquals(3, r.index());
  }

  @Test
  void bulkReadCountsOnlyTheCharactersRead() throws IOException {
    LookaheadReader r = reader("xy\nz\nw");
    char[] buf = new char[4];
    // Six characters are there, so the second read returns only the 2 left; the two newlines make
    // the line count 3.
    assertEquals(4, r.read(buf, 0, 4));
    assertEquals(2, r.read(buf, 0, 4));
    assertEquals(3, r.line());
    assertEquals(6, r.index());
  }

  @Test
  void scanning() throws IOException {
    char[] space = {' '};
    LookaheadReader r = reader("  key value");
    // peekAndSkip returns the run of delimiter characters and peekUntil the run up to one, both
    // from the given offset, without moving the index.
    assertArrayEquals(chars("  "), r.peekAndSkip(space, 0));
    assertArrayEquals(chars("key"), r.peekUntil(space, 2));
    assertEquals(0, r.index());

    // Offset 1 skips the first space and the run found is the second; readUntil then stops before
    // the space after "key", at index 5.
    assertArrayEquals(chars(" "), r.readAndSkip(space, 1));
    assertArrayEquals(chars("key"), r.readUntil(space, 0));
    assertEquals(5, r.index());
    // Offset 1 skips that space, and "value" runs to end of input at index 11; a further read
    // returns an empty array.
    assertArrayEquals(chars("value"), r.readUntil(space, 1));
    assertEquals(11, r.index());
    assertArrayEquals(new int[0], r.readUntil(space, 0));
  }
}
