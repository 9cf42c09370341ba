package lgbt.greenhouse.polyamory.core.api.data;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lgbt.greenhouse.polyamory.core.api.PolyamoryFormat;
import lgbt.greenhouse.polyamory.core.api.PolyamoryWriter;
import lgbt.greenhouse.polyamory.core.impl.LookaheadReader;
import lgbt.greenhouse.polyamory.core.impl.PolyamoryConstants;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * An object that represents a comment
 * <p>
 *     Comments can come in many flavours and styles, and as such, we can't just represent them as a single line
 *     of text.
 *     The metadata being used to determine how it should be represented may not exist yet; as such, do not assume
 *     that any getter provided here is exact. It may or may not fit into the current format, and these values can
 *     change independently to the full comment as produced by {@link PolyamoryComment#getLines(PolyamoryFormat)}.
 * </p>
 */
public class PolyamoryComment{
	/**
	 * One logger shared by all comments; it records render failures from getLines.
	 */
	private static Logger LOG = PolyamoryConstants.getLogger("Comment");
	@Nullable
	private final String prefix, suffix;
	private final List<String> linePrefixes;
	private final List<String> internalLines;
	private final Style style;
	private final Position position;
	/**
	 * Rendered lines per format, filled lazily by getLines. Keys use the format's equals and
	 * hashCode, and a failed render is cached too.
	 */
	private Map<PolyamoryFormat<?, ?>, List<String>> mappedLines = new HashMap<>();
	@Nullable
	private final PolyamoryFormat<?, ?> initialFormat;
	
	/**
	 * Internal constructor for {@link PolyamoryComment}. Only use within implementations of {@link PolyamoryFormat}.
	 * @param prefix the first symbols before the comment lines
	 * @param suffix the last symbols that end the comment
	 * @param linePrefixes the symbols at the start of each line that begins with them.
	 * @param lines the lines
	 * @param style whether the comment should be able to span multiple lines
	 * @param position the position of the comment relative to the data object
	 * @param initialFormat the format this comment was read from, if any. Determines the prefix and suffix to use.
	 *                      If the format the comment is being used with differs from this format, no prefix or
	 *                      suffix is returned.
	 */
	@ApiStatus.Internal
	public PolyamoryComment(@Nullable String prefix, @Nullable String suffix, List<String> linePrefixes, List<String> lines, PolyamoryComment.Style style, PolyamoryComment.Position position, @Nullable PolyamoryFormat<?, ?> initialFormat){
		// The lists are kept by reference, not copied, so getLinePrefixes and getInternalLines
		// return these same lists and caller changes show through.
		this.prefix = prefix;
		this.suffix = suffix;
		this.linePrefixes = linePrefixes;
		this.internalLines = lines;
		this.style = style;
		this.position = position;
		this.initialFormat = initialFormat;
	}
	
	/**
	 * Get the comment from this {@link PolyamoryComment} instance in the format provided
	 * @param format the format to display the comment in
	 * @return a {@link String} containing the comment
	 */
	public String getComment(PolyamoryFormat<?, ?> format){
		return String.join("\n", this.getLines(format));
	}
	
	/**
	 * Get the lines from this {@link PolyamoryComment} instance in the format provided
	 * @param format the format to display the lines in
	 * @return a list of {@link String}s representing the lines of the comment
	 */
	public List<String> getLines(PolyamoryFormat<?, ?> format){
		// Each format is rendered at most once; later calls return the cached list, even after a
		// failure.
		if(!this.mappedLines.containsKey(format)){
			try{
				StringWriter stringWriter = new StringWriter();
				PolyamoryWriter writer = format.writer(stringWriter);
				writer.writeComment(this);
				// String.split drops trailing empty strings, so a render of "# a\n# b\n" gives ["#
				// a", "# b"]. Arrays.asList yields a fixed-size list.
				this.mappedLines.put(format, Arrays.asList(stringWriter.toString().split("\n")));
			}catch(Exception ex){
				// Any exception, runtime ones included, is logged instead of thrown. The empty
				// list is cached, so this format is not retried for this comment.
				LOG.warn("Failed to write comment whilst getting lines from a comment. Defaulting to an empty string.", ex);
				this.mappedLines.put(format, Collections.emptyList());
			}
		}
		return this.mappedLines.get(format);
	}
	
	//Shared helper methods
	private boolean charsMatch(int[] chars, LookaheadReader reader, int initialRead) throws IOException{
		for(int i = 0; i < chars.length; i++){
			if(i == 0 && initialRead == chars[i]) continue;
			if(i != 0 && reader.peek(i - 1) == chars[i]){
				if(i == chars.length - 1) return true;
				continue;
			}
			return false;
		}
		return false;
	}
	
	//Getters
	@Nullable
	public String getPrefix(PolyamoryFormat<?, ?> operatingFormat){
		// Returns the prefix only when the operating format is the same instance as initialFormat.
		// Any other format gets null and uses its own delimiters.
		return operatingFormat == this.initialFormat ? this.prefix : null;
	}
	
	@Nullable
	public String getSuffix(PolyamoryFormat<?, ?> format){
		// Same rule as getPrefix: the suffix is returned only for the initial format instance.
		return format == this.initialFormat ? this.suffix : null;
	}
	
	public List<String> getLinePrefixes(){
		return this.linePrefixes;
	}
	
	/**
	 * Get the raw lines in this comment straight from the backing store. This may differ from
	 * {@link #getLines(PolyamoryFormat)}, as those are produced by {@link PolyamoryFormat#writer(Writer)}, which
	 * could do any kind of formatting to the lines.
	 * @return a list of the comment lines backed by the {@link PolyamoryComment} instance.
	 */
	@ApiStatus.Internal
	public List<String> getInternalLines(){
		return this.internalLines;
	}
	
	public Style getStyle(){
		return this.style;
	}
	
	/**
	 * The position this comment is designed to be displayed in relation to the object it is describing
	 * @return the position of the comment
	 */
	public Position getPosition(){
		return this.position;
	}
	
	/**
	 * The format this comment was initially used with. This is usually the format it was read from as well, but
	 * that is not always the case.
	 * @return the {@link PolyamoryFormat} this comment was created for, or {@code null} if there is none.
	 */
	@Nullable
	public PolyamoryFormat<?, ?> getInitialFormat(){
		return this.initialFormat;
	}
	
	//Shared methods
	@Override
	public boolean equals(Object obj){
		if(this == obj) return true;
		if(obj instanceof PolyamoryComment other){
			// Both comments are rendered in each one's initial format, falling back to the other's,
			// so a.equals(b) and b.equals(a) agree. Comparing renders and caches both comments in
			// those formats, so comments with different raw lines but identical output are equal.
			PolyamoryFormat<?, ?> format = other.initialFormat != null ? other.initialFormat : this.initialFormat;
			PolyamoryFormat<?, ?> ownFormat = this.initialFormat != null ? this.initialFormat : format;
			if(format != null) return this.getComment(format).equals(other.getComment(format)) && this.getComment(ownFormat).equals(other.getComment(ownFormat)) && this.position.equals(other.position);
			else return this.internalLines.equals(other.internalLines) && this.position.equals(other.position);
		}
		return false;
	}
	
	@Override
	public int hashCode(){
		// Equal comments may differ in raw lines and in their rendered text in any one format, so
		// only the position is hashed.
		return Objects.hash(this.position);
	}
	
	/**
	 * The scope of a comment style
	 * <p>This describes the restrictions on how to style comments</p>
	 */
	public enum Style{
		/**
		 * The comment must fit onto a single line
		 */
		SINGLE_LINE,
		/**
		 * The comment may span multiple lines
		 */
		MULTILINE
	}
	
	/**
	 * Where a comment sits relative to its element. Elements keep their comments in maps keyed by
	 * this value.
	 */
	public enum Position{
		/**
		 * A comment that is {@code displayed} at the start of the object, on their own lines. May be multi-line.
		 */
		HEADER(false, false),
		/**
		 * A comment that is {@code displayed} at the start of the object, but inline i.e. on the same line as the object {@code begins}
		 */
		PREFIX_INLINE(true, true),
		/**
		 * A comment that is {@code displayed} immediately after the key, but inline i.e. on the same line as the key
		 */
		AFTER_KEY_INLINE(true, true),
		/**
		 * A comment that is {@code displayed} immediately before the value, but inline i.e. on the same line as the value
		 */
		BEFORE_VALUE_INLINE(true, true),
		/**
		 * A comment that is {@code displayed} immediately before the comma between values, but inline i.e. on the same line as the comma
		 */
		BEFORE_COMMA_INLINE(true, true),
		/**
		 * A comment that is {@code displayed} immediately after the value, but inline i.e. on the same line as the value
		 */
		SUFFIX_INLINE(false, true),
		/**
		 * A comment that is {@code displayed} after the value, but inline i.e. on the same line as the closing bracket
		 */
		TRAILING_INLINE(false, true),
		/**
		 * A comment that is {@code displayed} at the end of the object, on their own lines. May be multi-line.
		 */
		FOOTER(false, false);
		
		private final boolean requiresMultiline, inline;
		
		Position(boolean requiresMultiline, boolean inline){
			this.requiresMultiline = requiresMultiline;
			this.inline = inline;
		}
		
		/**
		 * If the editable originates from a line that should be used in a multi-line editor, or is likely to be large enough to require a multi-line editor
		 * @return whether this object requires a multi-line editor to be shown
		 */
		public boolean requiresMultiline(){
			return this.requiresMultiline;
		}
		
		/**
		 * Whether the editable should be placed inline i.e. on the same line as the value is prefixed with
		 * @return whether this editable should be placed inline
		 */
		public boolean isInline(){
			return this.inline;
		}
	}
}
