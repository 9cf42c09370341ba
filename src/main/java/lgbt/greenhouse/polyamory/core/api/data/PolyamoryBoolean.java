/*
 * Holds an immutable boolean value together with its position-keyed comments, and hands out a
 * PolyamoryBooleanBuilder seeded from this instance for making modified copies.
 */
package lgbt.greenhouse.polyamory.core.api.data;

import java.util.List;
import java.util.Map;

import lgbt.greenhouse.polyamory.core.api.builder.PolyamoryBooleanBuilder;

public class PolyamoryBoolean extends PolyamoryPrimitive<Boolean, PolyamoryBooleanBuilder>{
	public PolyamoryBoolean(boolean value, Map<PolyamoryComment.Position, List<PolyamoryComment>> comments){
		super(value, comments);
	}
	
	@Override
	public PolyamoryBooleanBuilder toBuilder(){
		return new PolyamoryBooleanBuilder(this);
	}
}
