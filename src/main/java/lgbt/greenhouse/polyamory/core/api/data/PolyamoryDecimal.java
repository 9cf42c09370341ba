package lgbt.greenhouse.polyamory.core.api.data;

import java.util.List;
import java.util.Map;

import lgbt.greenhouse.polyamory.core.api.builder.PolyamoryDecimalBuilder;

/**
 * Primitive element holding a decimal; every decimal is stored as a Double.
 */
public class PolyamoryDecimal extends PolyamoryPrimitive<Double, PolyamoryDecimalBuilder>{
	public PolyamoryDecimal(double value, Map<PolyamoryComment.Position, List<PolyamoryComment>> comments){
		super(value, comments);
	}
	
	@Override
	public PolyamoryDecimalBuilder toBuilder(){
		return new PolyamoryDecimalBuilder(this);
	}
}
