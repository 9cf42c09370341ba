/*
 * Wraps a Reader so that callers can look any distance ahead and later consume those same
 * characters in order. Peeking pulls characters from the wrapped reader into a deque, and reading
 * drains that deque before it touches the wrapped reader again. The counters track both how far
 * the source has advanced and how much is still buffered, so index() and line() report the
 * consumer's position. The scanning helpers combine peek and read to collect runs of characters up
 * to a delimiter, or runs of characters from a skippable set.
 */
package lgbt.greenhouse.polyamory.core.impl;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import lgbt.greenhouse.polyamory.core.api.PolyamoryReader;

import org.jetbrains.annotations.NotNull;

public class LookaheadReader extends Reader {
	private final Reader reader;
	/**
	 * Characters already taken from the wrapped reader but not yet consumed, oldest first.
	 */
	private final Deque<Character> lookahead = new ArrayDeque<>();
	private int readerIndex = 0;
	/**
	 * Number of characters held in lookahead; subtracting it from readerIndex gives the consumer's
	 * position.
	 */
	private int lookaheadOffset = 0;
	private int readerLine = 1;
	/**
	 * Newlines held in lookahead, subtracted from readerLine in the same way.
	 */
	private int lookaheadLineOffset = 0;

	public LookaheadReader(Reader reader) {
		this.reader = reader;
	}

	public int index() {
		return this.readerIndex - this.lookaheadOffset;
	}

	public int line() {
		return this.readerLine - this.lookaheadLineOffset;
	}

	/**
	 * Here offset is a count of characters to discard before the one returned. For example, with
	 * "ab" buffered, read(1) drops 'a' and returns 'b'.
	 */
	public int read(int offset) throws IOException {
		char[] cb = new char[1];
		if (this.read(cb, offset, 1) == -1) return -1;
		return cb[0];
	}

	@Override
	public int read(char @NotNull [] buf, int offset, int length) throws IOException {
		if (length < 1) throw new IllegalArgumentException("Can't read with a length that is less than 1");

		// If we use our lookahead buffer or skip characters, this is quite a lot slower
		if (!this.lookahead.isEmpty() || offset > 0) {
			var bufOff = 0;
			for (; bufOff < offset + length; bufOff++) {
				// The first offset iterations only consume characters, and the iterations after
				// them fill buf starting at index 0.
				var canUpdateBuf = bufOff - offset < buf.length && bufOff >= offset;

				if (this.lookahead.isEmpty()) {
					var read = this.reader.read();
					if (read == -1) return -1;

					this.readerIndex++;
					if (canUpdateBuf) {
						buf[bufOff - offset] = (char) read;
					}

					if (read == '\n') {
						this.readerLine++;
					}
				} else {
					var c = this.lookahead.removeFirst();

					if (canUpdateBuf) {
						buf[bufOff - offset] = c;
					}

					if (c == '\n') {
						// Buffered characters were already counted in readerIndex and readerLine
						// when they were peeked, so consuming one only shrinks the offsets.
						this.lookaheadLineOffset--;
					}

					this.lookaheadOffset--;
				}
			}
			return bufOff;
		} else { // else if we don't use our lookahead, we can use the underlying Reader which is way faster
			var read = this.reader.read(buf, offset, length);

			if (read == -1) return -1;

			this.readerIndex += offset + read;
			for (int i = 0; i < read; i++) {
				if (buf[i] == '\n') {
					this.readerLine++;
				}
			}
			return read;
		}
	}

	public int peek() throws IOException {
		return this.peek(0);
	}

	/**
	 * Returns the character offset positions past the current one without consuming it, or -1 if
	 * the input ends first.
	 */
	public int peek(int offset) throws IOException {
		char[] cb = new char[1];
		if (this.peek(cb, offset) == -1) return -1;
		return cb[0];
	}

	public int peek(char @NotNull [] buf, int offset) throws IOException {
		// Every character seen here, whether buffered or newly read, is collected and appended
		// back to lookahead, so peeking never consumes anything.
		var chars = new ArrayList<Character>();
		var bufIndex = 0;
		var index = 0;

		// Fill with chars from the lookahead first
		if (!this.lookahead.isEmpty()) {
			var lookaheadSize = this.lookahead.size();
			for (int i = 0; i < lookaheadSize; i++) {
				char existingChar = this.lookahead.removeFirst();

				if (bufIndex < buf.length && index >= offset) {
					buf[bufIndex] = existingChar;
					bufIndex++;
				}

				chars.add(existingChar);
				index++;
			}
		}

		var hitEndOfInput = false;
		while (index < (offset + buf.length)) {
			var read = this.reader.read();

			if (read == '\n') {
				// Both counters rise together, so line() stays the same until the newline is
				// actually read.
				this.readerLine++;
				this.lookaheadLineOffset++;
			}

			if (read == -1) {
				hitEndOfInput = true;
				break;
			}

			this.readerIndex++;

			var c = (char) read;
			chars.add(c);

			if (bufIndex < buf.length && index >= offset) {
				buf[bufIndex] = c;
				bufIndex++;
			}

			index++;
			this.lookaheadOffset++;
		}

		this.lookahead.addAll(chars);

		if (hitEndOfInput) return -1;

		return buf.length;
	}

	public int[] readUntil(char[] until, int offset) throws IOException {
		var list = new ArrayList<Integer>();
		var initial = true;
		var peeked = this.peek(offset);

		// Stops before the first delimiter and leaves it unread. The first read skips offset
		// characters, so it returns the character that was peeked.
		while (!PolyamoryReader.containsChar(peeked, until)) {
			peeked = this.read(initial ? offset : 0);
			if (peeked == -1) break;

			list.add(peeked);
			peeked = this.peek();
			initial = false;
		}

		return listToArray(list);
	}

	public int[] readAndSkip(char[] skippable, int offset) throws IOException {
		var list = new ArrayList<Integer>();
		var initial = true;
		var peeked = this.peek(offset);

		// Works like readUntil with the test inverted: it consumes characters while they belong to
		// skippable.
		while (PolyamoryReader.containsChar(peeked, skippable)) {
			peeked = this.read(initial ? offset : 0);
			if (peeked == -1) break;

			list.add(peeked);
			peeked = this.peek();
			initial = false;
		}

		return listToArray(list);
	}

	public int[] peekUntil(char[] until, int offset) throws IOException {
		var list = new ArrayList<Integer>();
		var peeked = this.peek(offset);
		var off = offset;

		// Each step peeks one position further without consuming anything, so later read calls
		// still start at the current position.
		while (!PolyamoryReader.containsChar(peeked, until) && peeked != -1) {
			list.add(peeked);
			peeked = this.peek(++off);
		}

		return listToArray(list);
	}

	public int[] peekAndSkip(char[] skippable, int offset) throws IOException {
		var list = new ArrayList<Integer>();
		var peeked = this.peek(offset);
		var off = offset;

		while (PolyamoryReader.containsChar(peeked, skippable) && peeked != -1) {
			list.add(peeked);
			peeked = this.peek(++off);
		}

		return listToArray(list);
	}

	private static int[] listToArray(List<Integer> intList) {
		return intList.stream().mapToInt(i -> i).toArray();
	}

	@Override
	public void close() throws IOException {
		this.reader.close();
	}
}
