/*
 * Holds a string and its comments and turns them into a PolyamoryString; the element-taking
 * constructor reopens an existing PolyamoryString for editing by copying its comments and value.
 */
package lgbt.greenhouse.polyamory.core.api.builder;

import lgbt.greenhouse.polyamory.core.api.data.PolyamoryString;

import org.jetbrains.annotations.ApiStatus;

public class PolyamoryStringBuilder extends PolyamoryPrimitiveBuilder<String, PolyamoryString, PolyamoryStringBuilder> {
    public PolyamoryStringBuilder(String value) {
        super(value);
    }
    
    @ApiStatus.Internal
    public PolyamoryStringBuilder(PolyamoryString value) {
        super(value);
    }
    
    @Override
    protected PolyamoryString buildInternal() {
        return new PolyamoryString(this.value, this.comments);
    }
}
