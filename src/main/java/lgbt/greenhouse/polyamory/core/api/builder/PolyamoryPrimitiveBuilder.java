/*
 * Base for builders wrapping one primitive value plus comments; subclasses supply the element via
 * buildInternal, while build refuses to proceed when the value is null.
 */
package lgbt.greenhouse.polyamory.core.api.builder;

import java.util.ArrayList;

import lgbt.greenhouse.polyamory.core.api.PolyamoryBuilder;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryPrimitive;

public abstract class PolyamoryPrimitiveBuilder<T, E extends PolyamoryPrimitive<T, B>, B extends PolyamoryBuilder<E, B>> extends PolyamoryBuilder<E, B> {
    protected final T value;
    
    protected PolyamoryPrimitiveBuilder(T value) {
        this.value = value;
    }
    
    @SuppressWarnings("unchecked")
    protected PolyamoryPrimitiveBuilder(E element) {
        // Comments are copied list by list, then the value is taken from the element.
        element.getComments().forEach((position, list) -> this.comments.put(position, new ArrayList<>(list)));
        this.value = element.value();
    }
    
    @Override
    public E build() {
        // For example, new PolyamoryStringBuilder((String) null).build() throws here.
        if (this.value == null) {
            throw new NullPointerException("Attempted to build without a value");
        }
        
        return super.build();
    }
}
