/*
 * Tests that TestFormat's writer emits each element type with its comments in the expected lines,
 * that reading the output gives back an equal tree, and that toFormattedString matches a direct
 * write. It also checks that an element of no known kind is refused on both paths.
 */
package lgbt.greenhouse.polyamory.core.api;

import static lgbt.greenhouse.polyamory.core.api.data.PolyamoryComment.Position.FOOTER;
import static lgbt.greenhouse.polyamory.core.api.data.PolyamoryComment.Position.HEADER;
import static lgbt.greenhouse.polyamory.core.api.data.PolyamoryComment.Position.SUFFIX_INLINE;
import static lgbt.greenhouse.polyamory.core.api.data.PolyamoryComment.Position.TRAILING_INLINE;
import static lgbt.greenhouse.polyamory.core.api.data.PolyamoryComment.Style.MULTILINE;
import static lgbt.greenhouse.polyamory.core.api.data.PolyamoryComment.Style.SINGLE_LINE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;

import lgbt.greenhouse.polyamory.core.api.builder.PolyamoryMapBuilder;
import lgbt.greenhouse.polyamory.core.api.builder.PolyamoryNullBuilder;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryMap;

import org.junit.jupiter.api.Test;

class PolyamoryWriterTest {
  private final TestFormat format = new TestFormat();

  @Test
  void writesEveryElementTypeAndReadsItBack() throws IOException {
    // Holds every element kind and comments before, after and inside a list, so each branch of the
    // writer runs.
    PolyamoryMap map = new PolyamoryMapBuilder()
        .addComment("top", MULTILINE, HEADER)
        .putInt("i", 1, b -> b.addComment("one", SINGLE_LINE, SUFFIX_INLINE))
        .putDouble("d", 1.0)
        .putBoolean("b", false)
        .putString("s", "x y")
        .putBuilder("n", PolyamoryNullBuilder.INSTANCE)
        .putList("l", l -> l.addLong(2, b -> {}).addMap(m -> {}).addComment("t", SINGLE_LINE, TRAILING_INLINE))
        .addComment("end", MULTILINE, FOOTER)
        .build();
    StringWriter out = new StringWriter();
    this.format.write(out, map);

    // SUFFIX and TRAILING comments follow their value, HEADER precedes BEGIN_MAP, FOOTER follows
    // END_MAP, and each line ends with "\n", hence the empty last part; 1.0 is written "NUMBER
    // 1.0", so its dot makes the reader parse it back as a decimal.
    assertEquals(String.join("\n",
        "HEADER_COMMENT top", "BEGIN_MAP",
        "KEY i", "NUMBER 1", "SUFFIX_INLINE_COMMENT one",
        "KEY d", "NUMBER 1.0",
        "KEY b", "BOOLEAN false",
        "KEY s", "STRING x y",
        "KEY n", "NULL",
        "KEY l", "BEGIN_LIST", "NUMBER 2", "BEGIN_MAP", "END_MAP", "END_LIST", "TRAILING_INLINE_COMMENT t",
        "END_MAP", "FOOTER_COMMENT end", ""), out.toString());
    // The output reads back to an equal tree, comments included.
    assertEquals(map, this.format.read(new StringReader(out.toString())));
    // toFormattedString with TestWriter's constructor yields the same text as the direct write.
    assertEquals(out.toString(), map.toFormattedString(TestFormat.TestWriter::new));
  }

  @Test
  void refusesUnknownElements() {
    // An anonymous element that is none of the known kinds.
    PolyamoryElement<?> unknown = new PolyamoryElement<PolyamoryMapBuilder>(Map.of()) {
      @Override
      public PolyamoryMapBuilder toBuilder() {
        return new PolyamoryMapBuilder();
      }
    };
    assertThrows(IllegalArgumentException.class, () -> this.format.write(new StringWriter(), unknown));
    // The IllegalArgumentException from the writer reaches toFormattedString wrapped in a
    // RuntimeException.
    RuntimeException ex = assertThrows(RuntimeException.class, () -> unknown.toFormattedString(TestFormat.TestWriter::new));
    assertInstanceOf(IllegalArgumentException.class, ex.getCause());
  }
}
