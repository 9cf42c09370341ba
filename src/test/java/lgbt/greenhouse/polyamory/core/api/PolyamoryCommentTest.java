/*
 * Tests how a comment renders its lines through a format's writer, what it gives when that writer
 * cannot be created, which format's prefix and suffix it reports, and how equality compares the
 * rendered text. Comments come either from a map builder or from reading TestFormat input.
 */
package lgbt.greenhouse.polyamory.core.api;

import static lgbt.greenhouse.polyamory.core.api.data.PolyamoryComment.Position.HEADER;
import static lgbt.greenhouse.polyamory.core.api.data.PolyamoryComment.Style.MULTILINE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;
import java.util.List;

import lgbt.greenhouse.polyamory.core.api.builder.PolyamoryMapBuilder;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryComment;

import org.junit.jupiter.api.Test;

class PolyamoryCommentTest {
  private final TestFormat format = new TestFormat();
  /**
   * A format whose writer() throws, used to check how comments react when they cannot be rendered.
   */
  private final TestFormat failing = new TestFormat() {
    @Override
    public TestWriter writer(Writer writer) {
      throw new IllegalStateException("no writer");
    }
  };

  /**
   * Goes through a map builder, which splits the text into lines and places the comment at HEADER.
   */
  private static PolyamoryComment comment(String text) {
    return new PolyamoryMapBuilder().addComment(text, MULTILINE, HEADER).getComments().get(HEADER).get(0);
  }

  @Test
  void rendersLinesThroughTheFormatsWriter() {
    PolyamoryComment comment = comment("a\nb");
    // TestWriter writes one line per internal line, each led by the position's token; getComment
    // joins them with "\n" and no trailing newline.
    assertEquals(List.of("HEADER_COMMENT a", "HEADER_COMMENT b"), comment.getLines(this.format));
    assertEquals("HEADER_COMMENT a\nHEADER_COMMENT b", comment.getComment(this.format));
  }

  @Test
  void failingWriterGivesNoLines() {
    // An exception from writer() yields an empty list and an empty string, not a thrown error.
    assertTrue(comment("a").getLines(this.failing).isEmpty());
    assertEquals("", comment("a").getComment(this.failing));
  }

  @Test
  void prefixAndSuffixOnlyForTheFormatItCameFrom() throws IOException {
    // TestReader stores the token "HEADER_COMMENT" as prefix and "" as suffix for each comment it
    // reads.
    PolyamoryComment read = this.format.read(new StringReader("HEADER_COMMENT a\nNUMBER 1")).getComments().get(HEADER).get(0);
    assertEquals("HEADER_COMMENT", read.getPrefix(this.format));
    assertEquals("", read.getSuffix(this.format));
    // A new TestFormat instance is not the comment's source format, so both accessors return null
    // there.
    assertNull(read.getPrefix(new TestFormat()));
    assertNull(read.getSuffix(new TestFormat()));
  }

  @Test
  void equalityComparesTheRenderedText() throws IOException {
    PolyamoryComment a = new PolyamoryComment(null, null, List.of(""), List.of("a"), MULTILINE, HEADER, this.failing);
    PolyamoryComment b = new PolyamoryComment(null, null, List.of(""), List.of("b"), MULTILINE, HEADER, null);
    // Both render as nothing in the failing format, so they are equal there.
    assertEquals(a, b);
    // The comparison is symmetric and the hashes agree, although the two internal lines differ.
    assertEquals(b, a);
    assertEquals(a.hashCode(), b.hashCode());
    assertNotEquals(comment("a"), comment("b"));
    // A built comment and one read from input are equal when their text matches, though only the
    // read one has a prefix and a source format.
    assertEquals(comment("a"), this.format.read(new StringReader("HEADER_COMMENT a\nNUMBER 1")).getComments().get(HEADER).get(0));
  }
}
