/*
 * Represents the null value as a single shared instance with no comments; the private constructor
 * keeps INSTANCE the only one built here.
 */
package lgbt.greenhouse.polyamory.core.api.data;

import java.util.Collections;

import lgbt.greenhouse.polyamory.core.api.PolyamoryElement;
import lgbt.greenhouse.polyamory.core.api.builder.PolyamoryNullBuilder;

public final class PolyamoryNull extends PolyamoryElement<PolyamoryNullBuilder>{
	public static final PolyamoryNull INSTANCE = new PolyamoryNull();
	
	private PolyamoryNull(){
		super(Collections.emptyMap());
	}
	
	@Override
	public PolyamoryNullBuilder toBuilder(){
		return PolyamoryNullBuilder.INSTANCE;
	}
	
	@Override
	public int hashCode(){
		// A constant class-based hash matches equals, which treats every PolyamoryNull as equal.
		return PolyamoryNull.class.hashCode();
	}
	
	@Override
	public boolean equals(Object obj){
		if(obj == INSTANCE) return true;
		return obj instanceof PolyamoryNull;
	}
}
