/*
 * Holds a decimal as a Double together with its comments and produces a PolyamoryDecimal from
 * them.
 */
package lgbt.greenhouse.polyamory.core.api.builder;

import lgbt.greenhouse.polyamory.core.api.data.PolyamoryDecimal;

import org.jetbrains.annotations.ApiStatus;

public class PolyamoryDecimalBuilder extends PolyamoryPrimitiveBuilder<Double, PolyamoryDecimal, PolyamoryDecimalBuilder> {
    /**
     * Float input is widened to double, so 0.1f is stored as 0.10000000149011612 rather than 0.1.
     */
    public PolyamoryDecimalBuilder(float value) {
        super((double) value);
    }
    
    public PolyamoryDecimalBuilder(double value) {
        super(value);
    }
    
    @ApiStatus.Internal
    public PolyamoryDecimalBuilder(PolyamoryDecimal value) {
        super(value);
    }
    
    @Override
    protected PolyamoryDecimal buildInternal() {
        return new PolyamoryDecimal(this.value, this.comments);
    }
}
