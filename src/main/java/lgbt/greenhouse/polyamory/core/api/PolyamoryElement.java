package lgbt.greenhouse.polyamory.core.api;

import java.io.StringWriter;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import lgbt.greenhouse.polyamory.core.api.data.PolyamoryComment;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryComment.Position;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Unmodifiable;

/**
 * Internal representation of a Poly data structure.
 */
public abstract class PolyamoryElement<B extends PolyamoryBuilder<?, B>> {
  protected final @Unmodifiable Map<Position, List<PolyamoryComment>> comments;


  protected PolyamoryElement(@NotNull Map<Position, List<PolyamoryComment>> comments) {
    // This wraps the given map without copying it, so the caller's map and the lists inside stay
    // shared with this element.
    this.comments = Collections.unmodifiableMap(comments);
  }

  public abstract @NotNull B toBuilder();

  /**
   * Gets a map of all comments.
   * This map is unmodifiable.
   *
   * @return A map of all comments.
   */
  public @Unmodifiable Map<Position, List<PolyamoryComment>> getComments() {
    return this.comments;
  }

  /**
   * Convenience method to convert a element to a string using a writer.
   *
   * @param writerFunction The writer function.
   * @return The string.
   * @throws RuntimeException If creating the writer, writing or closing fails.
   */
  public <W extends PolyamoryWriter> String toFormattedString(Function<StringWriter, W> writerFunction) {
    StringWriter stringWriter = new StringWriter();

    // The writer is closed after one write. StringWriter ignores close, so its text is still
    // readable below.
    try (W polyamoryWriter = writerFunction.apply(stringWriter)) {
      polyamoryWriter.write(this);
    } catch (Exception ex) {
      // Failures from writerFunction itself, from writing and from closing are all rethrown
      // unchecked.
      throw new RuntimeException(ex);
    }

    return stringWriter.toString();
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    } else if (obj instanceof PolyamoryElement<?> poly) {
      // Equality looks only at comments, so subclasses must compare their own values as well.
      return this.comments.equals(poly.comments);
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    return this.comments.hashCode();
  }
}
