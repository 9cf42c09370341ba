/*
 * Produces the shared PolyamoryNull element and offers a single shared builder for it, whose
 * constructor is protected so callers use INSTANCE.
 */
package lgbt.greenhouse.polyamory.core.api.builder;

import lgbt.greenhouse.polyamory.core.api.PolyamoryBuilder;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryComment;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryNull;

public class PolyamoryNullBuilder extends PolyamoryBuilder<PolyamoryNull, PolyamoryNullBuilder> {
    public static final PolyamoryNullBuilder INSTANCE = new PolyamoryNullBuilder();
    
    protected PolyamoryNullBuilder() {}
    
    @Override
    public PolyamoryNull buildInternal() {
        // Always returns the same element, so comments on this builder never reach the built
        // value.
        return PolyamoryNull.INSTANCE;
    }
    
    @Override
    public PolyamoryNullBuilder addComment(String comment, PolyamoryComment.Style style, PolyamoryComment.Position position) {
        throw new UnsupportedOperationException("Modifying the comments of PolyamoryNullBuilder is unsupported");
    }
}
