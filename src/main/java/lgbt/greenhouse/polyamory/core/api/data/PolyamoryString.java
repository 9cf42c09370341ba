/*
 * Wraps an immutable String value with its position-keyed comments, and toBuilder returns a
 * PolyamoryStringBuilder seeded from this instance.
 */
package lgbt.greenhouse.polyamory.core.api.data;

import java.util.List;
import java.util.Map;

import lgbt.greenhouse.polyamory.core.api.builder.PolyamoryStringBuilder;

public class PolyamoryString extends PolyamoryPrimitive<String, PolyamoryStringBuilder>{
	public PolyamoryString(String value, Map<PolyamoryComment.Position, List<PolyamoryComment>> comments){
		super(value, comments);
	}
	
	@Override
	public PolyamoryStringBuilder toBuilder(){
		return new PolyamoryStringBuilder(this);
	}
}
