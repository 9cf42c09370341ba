/*
 * Builds a PolyamoryMap from string keys mapped to child builders, kept in insertion order. Typed
 * put helpers create a child builder, let a consumer configure it and store it under the key;
 * building turns each child into an element in the same key order. Comment clearing and copying
 * recurse into children, and merge combines two builders, recursing where both sides hold a nested
 * map. The element-taking constructor reopens a built map for editing.
 */
package lgbt.greenhouse.polyamory.core.api.builder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import lgbt.greenhouse.polyamory.core.api.PolyamoryBuilder;
import lgbt.greenhouse.polyamory.core.api.PolyamoryElement;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryMap;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nullable;

public class PolyamoryMapBuilder extends PolyamoryBuilder<PolyamoryMap, PolyamoryMapBuilder> {
    /**
     * LinkedHashMap keeps keys in first-insertion order; putting an existing key replaces its
     * builder but keeps its original position.
     */
    private final Map<String, PolyamoryBuilder<?, ?>> entries = new LinkedHashMap<>();
    
    public PolyamoryMapBuilder() {}
    
    @ApiStatus.Internal
    public PolyamoryMapBuilder(PolyamoryMap element) {
        // Comment lists are copied so edits here leave the source element's lists alone.
        element.getComments().forEach((position, list) -> this.comments.put(position, new ArrayList<>(list)));
        // Each value is turned back into a builder and collected into a LinkedHashMap to keep the
        // element's key order; should a key repeat, the later value wins.
        this.entries.putAll(
                element.entrySet().stream()
                        .map(entry -> Map.<String, PolyamoryBuilder<?, ?>>entry(
                                                entry.getKey(),
                                                entry.getValue().toBuilder())
                        )
                        .collect(Collectors.<Map.Entry<String, PolyamoryBuilder<?, ?>>, String, PolyamoryBuilder<?, ?>, LinkedHashMap<String, PolyamoryBuilder<?, ?>>>toMap(
                                Map.Entry::getKey,
                                Map.Entry::getValue,
                                (first, second) -> second,
                                LinkedHashMap::new
                        ))
        );
    }
    
    
    @Override
    public PolyamoryMap buildInternal() {
        // The map of built children is created fresh on each call, so repeated builds do not share
        // it.
        return new PolyamoryMap(
                this.buildMap(),
                this.comments
        );
    }
    
    @Nullable
    public PolyamoryBuilder<?, ?> get(String key) {
        // Returns the live child builder, or null when the key is absent.
        return this.entries.get(key);
    }
    
    @Override
    public PolyamoryMapBuilder clearComments() {
        // Children are cleared before this map's own comments so the whole subtree ends up without
        // comments.
        for (PolyamoryBuilder<?, ?> builder : this.entries.values()) {
            builder.clearComments();
        }
        
        return super.clearComments();
    }
    
    public boolean isEmpty() {
        return this.entries.isEmpty();
    }
    
    @Override
    public PolyamoryMapBuilder commentsFrom(PolyamoryBuilder<?, ?> builder) {
        super.commentsFrom(builder);
        
        if (builder instanceof PolyamoryMapBuilder other) {
            // Only keys present in both maps are paired; for example, copying from {a, c} into {a,
            // b} copies comments for a only.
            for (Map.Entry<String, PolyamoryBuilder<?, ?>> otherEntry : other.entries.entrySet()) {
                // We don't care about comments on values that only exist in one map.
                if (!this.entries.containsKey(otherEntry.getKey())) continue;
                
                this.entries.get(otherEntry.getKey()).commentsFrom(otherEntry.getValue());
            }
        }
        
        return this;
    }
    
    public PolyamoryMapBuilder putBuilder(String key, PolyamoryBuilder<?, ?> builder) {
        return this.putBuilder(key, builder, b -> {});
    }
    
    public <B extends PolyamoryBuilder<?, ?>> PolyamoryMapBuilder putBuilder(String key, B builder, Consumer<B> consumer) {
        // The consumer runs before the builder is stored, so if it throws the map is left
        // unchanged.
        consumer.accept(builder);
        this.entries.put(key, builder);
        
        return this;
    }
    
    public PolyamoryMapBuilder putList(String key, Consumer<PolyamoryListBuilder> consumer) {
        final var builder = new PolyamoryListBuilder();
        consumer.accept(builder);
        this.entries.put(key, builder);
        
        return this;
    }
    
    public PolyamoryMapBuilder putMap(String key, Consumer<PolyamoryMapBuilder> consumer) {
        final var builder = new PolyamoryMapBuilder();
        consumer.accept(builder);
        this.entries.put(key, builder);
        
        return this;
    }
    
    public PolyamoryMapBuilder putInt(String key, int value) {
        return this.putInt(key, value, builder -> {});
    }
    
    public PolyamoryMapBuilder putInt(String key, int value, Consumer<PolyamoryIntBuilder> consumer) {
        return this.putInt(key, new PolyamoryIntBuilder(value), consumer);
    }
    
    public PolyamoryMapBuilder putLong(String key, long value) {
        return this.putLong(key, value, builder -> {});
    }
    
    public PolyamoryMapBuilder putLong(String key, long value, Consumer<PolyamoryIntBuilder> consumer) {
        return this.putInt(key, new PolyamoryIntBuilder(value), consumer);
    }
    
    public PolyamoryMapBuilder putFloat(String key, float value) {
        return this.putFloat(key, value, builder -> {});
    }
    
    public PolyamoryMapBuilder putFloat(String key, float value, Consumer<PolyamoryDecimalBuilder> consumer) {
        return this.putDecimal(key, new PolyamoryDecimalBuilder(value), consumer);
    }
    
    public PolyamoryMapBuilder putDouble(String key, double value) {
        return this.putDouble(key, value, builder -> {});
    }
    
    public PolyamoryMapBuilder putDouble(String key, double value, Consumer<PolyamoryDecimalBuilder> consumer) {
        return this.putDecimal(key, new PolyamoryDecimalBuilder(value), consumer);
    }
    
    public PolyamoryMapBuilder putBoolean(String key, boolean value) {
        return this.putBoolean(key, value, builder -> {});
    }
    
    public PolyamoryMapBuilder putBoolean(String key, boolean value, Consumer<PolyamoryBooleanBuilder> consumer) {
        final var builder = new PolyamoryBooleanBuilder(value);
        consumer.accept(builder);
        this.entries.put(key, builder);
        
        return this;
    }
    
    public PolyamoryMapBuilder putString(String key, String value) {
        return this.putString(key, value, builder -> {});
    }
    
    public PolyamoryMapBuilder putString(String key, String value, Consumer<PolyamoryStringBuilder> consumer) {
        final var builder = new PolyamoryStringBuilder(value);
        consumer.accept(builder);
        this.entries.put(key, builder);
        
        return this;
    }
    
    /**
     * Deep-merges another map into this one. For example, merging {a: {y: 3}, b: "s", c: true}
     * into {a: {x: 1}, b: 2} gives {a: {x: 1, y: 3}, b: "s", c: true}, since only a holds a map on
     * both sides.
     */
    public PolyamoryMapBuilder merge(PolyamoryMapBuilder builder) {
        for (Map.Entry<String, PolyamoryBuilder<?, ?>> entry : builder.entries.entrySet()) {
            // Recursion happens only when both sides hold a map builder; any other pair, including
            // a map over a primitive, is replaced by the incoming builder, which is stored as the
            // same object, not a copy.
            if (entry.getValue() instanceof PolyamoryMapBuilder valueMapBuilder
                    && this.entries.get(entry.getKey()) instanceof PolyamoryMapBuilder thisMapBuilder
            ) {
                thisMapBuilder.merge(valueMapBuilder);
            } else {
                this.entries.put(entry.getKey(), entry.getValue());
            }
        }
        
        // Comments are copied after the entries, so the pairing in commentsFrom sees the merged
        // key set.
        this.commentsFrom(builder);
        
        return this;
    }
    
    public PolyamoryMapBuilder remove(String key) {
        // Removing an absent key does nothing.
        this.entries.remove(key);
        return this;
    }
    
    @ApiStatus.Internal
    private Map<String, PolyamoryElement<?>> buildMap() {
        var map = new LinkedHashMap<String, PolyamoryElement<?>>();
        
        // Each child is built in key order; a child that fails to build, such as a primitive
        // builder with a null value, aborts the whole map.
        for (Map.Entry<String, PolyamoryBuilder<?, ?>> entry : entries.entrySet()) {
            map.put(
                    entry.getKey(),
                    entry.getValue().build()
            );
        }
        
        return map;
    }
    
    @ApiStatus.Internal
    private PolyamoryMapBuilder putInt(String key, PolyamoryIntBuilder builder, Consumer<PolyamoryIntBuilder> consumer) {
        // Shared by putInt and putLong, since both store an integer builder.
        consumer.accept(builder);
        this.entries.put(key, builder);
        
        return this;
    }
    
    @ApiStatus.Internal
    private PolyamoryMapBuilder putDecimal(String key, PolyamoryDecimalBuilder builder, Consumer<PolyamoryDecimalBuilder> consumer) {
        // Shared by putFloat and putDouble, both of which store a decimal builder.
        consumer.accept(builder);
        this.entries.put(key, builder);
        
        return this;
    }
}
