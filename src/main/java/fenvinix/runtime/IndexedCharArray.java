package fenvinix.runtime;

public class IndexedCharArray {
	
	/** Represent the character array */
	private char[] array;
	
	/** a private index to indicate where we are in parsing */
	private int index = 0;
	
	/**
	 * @param string
	 */
	public IndexedCharArray(String string) {
		array = string.toCharArray();
	}

	/**
	 * return the substring of length(size) from the index pointer, 
	 * and move "size" character ahead
	 * @param size
	 * @return String
	 */
	public String substring(int size) throws OutOfBoundsException {
		// Trailing spaces are dropped from the result, but the index still moves by the full size:
		// in "AB  CD", substring(4) returns "AB" and leaves the index at 4. The bounds check comes
		// before the trim.
		int endIndex = index + size - 1;
		if (index + size > array.length) {
			throw new OutOfBoundsException("Unable to extract " + size + " characters");
		}
		while (((endIndex + 1) - index) > 0 && array[endIndex] == ' ') {
			endIndex--;
		}
		String result = new String(array, index, (endIndex + 1) - index);
		index += size;
		return result;
	}

	/**
	 * return the substring between current index and first encountered ender
	 * character from the current index
	 * 
	 * @param ender ending character
	 * @return String, move the index past the ending character
	 */
	public String substring(char ender) throws OutOfBoundsException {
		// Returns the text before the first ender and moves the index past the ender, so the next
		// call starts after it. If no ender is found it throws and the index is unchanged.
		int size = 0;
		int cpt = index;
		while (cpt < array.length) {
			if (array[cpt] == ender) {
				String result = new String(array, index, size);
				index = cpt + 1;
				return result;
			}
			size++;
			cpt++;
		}
		throw new OutOfBoundsException("Unable to find char " + ender + "in the string");
	}
}
