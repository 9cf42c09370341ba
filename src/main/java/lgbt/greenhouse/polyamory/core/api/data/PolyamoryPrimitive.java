/*
 * Base for single-value elements, storing the wrapped value beside the base-class comments;
 * equality needs the base check to pass and then compares values with equals.
 */
package lgbt.greenhouse.polyamory.core.api.data;

import java.util.List;
import java.util.Map;

import lgbt.greenhouse.polyamory.core.api.PolyamoryBuilder;
import lgbt.greenhouse.polyamory.core.api.PolyamoryElement;

public abstract class PolyamoryPrimitive<V, B extends PolyamoryBuilder<?, B>> extends PolyamoryElement<B>{
	protected final V value;
	
	protected PolyamoryPrimitive(V value, Map<PolyamoryComment.Position, List<PolyamoryComment>> comments){
		super(comments);
		this.value = value;
	}
	
	public V value(){
		return this.value;
	}
	
	@Override
	public boolean equals(Object obj){
		if(this == obj) return true;
		if(obj instanceof PolyamoryPrimitive<?, ?> otherPrimitive){
			if(super.equals(obj)){
				return this.value.equals(otherPrimitive.value);
			}
		}
		return false;
	}
	
	@Override
	public int hashCode(){
		// Hashes only the value, consistent with equals since equal primitives hold equal values.
		return this.value.hashCode();
	}
}
