/*
 * Stores an ordered, read-only sequence of elements plus the comments kept by the element base
 * class, forwarding list-style queries, iteration and streaming straight to the wrapped list.
 * toBuilder is the route to an edited copy, since this object exposes no mutators.
 */
package lgbt.greenhouse.polyamory.core.api.data;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Spliterator;
import java.util.stream.Stream;

import lgbt.greenhouse.polyamory.core.api.PolyamoryElement;
import lgbt.greenhouse.polyamory.core.api.builder.PolyamoryListBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * An ordered collection of {@link PolyamoryElement}s that only supports reading.
 */
public class PolyamoryList extends PolyamoryElement<PolyamoryListBuilder> implements Iterable<PolyamoryElement<?>>{
	private final List<PolyamoryElement<?>> elements;
	
	public PolyamoryList(List<PolyamoryElement<?>> elements, Map<PolyamoryComment.Position, List<PolyamoryComment>> comments){
		super(comments);
		// The wrapper makes the views handed out below, including iterators from listIterator and
		// the result of subList, reject modification.
		this.elements = Collections.unmodifiableList(elements);
	}
	
	@Override
	public PolyamoryListBuilder toBuilder(){
		return new PolyamoryListBuilder(this);
	}
	
	@Override
	public boolean equals(Object obj){
		if(obj == this) return true;
		if(obj instanceof PolyamoryList otherList){
			// Element lists are compared only after the base-class equality check passes, so two
			// lists with the same elements that fail that check are unequal.
			if(super.equals(obj)){
				return this.elements.equals(otherList.elements);
			}
		}
		return false;
	}
	
	@Override
	public int hashCode(){
		// Hashes only the elements; equal lists always hold equal elements, so they share this
		// hash even though equals checks more.
		return this.elements.hashCode();
	}
	
	public int indexOf(PolyamoryElement<?> obj){
		// Matches by equals and returns -1 when the element is absent.
		return this.elements.indexOf(obj);
	}
	
	public int lastIndexOf(PolyamoryElement<?> obj){
		return this.elements.lastIndexOf(obj);
	}
	
	@NotNull
	public ListIterator<PolyamoryElement<?>> listIterator(){
		return this.elements.listIterator();
	}
	
	@NotNull
	public ListIterator<PolyamoryElement<?>> listIterator(int index){
		return this.elements.listIterator(index);
	}
	
	@NotNull
	public List<PolyamoryElement<?>> subList(int fromIndex, int toIndex){
		return this.elements.subList(fromIndex, toIndex);
	}
	
	//From List
	public int size(){
		return this.elements.size();
	}
	
	public boolean isEmpty(){
		return this.elements.isEmpty();
	}
	
	public boolean contains(PolyamoryElement<?> obj){
		return this.elements.contains(obj);
	}
	
	
	@NotNull
	public Object @NotNull [] toArray(){
		return this.elements.toArray();
	}
	
	@NotNull
	public <T> T @NotNull [] toArray(@NotNull T @NotNull [] obj){
		return this.elements.toArray(obj);
	}
	
	public boolean containsAll(@NotNull Collection<PolyamoryElement<?>> collection){
		// Copies the elements into a HashSet so each lookup uses element hashCode and equals; an
		// empty collection yields true.
		return new HashSet<>(this.elements).containsAll(collection);
	}
	
	@NotNull
	@Override
	public Iterator<PolyamoryElement<?>> iterator(){
		return this.elements.iterator();
	}
	
	//StreamSupport
	@Override
	public Spliterator<PolyamoryElement<?>> spliterator(){
		return this.elements.spliterator();
	}
	
	public Stream<PolyamoryElement<?>> stream(){
		return this.elements.stream();
	}
	
	public Stream<PolyamoryElement<?>> parallelStream(){
		return this.elements.parallelStream();
	}
}
