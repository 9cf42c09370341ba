package lgbt.greenhouse.polyamory.core.api;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lgbt.greenhouse.polyamory.core.api.data.PolyamoryBoolean;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryComment;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryComment.Position;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryDecimal;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryInt;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryList;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryMap;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryNull;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryString;

/**
 * A writer for a Poly format. Can be used to write a Poly format to a stream.
 */
public abstract class PolyamoryWriter implements Closeable, Flushable {
  /**
   * Subclasses write their output directly through this writer.
   */
  protected final Writer writer;

  public PolyamoryWriter(Writer out) {
    // A null writer is rejected at construction and never reaches a write.
    this.writer = Objects.requireNonNull(out);
  }

  /**
   * Writes a PolyamoryElement to this writer.
   *
   * @param element PolyamoryElement to write
   */
  public final void write(final PolyamoryElement<?> element) throws IOException {
    // A null element throws NullPointerException from the pattern switch. Any element type not
    // listed, including custom ones, is rejected by default.
    switch (element) {
      case PolyamoryNull ignored -> writeNull();
      case PolyamoryBoolean bool -> writeBoolean(bool);
      // Integers are always written through writeLong, and decimals through writeDouble.
      case PolyamoryInt integer -> writeLong(integer);
      case PolyamoryDecimal decimal -> writeDouble(decimal);
      case PolyamoryString string -> writeString(string);
      case PolyamoryList array -> writeArray(array);
      case PolyamoryMap object -> writeObject(object);
      default -> throw new IllegalArgumentException("Unsupported PolyamoryElement type: " + element);
    }
  }

  /**
   * Writes comments to this writer at a specific position.
   *
   * @param comments All comments
   * @param position The position to write the comments at
   * @throws IOException If an I/O error occurs
   */
  protected abstract void writeComments(Map<Position, List<PolyamoryComment>> comments, Position position) throws IOException;

  /**
   * Writes a comment to this writer.
   *
   * @param comment The comment to write
   * @throws IOException If an I/O error occurs
   */
  public abstract void writeComment(PolyamoryComment comment) throws IOException;

  /**
   * Writes a null object to the writer.
   *
   * @throws IOException If an I/O error occurs
   */
  protected abstract void writeNull() throws IOException;

  /**
   * Writes a boolean object to the writer.
   *
   * @param bool Boolean value
   * @throws IOException If an I/O error occurs
   */
  protected abstract void writeBoolean(PolyamoryBoolean bool) throws IOException;

  /**
   * Writes a long object to the writer.
   *
   * @param integer Long value
   * @throws IOException If an I/O error occurs
   */
  protected abstract void writeLong(PolyamoryInt integer) throws IOException;

  /**
   * Writes a double object to the writer.
   *
   * @param decimal Double value
   * @throws IOException If an I/O error occurs
   */
  protected abstract void writeDouble(PolyamoryDecimal decimal) throws IOException;

  /**
   * Writes a string object to the writer.
   *
   * @param string String value
   * @throws IOException If an I/O error occurs
   */
  protected abstract void writeString(PolyamoryString string) throws IOException;

  /**
   * Writes a PolyamoryList object to the writer.
   *
   * @param array PolyamoryList object
   * @throws IOException If an I/O error occurs
   */
  protected abstract void writeArray(PolyamoryList array) throws IOException;

  /**
   * Writes a PolyamoryMap object to the writer.
   *
   * @param object PolyamoryMap object
   * @throws IOException If an I/O error occurs
   */
  protected abstract void writeObject(PolyamoryMap object) throws IOException;

  /**
   * Returns the contents of the writer as a compiled String.
   *
   * @return The contents of the writer as a String.
   */
  @Override
  public String toString() {
    // With a StringWriter this returns everything written so far. Other writers return their own
    // toString.
    return this.writer.toString();
  }

  /**
   * Closes the writer.
   *
   * @throws IOException If an I/O error occurs.
   */
  @Override
  public void close() throws IOException {
    // This also closes the wrapped writer, so the caller cannot keep using it.
    this.writer.close();
  }

  /**
   * Flushes the writer.
   *
   * @throws IOException If an I/O error occurs.
   */
  @Override
  public void flush() throws IOException {
    this.writer.flush();
  }
}
