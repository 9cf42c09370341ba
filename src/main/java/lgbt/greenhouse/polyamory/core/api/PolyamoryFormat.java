package lgbt.greenhouse.polyamory.core.api;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import org.jetbrains.annotations.NotNull;

/**
 * A Poly format. Can be read and written from and to.
 */
public interface PolyamoryFormat<
        Read extends PolyamoryReader<Read>,
        Write extends PolyamoryWriter
> {
  /**
   * Creates a PolyamoryReader from a reader.
   *
   * @param reader Reader
   * @return new Polyamory Reader
   */
  Read reader(Reader reader);

  /**
   * Creates a PolyWriter from a writer.
   *
   * @param writer Writer
   * @return new Poly writer
   */
  Write writer(Writer writer);

  /**
   * Reads a PolyamoryElement from a reader.
   *
   * @param reader Reader
   * @return PolyamoryElement
   * @throws IOException If a read error occurs.
   */
  default PolyamoryElement<?> read(Reader reader) throws IOException {
    // The PolyamoryReader is closed after a single read, so each call needs a new Reader.
    try (Read polyamoryReader = this.reader(reader)) {
      return polyamoryReader.read();
    }
  }

  /**
   * Writes a PolyamoryElement to a writer.
   *
   * @param writer The writer to write to.
   * @param input  The PolyamoryElement to write.
   * @throws IOException If a write error occurs.
   */
  default void write(Writer writer, @NotNull PolyamoryElement<?> input) throws IOException {
    // The PolyamoryWriter is closed here. The base class close also closes the Writer it wraps, so
    // that writer cannot be reused afterwards.
    try (Write polyamoryWriter = this.writer(writer)) {
      polyamoryWriter.write(input);
    }
  }

  /**
   * Gets the name of this PolyamoryFormat.
   *
   * @return The PolyamoryFormat name
   */
  String name();

  /**
   * @return The PolyamoryFormat file extension
   */
  String fileExtension();

  /**
   * @return The single line comment starter
   */
  String singleLineStart();

  /**
   * @return The multiline comment starter
   */
  String multiLineStart();

  /**
   * @return The multiline comment ender
   */
  String multilineEnd();
}
