package fr.lanrenix.asnsdk.jrnt;

/**
 * Small untyped list of objects (null allowed) used by the DOM of XER, EXER and the tracer.
 */
public class CLDCArrayList {

	/** the elements, from 0 to size-1 */
	protected Object[] elements = new Object[8];
	/** number of elements */
	protected int size;

	/** appends an element */
	public void add(Object element) {
		insert(element, size);
	}

	/** inserts an element at the index given, shifting the following ones */
	public void insert(Object element, int index) {
		// index may equal size, which appends.
		if (index < 0 || index > size) {
			throw new IndexOutOfBoundsException(String.valueOf(index));
		}
		// The capacity doubles: 8, 16, 32 and so on.
		if (size == elements.length) {
			Object[] newElements = new Object[size * 2];
			System.arraycopy(elements, 0, newElements, 0, size);
			elements = newElements;
		}
		// Growth comes first, so shifting the tail right by one stays inside the array.
		System.arraycopy(elements, index, elements, index + 1, size - index);
		elements[index] = element;
		size++;
	}

	/** @return the element at the index given */
	public Object get(int index) {
		checkIndex(index);
		return elements[index];
	}

	/** replaces the element at the index given */
	public void set(int index, Object element) {
		checkIndex(index);
		elements[index] = element;
	}

	/** @return the number of elements */
	public int size() {
		return size;
	}

	private void checkIndex(int index) {
		// Bounded by size, not by capacity, so slots past the last element are never read.
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException(String.valueOf(index));
		}
	}
}
