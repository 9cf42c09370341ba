package lgbt.greenhouse.polyamory.core.api.data;

import java.util.List;
import java.util.Map;

import lgbt.greenhouse.polyamory.core.api.builder.PolyamoryIntBuilder;

/**
 * Primitive element holding an integer; every integer is stored as a Long.
 */
public class PolyamoryInt extends PolyamoryPrimitive<Long, PolyamoryIntBuilder>{
	public PolyamoryInt(long value, Map<PolyamoryComment.Position, List<PolyamoryComment>> comments){
		super(value, comments);
	}
	
	@Override
	public PolyamoryIntBuilder toBuilder(){
		return new PolyamoryIntBuilder(this);
	}
}
