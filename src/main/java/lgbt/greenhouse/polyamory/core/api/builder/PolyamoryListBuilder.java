/*
 * Builds a PolyamoryList from an ordered list of child builders, each of which may itself be a
 * list, map or primitive builder. Typed helpers create a child builder, hand it to a caller's
 * consumer for configuration and append it; building then turns each child into an element in
 * insertion order. Comment clearing and copying recurse through the children, so a whole tree is
 * handled at once. The element-taking constructor reopens a built list for editing.
 */
package lgbt.greenhouse.polyamory.core.api.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import lgbt.greenhouse.polyamory.core.api.PolyamoryBuilder;
import lgbt.greenhouse.polyamory.core.api.PolyamoryElement;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryList;

import org.jetbrains.annotations.ApiStatus;

public class PolyamoryListBuilder extends PolyamoryBuilder<PolyamoryList, PolyamoryListBuilder> {
    /**
     * Children in insertion order; this order becomes the element order of the built list.
     */
    private final List<PolyamoryBuilder<?, ?>> elements = new ArrayList<>();
    
    public PolyamoryListBuilder() {}
    
    @ApiStatus.Internal
    public PolyamoryListBuilder(PolyamoryList element) {
        // Each comment list is copied so editing this builder does not touch the lists held by the
        // source element.
        element.getComments().forEach((position, list) -> this.comments.put(position, new ArrayList<>(list)));
        // Every element is turned back into its own builder, so nested lists and maps become
        // editable too.
        this.elements.addAll(element.stream()
                .map(PolyamoryElement::toBuilder)
                .toList()
        );
    }
    
    @Override
    public PolyamoryList buildInternal() {
        // Children are built one by one in order; a child that fails to build, such as a primitive
        // builder with a null value, aborts the whole list.
        return new PolyamoryList(
                this.elements.stream()
                        .<PolyamoryElement<?>>map(PolyamoryBuilder::build)
                        .toList(),
                this.comments
        );
    }
    
    @Override
    public PolyamoryListBuilder clearComments() {
        // Children are cleared first, then this builder's own comments, so the whole subtree ends
        // up without comments.
        for (PolyamoryBuilder<?, ?> builder : this.elements) {
            builder.clearComments();
        }
        
        return super.clearComments();
    }
    
    /**
     * Returns the live child builder, so changes made to it show up in the next build; an
     * out-of-range index throws IndexOutOfBoundsException.
     */
    public PolyamoryBuilder<?, ?> get(int index) {
        return this.elements.get(index);
    }
    
    public boolean isEmpty() {
        return this.elements.isEmpty();
    }
    
    public int size() {
        return this.elements.size();
    }
    
    @Override
    public PolyamoryListBuilder commentsFrom(PolyamoryBuilder<?, ?> builder) {
        super.commentsFrom(builder);
        
        if (builder instanceof PolyamoryListBuilder other) {
            // Children are paired by index up to the shorter list: with 3 children here and 5 in
            // the other, only indices 0 to 2 are copied and the rest are ignored.
            for (int i = 0; i < this.elements.size() && i < other.elements.size(); i++) {
                this.elements.get(i).commentsFrom(other.elements.get(i));
            }
        }
        
        return this;
    }
    
    public PolyamoryListBuilder addBuilder(PolyamoryBuilder<?, ?> builder) {
        return this.addBuilder(builder, b -> {});
    }
    
    public <B extends PolyamoryBuilder<?, ?>> PolyamoryListBuilder addBuilder(B builder, Consumer<B> consumer) {
        // The consumer runs before the builder is appended, so if it throws, nothing is added.
        consumer.accept(builder);
        elements.add(builder);
        return this;
    }
    
    public PolyamoryListBuilder addList(Consumer<PolyamoryListBuilder> consumer) {
        final var builder = new PolyamoryListBuilder();
        consumer.accept(builder);
        elements.add(builder);
        
        return this;
    }
    
    public PolyamoryListBuilder addMap(Consumer<PolyamoryMapBuilder> consumer) {
        final var builder = new PolyamoryMapBuilder();
        consumer.accept(builder);
        elements.add(builder);
        
        return this;
    }
    
    public PolyamoryListBuilder addInt(int value, Consumer<PolyamoryIntBuilder> consumer) {
        return this.addInt(new PolyamoryIntBuilder(value), consumer);
    }
    
    public PolyamoryListBuilder addLong(long value, Consumer<PolyamoryIntBuilder> consumer) {
        return this.addInt(new PolyamoryIntBuilder(value), consumer);
    }
    
    public PolyamoryListBuilder addFloat(float value) {
        return this.addFloat(value, builder -> {});
    }
    
    public PolyamoryListBuilder addFloat(float value, Consumer<PolyamoryDecimalBuilder> consumer) {
        return this.addDecimal(new PolyamoryDecimalBuilder(value), consumer);
    }
    
    public PolyamoryListBuilder addDouble(double value) {
        return this.addDouble(value, builder -> {});
    }
    
    public PolyamoryListBuilder addDouble(double value, Consumer<PolyamoryDecimalBuilder> consumer) {
        return this.addDecimal(new PolyamoryDecimalBuilder(value), consumer);
    }
    
    public PolyamoryListBuilder addBoolean(boolean value) {
        return this.addBoolean(value, builder -> {});
    }
    
    public PolyamoryListBuilder addBoolean(boolean value, Consumer<PolyamoryBooleanBuilder> consumer) {
        final var builder = new PolyamoryBooleanBuilder(value);
        consumer.accept(builder);
        this.elements.add(builder);
        
        return this;
    }
    
    public PolyamoryListBuilder addString(String value) {
        return this.addString(value, builder -> {});
    }
    
    public PolyamoryListBuilder addString(String value, Consumer<PolyamoryStringBuilder> consumer) {
        final var builder = new PolyamoryStringBuilder(value);
        consumer.accept(builder);
        this.elements.add(builder);
        
        return this;
    }
    
    public PolyamoryListBuilder addAll(PolyamoryListBuilder builder) {
        // The other list's child builders are appended as the same objects, not copies, so later
        // edits through either list reach both.
        this.elements.addAll(builder.elements);
        return this;
    }
    
    @ApiStatus.Internal
    private PolyamoryListBuilder addInt(PolyamoryIntBuilder builder, Consumer<PolyamoryIntBuilder> consumer) {
        consumer.accept(builder);
        this.elements.add(builder);
        
        return this;
    }
    
    @ApiStatus.Internal
    private PolyamoryListBuilder addDecimal(PolyamoryDecimalBuilder builder, Consumer<PolyamoryDecimalBuilder> consumer) {
        consumer.accept(builder);
        this.elements.add(builder);
        
        return this;
    }
}
