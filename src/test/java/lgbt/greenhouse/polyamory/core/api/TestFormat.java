/*
 * Implements the line-token test format: the reader peeks each line's leading token to choose a
 * hook, and each hook consumes exactly its line, newline included. The writer turns each element
 * into one line led by its token, with the element's comments split into lines before and after
 * it. Each comment it reads keeps its token as prefix and this format as its source, so only this
 * instance reports that prefix. The reader and writer share only the token names, so output of the
 * writer reads back as an equal tree.
 */
package lgbt.greenhouse.polyamory.core.api;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import lgbt.greenhouse.polyamory.core.api.builder.PolyamoryBooleanBuilder;
import lgbt.greenhouse.polyamory.core.api.builder.PolyamoryDecimalBuilder;
import lgbt.greenhouse.polyamory.core.api.builder.PolyamoryIntBuilder;
import lgbt.greenhouse.polyamory.core.api.builder.PolyamoryListBuilder;
import lgbt.greenhouse.polyamory.core.api.builder.PolyamoryMapBuilder;
import lgbt.greenhouse.polyamory.core.api.builder.PolyamoryStringBuilder;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryBoolean;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryComment;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryComment.Position;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryDecimal;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryInt;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryList;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryMap;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryString;
import lgbt.greenhouse.polyamory.core.impl.LookaheadReader;

/**
 * The smallest format that the tests need: one token a line, named after its DataTypeToken and
 * followed by its text, such as "KEY name", "NUMBER 1.5", "HEADER_COMMENT text" or "END_MAP".
 * A comment position's token is its name followed by "_COMMENT".
 */
class TestFormat implements PolyamoryFormat<TestFormat.TestReader, TestFormat.TestWriter> {
  @Override
  public TestReader reader(Reader reader) {
    return new TestReader(reader, this);
  }

  @Override
  public TestWriter writer(Writer writer) {
    return new TestWriter(writer);
  }

  @Override
  public String name() {
    return "test";
  }

  @Override
  public String fileExtension() {
    return "test";
  }

  // The comment delimiters are not used by this format: each comment token names its position.
  @Override
  public String singleLineStart() {
    return "";
  }

  @Override
  public String multiLineStart() {
    return "";
  }

  @Override
  public String multilineEnd() {
    return "";
  }

  /**
   * Keeps its format so every comment it reads records that format as its source.
   */
  static class TestReader extends PolyamoryReader<TestReader> {
    private final TestFormat format;

    TestReader(Reader reader, TestFormat format) {
      super(reader);
      this.format = format;
    }

    // Reads the text after "TOKEN " up to the end of the line, and the newline.
    private static String text(LookaheadReader reader, DataTypeToken token) throws IOException {
      // The offset skips the token name and its space: for "KEY s", KEY is 3 long, so reading
      // starts at offset 4 and stops before the newline without consuming it.
      String text = toString(reader.readUntil(new char[]{'\n'}, token.name().length() + 1));
      // Consumes the newline left by readUntil; at end of input this returns -1 and does nothing
      // more.
      reader.read();
      return text;
    }

    // Consumes a line that holds its token alone.
    private static void skip(LookaheadReader reader, DataTypeToken token) throws IOException {
      // read(n) skips n characters and consumes the next, so "END_MAP" (7 long) consumes the
      // newline after it as the eighth character.
      reader.read(token.name().length());
    }

    @Override
    protected DataTypeToken peekTypeToken(LookaheadReader reader) throws IOException {
      // The token is the text before the first space or newline, left unconsumed; a name that is
      // not a DataTypeToken makes valueOf throw IllegalArgumentException.
      return DataTypeToken.valueOf(toString(reader.peekUntil(new char[]{' ', '\n'}, 0)));
    }

    @Override
    protected void beginList(LookaheadReader reader) throws IOException {
      skip(reader, DataTypeToken.BEGIN_LIST);
    }

    @Override
    protected void endList(LookaheadReader reader, PolyamoryListBuilder builder) throws IOException {
      skip(reader, DataTypeToken.END_LIST);
    }

    @Override
    protected void beginMap(LookaheadReader reader) throws IOException {
      skip(reader, DataTypeToken.BEGIN_MAP);
    }

    @Override
    protected void endMap(LookaheadReader reader, PolyamoryMapBuilder builder) throws IOException {
      skip(reader, DataTypeToken.END_MAP);
    }

    @Override
    protected List<PolyamoryComment> readComments(LookaheadReader reader, Position position) throws IOException {
      // The position picks the token, e.g. HEADER gives "HEADER_COMMENT"; the token becomes the
      // comment's prefix and "" its suffix, and the whole line's text becomes its single line.
      String token = position.name() + "_COMMENT";
      String text = text(reader, DataTypeToken.valueOf(token));
      return List.of(new PolyamoryComment(token, "", List.of(""), List.of(text), PolyamoryComment.Style.MULTILINE, position, this.format));
    }

    @Override
    protected String readKey(LookaheadReader reader) throws IOException {
      return text(reader, DataTypeToken.KEY);
    }

    @Override
    protected PolyamoryBuilder<?, ?> readNumber(LookaheadReader reader) throws IOException {
      String text = text(reader, DataTypeToken.NUMBER);
      // A dot alone decides the kind: "1.5" becomes Double 1.5 and "7" becomes Long 7.
      return text.contains(".") ? new PolyamoryDecimalBuilder(Double.parseDouble(text)) : new PolyamoryIntBuilder(Long.parseLong(text));
    }

    @Override
    protected PolyamoryBuilder<?, ?> readBoolean(LookaheadReader reader) throws IOException {
      // Only the exact lowercase words match; anything else, such as "tru", throws an IOException.
      return switch (text(reader, DataTypeToken.BOOLEAN)) {
        case "true" -> new PolyamoryBooleanBuilder(true);
        case "false" -> new PolyamoryBooleanBuilder(false);
        default -> throw new IOException("Not a boolean");
      };
    }

    @Override
    protected PolyamoryBuilder<?, ?> readString(LookaheadReader reader) throws IOException {
      return new PolyamoryStringBuilder(text(reader, DataTypeToken.STRING));
    }

    @Override
    protected void readNull(LookaheadReader reader) throws IOException {
      // Only consumes the token; unlike the other value hooks it returns no builder.
      skip(reader, DataTypeToken.NULL);
    }
  }

  static class TestWriter extends PolyamoryWriter {
    TestWriter(Writer out) {
      super(out);
    }

    private void line(String line) throws IOException {
      // Each line ends with "\n", so the output also ends with one.
      this.writer.write(line + "\n");
    }

    // Comments up to BEFORE_VALUE_INLINE go before a value, the others after it.
    private void comments(PolyamoryElement<?> element, boolean before) throws IOException {
      // EnumSet.range follows Position's declaration order, so the split depends on it; a position
      // declared between BEFORE_VALUE_INLINE and BEFORE_COMMA_INLINE would be in neither range and
      // not written.
      var positions = before ? EnumSet.range(Position.HEADER, Position.BEFORE_VALUE_INLINE) : EnumSet.range(Position.BEFORE_COMMA_INLINE, Position.FOOTER);
      for (Position position : positions) {
        this.writeComments(element.getComments(), position);
      }
    }

    private void value(PolyamoryElement<?> element, String line) throws IOException {
      this.comments(element, true);
      this.line(line);
      this.comments(element, false);
    }

    @Override
    protected void writeComments(Map<Position, List<PolyamoryComment>> comments, Position position) throws IOException {
      // Built elements hold only the positions that have comments, so a missing position counts as
      // empty.
      for (PolyamoryComment comment : comments.getOrDefault(position, List.of())) {
        this.writeComment(comment);
      }
    }

    @Override
    public void writeComment(PolyamoryComment comment) throws IOException {
      for (String text : comment.getInternalLines()) {
        // One line per internal line, led by the same position token the reader expects.
        this.line(comment.getPosition().name() + "_COMMENT " + text);
      }
    }

    @Override
    protected void writeNull() throws IOException {
      // Takes no element, so no comments are written around a null.
      this.line("NULL");
    }

    @Override
    protected void writeBoolean(PolyamoryBoolean bool) throws IOException {
      this.value(bool, "BOOLEAN " + bool.value());
    }

    @Override
    protected void writeLong(PolyamoryInt integer) throws IOException {
      // A Long prints without a dot, e.g. "NUMBER 2", so it reads back as an integer.
      this.value(integer, "NUMBER " + integer.value());
    }

    @Override
    protected void writeDouble(PolyamoryDecimal decimal) throws IOException {
      // Double.toString always includes a dot, e.g. "NUMBER 1.0", so it reads back as a decimal.
      this.value(decimal, "NUMBER " + decimal.value());
    }

    @Override
    protected void writeString(PolyamoryString string) throws IOException {
      // The text goes on the line as is, so it reads back only when it holds no newline.
      this.value(string, "STRING " + string.value());
    }

    @Override
    protected void writeArray(PolyamoryList array) throws IOException {
      this.comments(array, true);
      this.line("BEGIN_LIST");
      for (PolyamoryElement<?> element : array) {
        // Delegates each item to write, which picks the method for its kind, so nesting recurses.
        this.write(element);
      }
      this.line("END_LIST");
      this.comments(array, false);
    }

    @Override
    protected void writeObject(PolyamoryMap object) throws IOException {
      this.comments(object, true);
      this.line("BEGIN_MAP");
      for (var entry : object.entrySet()) {
        // The key line comes before the value and its comments, so comments read between a key and
        // its value belong to that value.
        this.line("KEY " + entry.getKey());
        this.write(entry.getValue());
      }
      this.line("END_MAP");
      this.comments(object, false);
    }
  }
}
