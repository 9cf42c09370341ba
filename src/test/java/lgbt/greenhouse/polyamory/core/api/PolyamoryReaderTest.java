/*
 * Tests the reader through TestFormat: a nested document, where each comment position is attached,
 * dropping comments, and the errors for bad values and bad structure. Input is given as lines
 * joined by "\n" with no trailing newline, so the last token's text runs to the end of input. Most
 * failures arrive as an IOException whose cause carries the underlying error.
 */
package lgbt.greenhouse.polyamory.core.api;

import static lgbt.greenhouse.polyamory.core.api.data.PolyamoryComment.Position.AFTER_KEY_INLINE;
import static lgbt.greenhouse.polyamory.core.api.data.PolyamoryComment.Position.BEFORE_COMMA_INLINE;
import static lgbt.greenhouse.polyamory.core.api.data.PolyamoryComment.Position.BEFORE_VALUE_INLINE;
import static lgbt.greenhouse.polyamory.core.api.data.PolyamoryComment.Position.FOOTER;
import static lgbt.greenhouse.polyamory.core.api.data.PolyamoryComment.Position.HEADER;
import static lgbt.greenhouse.polyamory.core.api.data.PolyamoryComment.Position.PREFIX_INLINE;
import static lgbt.greenhouse.polyamory.core.api.data.PolyamoryComment.Position.SUFFIX_INLINE;
import static lgbt.greenhouse.polyamory.core.api.data.PolyamoryComment.Position.TRAILING_INLINE;
import static lgbt.greenhouse.polyamory.core.api.data.PolyamoryComment.Style.MULTILINE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.StringReader;

import lgbt.greenhouse.polyamory.core.api.builder.PolyamoryMapBuilder;
import lgbt.greenhouse.polyamory.core.api.builder.PolyamoryNullBuilder;

import org.junit.jupiter.api.Test;

class PolyamoryReaderTest {
  private final TestFormat format = new TestFormat();

  private PolyamoryElement<?> read(String... lines) throws IOException {
    return this.format.read(new StringReader(String.join("\n", lines)));
  }

  private IOException failure(String... lines) {
    return assertThrows(IOException.class, () -> this.read(lines));
  }

  @Test
  void readsNestedDocument() throws IOException {
    // "two words" keeps its space because text is read to the end of the line; "1.5" holds a dot
    // and becomes a decimal, "7" becomes a long.
    assertEquals(new PolyamoryMapBuilder()
        .putString("s", "two words")
        .putList("l", l -> l.addDouble(1.5).addMap(m -> m.putBuilder("n", PolyamoryNullBuilder.INSTANCE)).addList(inner -> {}))
        .putMap("m", m -> m.putLong("i", 7))
        .build(), this.read(
        "BEGIN_MAP", "KEY s", "STRING two words",
        "KEY l", "BEGIN_LIST", "NUMBER 1.5", "BEGIN_MAP", "KEY n", "NULL", "END_MAP", "BEGIN_LIST", "END_LIST", "END_LIST",
        "KEY m", "BEGIN_MAP", "KEY i", "NUMBER 7", "END_MAP",
        "END_MAP"));
  }

  /**
   * Uses each of the eight comment positions once, around a list and a boolean inside a map.
   */
  private static final String[] COMMENTED = {
      "HEADER_COMMENT h",
      "BEGIN_MAP",
      "KEY l",
      "PREFIX_INLINE_COMMENT p",
      "BEGIN_LIST",
      "AFTER_KEY_INLINE_COMMENT k",
      "NUMBER 1",
      "SUFFIX_INLINE_COMMENT s",
      "END_LIST",
      "TRAILING_INLINE_COMMENT t",
      "KEY b",
      "BEFORE_VALUE_INLINE_COMMENT v",
      "BOOLEAN true",
      "BEFORE_COMMA_INLINE_COMMENT c",
      "END_MAP",
      "FOOTER_COMMENT f"};

  /**
   * Header and footer land on the root; the prefix before BEGIN_LIST and the trailing comment
   * after END_LIST land on the list; the suffix after NUMBER 1 lands on the long; the before-value
   * and before-comma comments land on the boolean.
   */
  @Test
  void attachesEachCommentPositionByTheReadersRules() throws IOException {
    // The after-key comment inside the list stays queued until the next value in a map.
    assertEquals(new PolyamoryMapBuilder()
        .addComment("h", MULTILINE, HEADER)
        .addComment("f", MULTILINE, FOOTER)
        .putList("l", l -> l
            .addComment("p", MULTILINE, PREFIX_INLINE)
            .addComment("t", MULTILINE, TRAILING_INLINE)
            .addLong(1, b -> b.addComment("s", MULTILINE, SUFFIX_INLINE)))
        .putBoolean("b", true, b -> b
            .addComment("k", MULTILINE, AFTER_KEY_INLINE)
            .addComment("v", MULTILINE, BEFORE_VALUE_INLINE)
            .addComment("c", MULTILINE, BEFORE_COMMA_INLINE))
        .build(), this.read(COMMENTED));
  }

  @Test
  void stripCommentsDropsEveryComment() throws IOException {
    // The reader is closeable; stripComments returns a reader that drops every comment, so the
    // plain tree matches.
    try (var reader = this.format.reader(new StringReader(String.join("\n", COMMENTED)))) {
      assertEquals(new PolyamoryMapBuilder().putList("l", l -> l.addLong(1, b -> {})).putBoolean("b", true).build(), reader.stripComments().read());
    }
  }

  @Test
  void badValueIsWrappedWithItsPathAndPosition() {
    // The bad boolean is under key "c" in the map under "x"; the key "a" drops out of the path
    // once its list closes.
    String[] lines = {"BEGIN_MAP", "KEY x", "BEGIN_MAP", "KEY a", "BEGIN_LIST", "NUMBER 1", "END_LIST", "KEY c", "BOOLEAN tru"};
    IOException ex = this.failure(lines);
    // The failing value is on the last line and its text is read to the end of input, so the
    // reported position is the length of the whole joined input.
    assertEquals("Failed to read value at path: 'x.c' at pos: " + String.join("\n", lines).length() + ". Not a boolean", ex.getMessage());
    // The cause is the "Not a boolean" IOException thrown by readBoolean.
    assertInstanceOf(IOException.class, ex.getCause());
  }

  @Test
  void closingAnEmptyCollectionKeepsTheParentKeyInThePath() {
    // After an empty list or map under "a" closes, the path goes back to "x", so the failure under
    // "c" reads as "x.c".
    for (String empty : new String[]{"BEGIN_LIST\nEND_LIST", "BEGIN_MAP\nEND_MAP"}) {
      IOException ex = this.failure("BEGIN_MAP", "KEY x", "BEGIN_MAP", "KEY a", empty, "KEY c", "BOOLEAN tru");
      assertTrue(ex.getMessage().startsWith("Failed to read value at path: 'x.c' "), ex.getMessage());
    }
  }

  @Test
  void rootFromCreateRootMayStayOpen() throws IOException {
    // Pushes a map as the root before reading, so input with no BEGIN_MAP or END_MAP still fills
    // it, and the unclosed root is returned.
    var reader = new TestFormat.TestReader(new StringReader("KEY a\nNUMBER 1"), this.format) {
      @Override
      protected PolyamoryBuilder<?, ?> createRoot() {
        this.collectionStack.addLast(new PolyamoryMapBuilder());
        return this.collectionStack.getLast();
      }
    };
    assertEquals(new PolyamoryMapBuilder().putLong("a", 1).build(), reader.read());
  }

  @Test
  void structureErrors() throws IOException {
    // An end token that does not match the open collection fails with IllegalStateException as
    // cause.
    assertInstanceOf(IllegalStateException.class, this.failure("BEGIN_MAP", "END_LIST").getCause());
    assertInstanceOf(IllegalStateException.class, this.failure("BEGIN_LIST", "END_MAP").getCause());
    // A key inside a list and a value in a map without a key each fail with their own message.
    assertEquals("Unable to write key/value pair to non-map", this.failure("BEGIN_LIST", "KEY a").getCause().getMessage());
    assertEquals("Unable to add a value to a map without a key", this.failure("BEGIN_MAP", "NUMBER 1").getCause().getMessage());
    // A suffix comment with no value before it, and a trailing comment after a root number, both
    // fail with NullPointerException as cause.
    assertInstanceOf(NullPointerException.class, this.failure("SUFFIX_INLINE_COMMENT s").getCause());
    assertInstanceOf(NullPointerException.class, this.failure("NUMBER 1", "TRAILING_INLINE_COMMENT t").getCause());
    // Empty input throws NullPointerException directly, not wrapped in an IOException.
    assertThrows(NullPointerException.class, () -> this.read(""));
    // A map left open at end of input fails with a message ending in "every key had a value".
    assertTrue(this.failure("BEGIN_MAP", "KEY a", "BEGIN_LIST", "NUMBER 1", "END_LIST").getMessage().endsWith("every key had a value"));
    // A key with no value before END_MAP must also fail.
    this.failure("BEGIN_MAP", "KEY a", "NUMBER 1", "KEY b", "END_MAP");

    var reader = this.format.reader(new StringReader("NUMBER 1"));
    reader.close();
    // Reading after close throws IllegalStateException.
    assertThrows(IllegalStateException.class, reader::read);
  }
}
