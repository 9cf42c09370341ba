/*
 * Holds a boolean and its comments and turns them into a PolyamoryBoolean; the element-taking
 * constructor reopens an existing PolyamoryBoolean for editing by copying its comments and value.
 */
package lgbt.greenhouse.polyamory.core.api.builder;

import lgbt.greenhouse.polyamory.core.api.data.PolyamoryBoolean;

import org.jetbrains.annotations.ApiStatus;

public class PolyamoryBooleanBuilder extends PolyamoryPrimitiveBuilder<Boolean, PolyamoryBoolean, PolyamoryBooleanBuilder> {
    public PolyamoryBooleanBuilder(boolean value) {
        super(value);
    }
    
    @ApiStatus.Internal
    public PolyamoryBooleanBuilder(PolyamoryBoolean value) {
        super(value);
    }
    
    @Override
    protected PolyamoryBoolean buildInternal() {
        return new PolyamoryBoolean(this.value, this.comments);
    }
}
