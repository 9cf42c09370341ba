/*
 * Tests the builder API end to end: building a tree with every element type and reading it back,
 * the rules for where comments may go, clearing comments at every depth, round trips through
 * toBuilder with equality and hashing, key order when re-putting or removing, and that builders
 * made from an element never change it. The last two tests cover how merge and commentsFrom
 * combine two trees. The helper commented() builds a fresh commented fixture on each call, so
 * tests can compare against an untouched copy. The helper value() unwraps a primitive's stored
 * value.
 */
package lgbt.greenhouse.polyamory.core.api;

import static lgbt.greenhouse.polyamory.core.api.data.PolyamoryComment.Position.HEADER;
import static lgbt.greenhouse.polyamory.core.api.data.PolyamoryComment.Position.PREFIX_INLINE;
import static lgbt.greenhouse.polyamory.core.api.data.PolyamoryComment.Position.SUFFIX_INLINE;
import static lgbt.greenhouse.polyamory.core.api.data.PolyamoryComment.Style.MULTILINE;
import static lgbt.greenhouse.polyamory.core.api.data.PolyamoryComment.Style.SINGLE_LINE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import lgbt.greenhouse.polyamory.core.api.builder.PolyamoryListBuilder;
import lgbt.greenhouse.polyamory.core.api.builder.PolyamoryMapBuilder;
import lgbt.greenhouse.polyamory.core.api.builder.PolyamoryNullBuilder;
import lgbt.greenhouse.polyamory.core.api.builder.PolyamoryStringBuilder;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryBoolean;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryDecimal;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryInt;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryList;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryMap;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryNull;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryPrimitive;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryString;

import org.junit.jupiter.api.Test;

class PolyamoryBuilderTest {
  /**
   * Casts to PolyamoryPrimitive, so it throws ClassCastException for a list or map; callers pass
   * only primitive elements.
   */
  private static Object value(PolyamoryElement<?> element) {
    return ((PolyamoryPrimitive<?, ?>) element).value();
  }

  /**
   * Puts a comment on the root, on an int, on a list and the string inside it, and on a nested
   * map, so every depth carries one.
   */
  private static PolyamoryMap commented() {
    return new PolyamoryMapBuilder()
        .addComment("root", MULTILINE, HEADER)
        .putInt("a", 1, b -> b.addComment("one", SINGLE_LINE, SUFFIX_INLINE))
        .putList("l", l -> l.addComment("l", MULTILINE, HEADER).addString("s", b -> b.addComment("s", MULTILINE, PREFIX_INLINE)))
        .putMap("m", m -> m.putBoolean("t", true).addComment("m", MULTILINE, HEADER))
        .build();
  }

  @Test
  void buildsTreeAndReadsItBack() {
    // The order of the puts fixes the key order checked below; putInt and putFloat widen their
    // values, since integers are stored as Long and decimals as Double.
    PolyamoryMap map = new PolyamoryMapBuilder()
        .putInt("int", 1)
        .putLong("long", 1L << 40)
        .putFloat("float", 0.5f)
        .putDouble("double", 2.25)
        .putBoolean("bool", true)
        .putString("string", "text")
        .putBuilder("null", PolyamoryNullBuilder.INSTANCE)
        .putMap("map", m -> m.putString("k", "v"))
        .putList("list", l -> l
            .addInt(1, b -> {})
            .addLong(2L, b -> {})
            .addFloat(1.5f)
            .addDouble(3.5)
            .addBoolean(false)
            .addString("s")
            .addBuilder(new PolyamoryStringBuilder("b"))
            .addList(inner -> inner.addString("deep"))
            .addMap(inner -> inner.putInt("x", 9)))
        .build();

    // keySet keeps insertion order, so "null" sits between "string" and "map" as it was put.
    assertEquals(List.of("int", "long", "float", "double", "bool", "string", "null", "map", "list"), new ArrayList<>(map.keySet()));
    assertEquals(9, map.size());
    assertEquals(1L, ((PolyamoryInt) map.get("int")).value());
    assertEquals(1L << 40, value(map.get("long")));
    // The float 0.5f comes back as the double 0.5; the value is exact in both types, so the
    // compare holds.
    assertEquals(0.5, ((PolyamoryDecimal) map.get("float")).value());
    assertEquals(2.25, value(map.get("double")));
    assertEquals(true, ((PolyamoryBoolean) map.get("bool")).value());
    assertEquals("text", ((PolyamoryString) map.get("string")).value());
    assertEquals(PolyamoryNull.INSTANCE, map.get("null"));
    assertEquals("v", value(((PolyamoryMap) map.get("map")).get("k")));

    List<Object> values = new ArrayList<>();
    PolyamoryList list = (PolyamoryList) map.get("list");
    for (PolyamoryElement<?> element : list) {
      // Nested lists and maps are not primitives, so only their classes are recorded instead of a
      // value.
      values.add(element instanceof PolyamoryList || element instanceof PolyamoryMap ? element.getClass() : value(element));
    }
    // addInt(1) reads back as 1L and addFloat(1.5f) as 1.5, the same widening as in the map.
    assertEquals(List.of(1L, 2L, 1.5, 3.5, false, "s", "b", PolyamoryList.class, PolyamoryMap.class), values);
    // The list holds, in order, int, long, float, double, boolean, "s" and "b" at indexes 0 to 6,
    // so subList(7, 8) is the nested list.
    assertEquals("deep", value(((PolyamoryList) list.subList(7, 8).get(0)).stream().findFirst().orElseThrow()));
    // Index 8 is the nested map, and its int 9 is stored as 9L.
    assertEquals(9L, value(((PolyamoryMap) list.stream().toList().get(8)).get("x")));
  }

  @Test
  void commentRules() {
    PolyamoryMapBuilder builder = new PolyamoryMapBuilder();
    // A single-line comment is refused at an inline position with IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> builder.addComment("x", SINGLE_LINE, PREFIX_INLINE));
    // Text holding a newline is refused at an inline position with IllegalStateException, even in
    // multiline style.
    assertThrows(IllegalStateException.class, () -> builder.addComment("a\nb", MULTILINE, PREFIX_INLINE));
    // The null builder's singleton takes no comments at all.
    assertThrows(UnsupportedOperationException.class, () -> PolyamoryNullBuilder.INSTANCE.addComment("x", MULTILINE, HEADER));

    // The trailing newline adds no empty last line: "a\nb\n" splits into just "a" and "b".
    builder.addComment("a\nb\n", MULTILINE, HEADER);
    assertEquals(List.of("a", "b"), builder.getComments().get(HEADER).get(0).getInternalLines());
    // The builder's map holds an entry for all eight positions, though only HEADER has a comment;
    // the built element keeps only the positions that have one.
    assertEquals(8, builder.getComments().size());
    assertEquals(Set.of(HEADER), builder.build().getComments().keySet());
  }

  @Test
  void clearCommentsEmptiesTheWholeTree() {
    // The expected tree has no comments at any depth, so clearComments must reach nested lists,
    // maps and their primitives.
    PolyamoryMap cleared = commented().toBuilder().clearComments().build();
    assertEquals(new PolyamoryMapBuilder()
        .putInt("a", 1)
        .putList("l", l -> l.addString("s"))
        .putMap("m", m -> m.putBoolean("t", true))
        .build(), cleared);
  }

  @Test
  void toBuilderRoundTripAndEquality() {
    PolyamoryMap map = commented();
    // A round trip keeps both equality and the hash.
    assertEquals(map, map.toBuilder().build());
    assertEquals(map.hashCode(), map.toBuilder().build().hashCode());

    PolyamoryMap withoutComments = map.toBuilder().clearComments().build();
    // Equality counts comments, but the hash ignores them, so the tree without comments is unequal
    // yet hashes the same.
    assertNotEquals(map, withoutComments);
    assertEquals(map.hashCode(), withoutComments.hashCode());
    // Changing only the value, with the same comment, breaks equality.
    assertNotEquals(map, map.toBuilder().putInt("a", 2, b -> b.addComment("one", SINGLE_LINE, SUFFIX_INLINE)).build());
    // A string "1" and an int 1 differ even though their text matches.
    assertNotEquals(new PolyamoryStringBuilder("1").build(), new PolyamoryMapBuilder().putInt("a", 1).build().get("a"));
  }

  @Test
  void putKeepsPositionAndRemoveThenPutMovesToEnd() {
    PolyamoryMapBuilder builder = new PolyamoryMapBuilder().putInt("a", 1).putInt("b", 2);
    // Putting an existing key replaces its value but keeps its place.
    assertEquals(List.of("a", "b"), new ArrayList<>(builder.putInt("a", 3).build().keySet()));
    // The builder still works after build, and a later build sees the value put before the last
    // build.
    assertEquals(3L, value(builder.build().get("a")));
    // Removing a key and putting it again appends it at the end.
    assertEquals(List.of("b", "a"), new ArrayList<>(builder.remove("a").putInt("a", 4).build().keySet()));
  }

  @Test
  void editingACopyLeavesTheOriginalsComments() {
    PolyamoryMap map = commented();
    PolyamoryList list = (PolyamoryList) map.get("l");
    PolyamoryElement<?> primitive = map.get("a");

    // Each builder here is dropped unused; the assertion checks that adding comments to them did
    // not write through to the source elements' comment lists.
    map.toBuilder().addComment("two", MULTILINE, HEADER);
    new PolyamoryMapBuilder().commentsFrom(map).addComment("three", MULTILINE, HEADER);
    list.toBuilder().addComment("x", MULTILINE, HEADER);
    primitive.toBuilder().addComment("z", SINGLE_LINE, SUFFIX_INLINE);

    assertEquals(commented(), map);
  }

  @Test
  void mergeCombinesNestedMapsAndReplacesOtherValues() {
    // Target has maps under "a" and "c" and an int under "b"; incoming adds a key to "a", puts a
    // string on "b", puts an int on "c" and adds a list "d".
    PolyamoryMapBuilder target = new PolyamoryMapBuilder()
        .putMap("a", m -> m.putInt("x", 1))
        .putInt("b", 1)
        .putMap("c", m -> m.putInt("x", 1));
    PolyamoryMapBuilder incoming = new PolyamoryMapBuilder()
        .addComment("root", MULTILINE, HEADER)
        .putMap("a", m -> m.putInt("y", 2, b -> b.addComment("y", MULTILINE, HEADER)))
        .putString("b", "s", b -> b.addComment("b", MULTILINE, HEADER))
        .putInt("c", 3)
        .putList("d", l -> {});

    // Only two maps under the same key merge key by key, as "a" does; other values are replaced
    // with their comments, as "b" and "c" are, new keys are added, and the incoming root comments
    // are kept.
    assertEquals(new PolyamoryMapBuilder()
        .addComment("root", MULTILINE, HEADER)
        .putMap("a", m -> m.putInt("x", 1).putInt("y", 2, b -> b.addComment("y", MULTILINE, HEADER)))
        .putString("b", "s", b -> b.addComment("b", MULTILINE, HEADER))
        .putInt("c", 3)
        .putList("d", l -> {})
        .build(), target.merge(incoming).build());
  }

  @Test
  void commentsFromMatchesMapsByKeyAndListsByIndex() {
    PolyamoryMap source = commented();
    // Only some keys match the source: "a" holds another value, "l" holds two strings where the
    // source has one, and "only" has no source key.
    PolyamoryMap target = new PolyamoryMapBuilder()
        .putInt("a", 5)
        .putList("l", l -> l.addString("other").addString("extra"))
        .putInt("only", 1)
        .commentsFrom(source)
        .build();

    // Root comments are copied from the source root.
    assertEquals(source.getComments(), target.getComments());
    // Comments are matched by key, so "a" gets them although its value is 5 and not 1.
    assertEquals(source.get("a").getComments(), target.get("a").getComments());
    PolyamoryList list = (PolyamoryList) target.get("l");
    // List items are matched by index: item 0 takes the source's first item's comments.
    assertEquals(((PolyamoryList) source.get("l")).iterator().next().getComments(), list.iterator().next().getComments());
    // Item 1 has no source item at that index, so it stays without comments.
    assertTrue(list.subList(1, 2).get(0).getComments().isEmpty());
    assertTrue(target.get("only").getComments().isEmpty());
  }
}
