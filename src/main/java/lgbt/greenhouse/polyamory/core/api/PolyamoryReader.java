/*
 * Parses text into a tree of builders with one loop: it peeks the next token, lets the subclass
 * hook for that token consume it, and attaches any value produced to the innermost open list or
 * map. State shared across iterations lives in four deques: open containers, the latest value at
 * each depth, keys waiting for a value, and path segments used only for error messages. Comments
 * found before a value are queued per position and attached to the next value, while comments
 * after a value go onto the last value or the container just closed. Subclasses supply token
 * detection and the readers, and may override createRoot and postProcess.
 */
package lgbt.greenhouse.polyamory.core.api;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lgbt.greenhouse.polyamory.core.api.builder.PolyamoryListBuilder;
import lgbt.greenhouse.polyamory.core.api.builder.PolyamoryMapBuilder;
import lgbt.greenhouse.polyamory.core.api.builder.PolyamoryNullBuilder;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryComment;
import lgbt.greenhouse.polyamory.core.impl.LookaheadReader;

import org.jetbrains.annotations.NotNull;

/**
 * A reader for a Poly format. Can be used to read a Poly format from a stream.
 *
 * @param <R> The type of the reader.
 */
public abstract class PolyamoryReader<R extends PolyamoryReader<R>> implements Closeable {

  /**
   * Characters a subclass can pass to containsChar when skipping whitespace.
   */
  public static final char[] WHITESPACE = new char[]{' ', '\n', '\r', '\t'};

  // used for backing stack
  protected final Deque<PolyamoryBuilder<?, ?>> collectionStack = new ArrayDeque<>();
  /**
   * Holds the latest value at each depth; a later list element replaces its previous sibling, and
   * a new map key drops the previous entry's value.
   */
  protected final Deque<PolyamoryBuilder<?, ?>> valueStack = new ArrayDeque<>();
  /**
   * A key is pushed by the KEY branch and popped once its value is put into the map, so a
   * non-empty stack at end of input means a key never got a value.
   */
  protected final Deque<String> keyStack = new ArrayDeque<>();
  /**
   * Segments are map keys and list indexes such as "[0]"; for input servers: [ {host: ...} ] the
   * path while reading host is "servers.[0].host".
   */
  protected final Deque<String> pathStack = new ArrayDeque<>();

  /**
   * Wrapped so subclasses can peek ahead and so error messages can report the reader's index.
   */
  private final LookaheadReader reader;
  /**
   * Set by close and checked before reading and on every loop iteration.
   */
  private boolean closed;

  /**
   * When true, comments are still consumed through readComments but never attached.
   */
  protected boolean stripComments = false;

  public PolyamoryReader(Reader reader) {
    this.reader = new LookaheadReader(reader);
  }

  /**
   * Has to be called before read to take effect; returns this cast to the subclass type for
   * chaining.
   */
  public R stripComments() {
    this.stripComments = true;
    return (R) this;
  }

  /**
   * Reads a PolyamoryElement from the reader.
   *
   * @return PolyamoryElement
   * @throws IOException If a read error occurs.
   */
  public final PolyamoryElement<?> read() throws IOException {
    if (this.closed) {
      throw new IllegalStateException(this.getClass().getName() + " is closed");
    }

    // Null by default, in which case the first value read becomes the root.
    PolyamoryBuilder<?, ?> root = this.createRoot();
    // A root supplied by createRoot is never closed by the input, so it may stay open at the end.
    final PolyamoryBuilder<?, ?> suppliedRoot = root;
    // The last value added or container just closed; suffix, before-comma, trailing and footer
    // comments attach here because they follow what they describe.
    PolyamoryBuilder<?, ?> appendTo = null;
    // Each comment group read is pushed onto the deque for its position; addComments later takes
    // the newest group for the next value.
    Map<PolyamoryComment.Position, Deque<List<PolyamoryComment>>> comments = this.createCommentMap();

    try {
      while (reader.peek() != -1) { // while before EOF
        if (this.closed) {
          throw new InterruptedException("Reading " + this.getClass().getName() + "whilst it is closed.");
        }

        // The innermost open list or map, or null at the top level.
        final PolyamoryBuilder<?, ?> current = this.collectionStack.isEmpty() ? null : this.collectionStack.getLast();
        DataTypeToken typeToken = this.peekTypeToken(reader);

        // Only tokens that create a value yield a builder; closing, comment and key tokens yield
        // null so the attach step below is skipped.
        PolyamoryBuilder<?, ?> value = switch (typeToken) {
          case BEGIN_LIST -> {
            this.beginList(reader);
            yield new PolyamoryListBuilder();
          }

          case END_LIST -> {
            // A closing bracket must match the innermost open container's kind, otherwise reading
            // fails.
            if (!(current instanceof PolyamoryListBuilder list)) {
              throw new IllegalStateException("Attempted to end list outside of a list");
            }

            this.endList(reader, list);
            // Comments read right after the closing bracket attach to the closed list.
            appendTo = list;
            // A path segment exists only if the list got an element, so an empty list pops none.
            this.popDeques(!list.isEmpty());

            yield null;
          }

          case BEGIN_MAP -> {
            this.beginMap(reader);
            yield new PolyamoryMapBuilder();
          }

          case END_MAP -> {
            if (!(current instanceof PolyamoryMapBuilder map)) {
              throw new IllegalStateException("Attempted to end map outside of a map");
            }

            this.endMap(reader, map);
            appendTo = map;
            this.popDeques(!map.isEmpty());

            yield null;
          }

          // Header and prefix comments precede their value, so they are queued and attached when
          // the next value arrives.
          case HEADER_COMMENT -> {
            List<PolyamoryComment> readComments = this.readComments(reader, PolyamoryComment.Position.HEADER);

            if (!this.stripComments) {
              comments.get(PolyamoryComment.Position.HEADER).addLast(readComments);
            }

            yield null;
          }

          case PREFIX_INLINE_COMMENT -> {
            List<PolyamoryComment> readComments = this.readComments(reader, PolyamoryComment.Position.PREFIX_INLINE);

            if (!this.stripComments) {
              comments.get(PolyamoryComment.Position.PREFIX_INLINE).addLast(readComments);
            }

            yield null;
          }

          case SUFFIX_INLINE_COMMENT -> {
            List<PolyamoryComment> readComments = this.readComments(reader, PolyamoryComment.Position.SUFFIX_INLINE);

            if (!this.stripComments) {
              // Suffix comments need a value read before them on which to sit.
              if (appendTo == null) {
                throw new NullPointerException("Attempted to add suffix inline comments without a value");
              }

              appendTo.setComments(PolyamoryComment.Position.SUFFIX_INLINE, readComments);
            }

            yield null;
          }

          case AFTER_KEY_INLINE_COMMENT -> {
            List<PolyamoryComment> readComments = this.readComments(reader, PolyamoryComment.Position.AFTER_KEY_INLINE);

            if (!this.stripComments) {
              comments.get(PolyamoryComment.Position.AFTER_KEY_INLINE).addLast(readComments);
            }

            yield null;
          }

          case BEFORE_VALUE_INLINE_COMMENT -> {
            List<PolyamoryComment> readComments = this.readComments(reader, PolyamoryComment.Position.BEFORE_VALUE_INLINE);

            if (!this.stripComments) {
              comments.get(PolyamoryComment.Position.BEFORE_VALUE_INLINE).addLast(readComments);
            }

            yield null;
          }

          case BEFORE_COMMA_INLINE_COMMENT -> {
            List<PolyamoryComment> readComments = this.readComments(reader, PolyamoryComment.Position.BEFORE_COMMA_INLINE);

            if (!this.stripComments) {
              if (appendTo == null) {
                throw new NullPointerException("Attempted to add suffix inline comments without a value");
              }

              appendTo.setComments(PolyamoryComment.Position.BEFORE_COMMA_INLINE, readComments);
            }

            yield null;
          }

          case TRAILING_INLINE_COMMENT -> {
            List<PolyamoryComment> readComments = this.readComments(reader, PolyamoryComment.Position.TRAILING_INLINE);

            if (!this.stripComments) {
              // Trailing comments belong inside a closed map or list, so appendTo must be one of
              // them.
              if (!(appendTo instanceof PolyamoryMapBuilder) && !(appendTo instanceof PolyamoryListBuilder)) {
                throw new NullPointerException("Attempted to add trailing inline comments without a map or list");
              }

              appendTo.setComments(PolyamoryComment.Position.TRAILING_INLINE, readComments);
            }

            yield null;
          }

          case FOOTER_COMMENT -> {
            List<PolyamoryComment> readComments = this.readComments(reader, PolyamoryComment.Position.FOOTER);

            if (!this.stripComments) {
              if (appendTo == null) {
                throw new NullPointerException("Attempted to add footer comments without a value");
              }

              appendTo.setComments(PolyamoryComment.Position.FOOTER, readComments);
            }

            yield null;
          }

          case KEY -> {
            String key = this.readKey(reader);

            // Keys are only legal directly inside a map.
            if (current instanceof PolyamoryMapBuilder mapBuilder) {
              // Drops the previous entry's value so valueStack stays one entry per depth.
              if (!this.valueStack.isEmpty()) {
                this.valueStack.removeLast();
              }

              this.keyStack.addLast(key);

              // In a non-empty map the previous key's segment is replaced; for {a: 1, b: 2} the
              // path goes from "a" to "b" rather than "a.b".
              if (!this.pathStack.isEmpty() && !mapBuilder.isEmpty()) {
                this.pathStack.removeLast();
              }

              this.pathStack.addLast(key);
              yield null;
            } else {
              throw new IOException("Unable to write key/value pair to non-map");
            }
          }

          // Scalar readers return their own builder, so no extra begin step is needed.
          case STRING -> this.readString(reader);
          case NUMBER -> this.readNumber(reader);
          case BOOLEAN -> this.readBoolean(reader);
          case CUSTOM -> this.readCustom(reader);

          case NULL -> {
            this.readNull(reader);
            // Every null value shares one builder instance.
            yield PolyamoryNullBuilder.INSTANCE;
          }
          case END_OF_FILE -> null;
        };

        if (value != null) {
          // Later values never replace the root, so it is the first value read when createRoot
          // returned null.
          if (root == null) { // for stack=0 ONLY
            root = value;
          }

          // Header and prefix comments attach to any value; the key-related positions are applied
          // only inside a map.
          this.addComments(comments, PolyamoryComment.Position.HEADER, value);
          this.addComments(comments, PolyamoryComment.Position.PREFIX_INLINE, value);

          String arrayString = null;
          String keyString = this.keyStack.isEmpty() ? null : this.keyStack.getLast();
          boolean isFirstValue = true;

          if (current != null) {
            if (current instanceof PolyamoryListBuilder list) {
              // Size is taken before adding, so the first element gets index "[0]" and the third
              // gets "[2]".
              isFirstValue = list.isEmpty();
              arrayString = "[" + list.size() + "]";
              list.addBuilder(value);
            } else if (current instanceof PolyamoryMapBuilder map) {
              isFirstValue = map.isEmpty();
              this.addComments(comments, PolyamoryComment.Position.AFTER_KEY_INLINE, value);
              this.addComments(comments, PolyamoryComment.Position.BEFORE_VALUE_INLINE, value);

              if (this.keyStack.isEmpty()) {
                throw new IOException("Unable to add a value to a map without a key");
              }

              // The value is stored under the newest key, which is then popped.
              map.putBuilder(keyString, value);
              this.keyStack.removeLast();
            }
          }

          // From the second element on, the previous sibling's entry is replaced rather than
          // stacked.
          if (!this.valueStack.isEmpty() && current instanceof PolyamoryListBuilder && !isFirstValue) {
            this.valueStack.removeLast();
          }

          this.valueStack.addLast(value);

          if (arrayString != null) {
            // Replaces the previous index segment, for example "[0]" with "[1]", so the path names
            // only the current element.
            if (!this.pathStack.isEmpty() && !isFirstValue) {
              this.pathStack.removeLast();
            }

            this.pathStack.addLast(arrayString);
          }

          // Newly begun containers become current, so following values go into them until their
          // end token.
          if (typeToken == DataTypeToken.BEGIN_MAP || typeToken == DataTypeToken.BEGIN_LIST) {
            this.collectionStack.addLast(value);
          }

          // Any comment that follows, such as a suffix, attaches to this value.
          appendTo = value;
        }
      }

      // Input that ends inside a list or map, or after a key with no value, is incomplete.
      if (!this.keyStack.isEmpty() || this.collectionStack.stream().anyMatch(open -> open != suppliedRoot)) {
        throw new IOException("Input ended before every list and map was closed and every key had a value");
      }
    } catch (Exception ex) {
      // Every failure, including the state checks above, is rethrown as an IOException carrying
      // the path, the reader position and the original as cause.
      throw new IOException(this.getExceptionPathMessage() + ". " + ex.getMessage(), ex);
    }

    // Reached when the input held no value and createRoot supplied none.
    if (root == null) {
      throw new NullPointerException(this.getClass().getName() + "#read returned null");
    }

    // postProcess may swap or adjust the root before build drops comment positions left empty.
    return this.postProcess(root).build();
  }

  /**
   * Subclasses can return a container that stays open for the whole input, letting top-level keys
   * be read without an opening bracket.
   */
  protected PolyamoryBuilder<?, ?> createRoot() {
    return null;
  }

  protected @NotNull PolyamoryBuilder<?, ?> postProcess(PolyamoryBuilder<?, ?> builder) {
    return builder;
  }

  /**
   * Only decides the kind of the next token; the loop relies on the hook called for that kind to
   * move the reader past it.
   */
  protected abstract DataTypeToken peekTypeToken(LookaheadReader reader) throws IOException;

  protected abstract void beginList(LookaheadReader reader) throws IOException;

  protected abstract void endList(LookaheadReader reader, PolyamoryListBuilder builder) throws IOException;

  protected abstract void beginMap(LookaheadReader reader) throws IOException;

  protected abstract void endMap(LookaheadReader reader, PolyamoryMapBuilder builder) throws IOException;

  /**
   * Called even when stripComments is set, so the comment text is still consumed.
   */
  protected abstract List<PolyamoryComment> readComments(LookaheadReader reader, PolyamoryComment.Position position) throws IOException;

  protected abstract String readKey(LookaheadReader reader) throws IOException;

  protected abstract PolyamoryBuilder<?, ?> readNumber(LookaheadReader reader) throws IOException;

  protected abstract PolyamoryBuilder<?, ?> readBoolean(LookaheadReader reader) throws IOException;

  protected abstract PolyamoryBuilder<?, ?> readString(LookaheadReader reader) throws IOException;

  /**
   * Throws by default; the exception is wrapped with the current path by read.
   */
  protected PolyamoryBuilder<?, ?> readCustom(LookaheadReader reader) throws IOException {
    throw new UnsupportedOperationException("This reader does not implement any custom elements");
  }

  protected abstract void readNull(LookaheadReader reader) throws IOException;

  /**
   * Turns each int into a char, so {'a', 'b'} gives "ab".
   */
  protected static String toString(int[] arr) {
    StringBuilder builder = new StringBuilder();
    for (int i : arr) {
      builder.append((char) i);
    }
    return builder.toString();
  }

  @Override
  public void close() throws IOException {
    // Marks the reader closed first, so a read in progress fails on its next iteration.
    this.closed = true;
    this.reader.close();
  }

  /**
   * Linear scan of the given chars; since c is an int, the end-of-stream value -1 never matches.
   */
  public static boolean containsChar(int c, char... chars) {
    for (char potential : chars) {
      if (c == potential) {
        return true;
      }
    }

    return false;
  }

  /**
   * True for the six tokens that start a value here; CUSTOM, KEY and comment tokens give false.
   */
  protected boolean isTokenForObjectCreation(DataTypeToken token) {
    return token == DataTypeToken.BEGIN_LIST || token == DataTypeToken.BEGIN_MAP || token == DataTypeToken.STRING || token == DataTypeToken.NUMBER || token == DataTypeToken.BOOLEAN || token == DataTypeToken.NULL;
  }

  /**
   * Takes only the newest queued group for the position, so older groups stay queued for later
   * values.
   */
  private void addComments(Map<PolyamoryComment.Position, Deque<List<PolyamoryComment>>> comments, PolyamoryComment.Position position, PolyamoryBuilder<?, ?> builder) {
    if (comments.get(position).isEmpty()) {
      return;
    }

    List<PolyamoryComment> latestComments = comments.get(position).getLast();
    // An empty newest group is returned from without being removed.
    if (latestComments.isEmpty()) {
      return;
    }

    builder.setComments(position, latestComments);
    comments.get(position).removeLast();
  }

  /**
   * Called when a list or map ends: removes it from the open containers, drops its entry on
   * valueStack and, if the flag is set, its last path segment.
   */
  private void popDeques(boolean addedPathSegment) {
    this.collectionStack.removeLast();

    if (!this.valueStack.isEmpty()) {
      this.valueStack.removeLast();
    }

    if (addedPathSegment && !this.pathStack.isEmpty()) {
      this.pathStack.removeLast();
    }
  }

  /**
   * One empty deque per position, so comments.get never returns null in read or addComments.
   */
  private Map<PolyamoryComment.Position, Deque<List<PolyamoryComment>>> createCommentMap() {
    Map<PolyamoryComment.Position, Deque<List<PolyamoryComment>>> comments = new HashMap<>();
    for (PolyamoryComment.Position position : PolyamoryComment.Position.values()) {
      comments.put(position, new ArrayDeque<>());
    }
    return comments;
  }

  /**
   * Joins the segments with dots by removing them from the head, which leaves pathStack empty
   * afterwards.
   */
  private String getExceptionPathMessage() {
    StringBuilder stringBuilder = new StringBuilder();
    boolean writtenFirstValue = false;

    while (!this.pathStack.isEmpty()) {
      if (writtenFirstValue) {
        stringBuilder.append(".");
      }

      String path = this.pathStack.removeFirst();
      stringBuilder.append(path);
      writtenFirstValue = true;
    }

    return "Failed to read value at path: '" + stringBuilder + "' at pos: " + this.reader.index();
  }

  /**
   * The type of the data token that is being read.
   */
  protected enum DataTypeToken {
    BEGIN_LIST,
    END_LIST,
    BEGIN_MAP,
    END_MAP,

    /**
     * Each comment token matches the comment Position of the same name, which decides where read
     * attaches it.
     */
    HEADER_COMMENT,
    PREFIX_INLINE_COMMENT,
    SUFFIX_INLINE_COMMENT,
    AFTER_KEY_INLINE_COMMENT,
    BEFORE_VALUE_INLINE_COMMENT,
    BEFORE_COMMA_INLINE_COMMENT,
    TRAILING_INLINE_COMMENT,
    FOOTER_COMMENT,

    KEY,
    STRING,
    NUMBER,
    BOOLEAN,
    CUSTOM,
    NULL,

    /**
     * Yields no value, so the loop goes on while the underlying reader still has characters.
     */
    END_OF_FILE
  }
}
