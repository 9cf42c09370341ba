/*
 * Holds string-keyed elements in a read-only map that keeps the iteration order of the map it was
 * built from, along with the base-class comments; editing goes through toBuilder.
 */
package lgbt.greenhouse.polyamory.core.api.data;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lgbt.greenhouse.polyamory.core.api.PolyamoryElement;
import lgbt.greenhouse.polyamory.core.api.builder.PolyamoryMapBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * A collection of key-value pairs. Reading-only.
 */
public class PolyamoryMap extends PolyamoryElement<PolyamoryMapBuilder>{
	private final Map<String, PolyamoryElement<?>> entries = new LinkedHashMap<>();
	
	public PolyamoryMap(Map<String, PolyamoryElement<?>> entries, Map<PolyamoryComment.Position, List<PolyamoryComment>> comments){
		super(comments);
		// Copies into the field's own LinkedHashMap, so later changes to the caller's map do not
		// reach this object.
		this.entries.putAll(entries);
	}
	
	@Override
	public PolyamoryMapBuilder toBuilder(){
		return new PolyamoryMapBuilder(this);
	}
	
	@Override
	public boolean equals(Object obj){
		if(obj == this) return true;
		if(obj instanceof PolyamoryMap otherObject){
			if(super.equals(obj)){
				// Entry maps compare by key and value regardless of order, and only after the
				// base-class equality check passes.
				return this.entries.equals(otherObject.entries);
			}
		}
		return false;
	}
	
	@Override
	public int hashCode(){
		return this.entries.hashCode();
	}
	
	public int size(){
		return this.entries.size();
	}
	
	public boolean isEmpty(){
		return this.entries.isEmpty();
	}
	
	public boolean containsKey(String key){
		return this.entries.containsKey(key);
	}
	
	public boolean containsValue(PolyamoryElement<?> value){
		return this.entries.containsValue(value);
	}
	
	public PolyamoryElement<?> get(String key){
		// Returns null when the key is absent.
		return this.entries.get(key);
	}
	
	@NotNull
	public Set<String> keySet(){
		// The three views are read-only wrappers over the live entries and iterate in insertion
		// order.
		return Collections.unmodifiableSet(this.entries.keySet());
	}
	
	@NotNull
	public Collection<PolyamoryElement<?>> values(){
		return Collections.unmodifiableCollection(this.entries.values());
	}
	
	@NotNull
	public Set<Map.Entry<String, PolyamoryElement<?>>> entrySet(){
		return Collections.unmodifiableSet(this.entries.entrySet());
	}
}
