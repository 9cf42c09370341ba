/*
 * Keeps every integer as a Long with its comments and produces a PolyamoryInt from them, so int
 * and long input end up as the same element type.
 */
package lgbt.greenhouse.polyamory.core.api.builder;

import lgbt.greenhouse.polyamory.core.api.data.PolyamoryInt;

import org.jetbrains.annotations.ApiStatus;

public class PolyamoryIntBuilder extends PolyamoryPrimitiveBuilder<Long, PolyamoryInt, PolyamoryIntBuilder> {
    /**
     * Widening int to long never changes the value.
     */
    public PolyamoryIntBuilder(int value) {
        super((long) value);
    }
    
    public PolyamoryIntBuilder(long value) {
        super(value);
    }
    
    @ApiStatus.Internal
    public PolyamoryIntBuilder(PolyamoryInt value) {
        super(value);
    }
    
    @Override
    protected PolyamoryInt buildInternal() {
        return new PolyamoryInt(this.value, this.comments);
    }
}
