package lgbt.greenhouse.polyamory.core.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lgbt.greenhouse.polyamory.core.api.data.PolyamoryComment;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryComment.Position;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Unmodifiable;

/**
 * A builder for a POJO.
 *
 * <p>This class is meant to be extended for each POJO.
 *
 * @param <E> The {@link PolyamoryElement} that this builder will build.
 * @param <B> The type of this builder.
 */
public abstract class PolyamoryBuilder<
        E extends PolyamoryElement<B>,
        B extends PolyamoryBuilder<E, B>
> {
  // Contains the comments, grouped by their position.
  protected final Map<Position, List<PolyamoryComment>> comments = createCommentMap();

  /**
   * Builds the POJO.
   *
   * @return The built POJO.
   */
  public @NotNull E build() {
    // positions without any comments are dropped
    comments.entrySet().removeIf((entry) -> entry.getValue().isEmpty());
    // By this point every remaining position holds at least one comment, so buildInternal never
    // sees an empty list.
    return this.buildInternal();
  }

  /**
   * Builds the POJO.
   *
   * <p>Called by {@link #build()} after positions without comments have been removed.</p>
   *
   * @return The built POJO.
   */
  protected abstract @NotNull E buildInternal();

  /**
   * Copies all non-empty comment lists from the given builder to this builder.
   *
   * @param builder The builder to copy the comments from.
   * @return This builder.
   */
  @SuppressWarnings("unchecked")
  public B commentsFrom(PolyamoryBuilder<?, ?> builder) {
    // Only non-empty lists are copied. Each one replaces this builder's list at that position
    // rather than merging with it, and the list object itself is shared with the source builder.
    for (var entry : builder.getComments().entrySet().stream().filter((entry) -> !entry.getValue().isEmpty()).toList()) {
      this.comments.put(entry.getKey(), entry.getValue());
    }

    // This unchecked cast holds only if the subclass declares itself as B.
    return (B) this;
  }

  public B commentsFrom(PolyamoryElement<?> element) {
    // The element's comments are taken through a fresh builder made by toBuilder.
    return this.commentsFrom(element.toBuilder());
  }

  // -- begin utility methods for building --

  /**
   * Gets a map of all comments.
   * This map is unmodifiable.
   *
   * @return A map of all comments.
   */
  public @Unmodifiable Map<Position, List<PolyamoryComment>> getComments() {
    // Only the map is read-only. The lists inside are this builder's own and stay mutable.
    return Collections.unmodifiableMap(this.comments);
  }

  /**
   * Adds a comment to the POJO.
   *
   * @param comment  The comment to add.
   * @param style    The style of the comment.
   * @param position The position of the comment. Must not use the single line style if the position requires multi-line comments
   * @return This builder.
   */
  @SuppressWarnings("unchecked")
  public B addComment(String comment, PolyamoryComment.Style style, Position position) {
    // The style check runs before the text is split, so a bad style is reported even for one-line
    // text.
    if (position.requiresMultiline() && style == PolyamoryComment.Style.SINGLE_LINE) {
      throw new IllegalArgumentException("Comments at the specified position " + position.name() + " must be multi-line.");
    }

    List<String> prefixes = new ArrayList<>();
    List<String> lines = new ArrayList<>();

    // Trailing empty lines are dropped by String.split, so "a\nb\n" gives ["a", "b"] and "" gives
    // one empty line. Each line gets an empty prefix, so prefixes and lines always have the same
    // size.
    for (String line : comment.split("\n")) {
      prefixes.add("");
      lines.add(line);
    }

    // Inline positions accept exactly one line after splitting.
    if (position.isInline() && lines.size() > 1) {
      throw new IllegalStateException("Inline comments must not contain more than one line.");
    }

    // computeIfAbsent is needed because build, clearComments or setComments may have removed the
    // list for this position.
    this.comments.computeIfAbsent(position, key -> new ArrayList<>()).add(new PolyamoryComment(null, null, prefixes, lines, style, position, null));
    return (B) this;
  }

  public B clearComments() {
    // This removes the positions themselves, not just their contents. Later adds recreate them on
    // demand.
    this.comments.clear();
    return (B) this;
  }

  @ApiStatus.Internal
  @SuppressWarnings("unchecked")
  public B addCommentInternal(@NotNull PolyamoryComment comment) {
    this.comments.computeIfAbsent(comment.getPosition(), key -> new ArrayList<>()).add(comment);
    return (B) this;
  }

  @ApiStatus.Internal
  @SuppressWarnings("unchecked")
  public B setComments(@NotNull Position position, @NotNull List<PolyamoryComment> comments) {
    // The given list is stored as is and replaces any comments already at this position.
    this.comments.put(position, comments);
    return (B) this;
  }

  @ApiStatus.Internal
  @SuppressWarnings("unchecked")
  public B setComments(@NotNull Map<Position, List<PolyamoryComment>> comments) {
    // Positions in the given map replace this builder's lists. Positions not in it keep their
    // current comments.
    this.comments.putAll(comments);
    return (B) this;
  }


  @ApiStatus.Internal
  private Map<Position, List<PolyamoryComment>> createCommentMap() {
    // Every position starts with an empty list, so getComments shows all positions until build
    // drops the empty ones.
    Map<Position, List<PolyamoryComment>> comments = new HashMap<>();
    for (Position position : Position.values()) {
      comments.put(position, new ArrayList<>());
    }
    return comments;
  }

}
