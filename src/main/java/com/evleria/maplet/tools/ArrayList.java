/*
 * Array-backed object list: data holds the elements in slots 0 to length-1, and it grows by
 * copying into a larger array when full. Elements are matched by identity, and out-of-range
 * indexes give null or are ignored rather than throwing.
 */
package com.evleria.maplet.tools;

public class ArrayList {		
	private int length;		
	private Object[] data;
		
	public ArrayList(int size) {
		// Capacity is at least 3 so the 4/3 growth below always adds a slot: 3 grows to 4, whereas
		// 2 would stay 2.
		if	(size < 3) {
			size = 3;
		}
		data = new Object[size];
	}	
	public int size() {
		return length;
	}
	public void append(Object obj) {
		// Null is silently dropped; a full array grows by a third, e.g. 6 slots to 8.
		if	(obj != null)	{
			if (length == data.length) {
				Object[] newbuffer = new Object[(data.length * 4) / 3];			
				System.arraycopy(data, 0, newbuffer, 0, data.length);			
				data = newbuffer;
			}
			data[length] = obj;
			++length;
		}
	}
	

	/**
	 * Puts obj at index 0 and shifts the rest up one; unlike append it accepts null. When full,
	 * the copy into the bigger array already lands one slot higher.
	 */
	public boolean insert(Object obj) {  
		if	(data.length == length) {
			Object[] newbuffer = new Object[(data.length * 4) / 3];
			if(newbuffer == null){
				return false;
			}			
			System.arraycopy(data, 0, newbuffer, 1, data.length);
			data = newbuffer;
		} else {
			if (length != 0) {
				System.arraycopy(data, 0, data, 1, length);
			}
		}
		data[0] = obj;
		++length;
		return true;
	}

	public void addAll(ArrayList arrlist) {
		if	(arrlist != null) {
			// Grows to 1.5 times the combined count, e.g. 4 plus 4 elements gives 12 slots.
			if	(length + arrlist.length > data.length)	{
				Object[] newdata = new Object[((length + arrlist.length) * 3) / 2];
				System.arraycopy(data, 0, newdata, 0, length);
				data = newdata;
			}		
			System.arraycopy(arrlist.data, 0, data, length, arrlist.length);
			length += arrlist.length;
		}
	}
	

	public void addAll(Object[] list) {
		if	(list != null) {
			if (length + list.length > data.length) {
				Object[] newdata = new Object[((length + list.length) * 3) / 2];	
				System.arraycopy(data, 0, newdata, 0, length);
				data = newdata;
			}		
			// Array elements are added as they are, nulls included.
			System.arraycopy(list, 0, data, length, list.length);
			length += list.length;
		}
	}
		
	
	public Object remove(int index) {
		Object res;
		if(index < 0 || index >= length) {
			res = null;
		} else {
			res = data[index];
			if(index != length - 1) {
				System.arraycopy(data, index + 1, data, index, length - index - 1);
			}
			// Clears the vacated last slot so the removed reference is not kept.
			data[length - 1] = null;
			--length;
		}
		return res;
	}

	
	
	/**
	 * Removes every element identical (==) to obj, not just the first; returns it, or null if none
	 * matched.
	 */
	public Object remove(Object obj) {
		Object res = null;
		for	(int i = 0 ; i < length ; i++) {
			if	(data[i] == obj) {
				res = data[i];
				if	(i != length - 1) {
					System.arraycopy(data, i + 1, data, i, length - i - 1);
				}
				data[length - 1] = null;
				--length; 
				// Rechecks index i, which now holds the element shifted down.
				i--;
			}
		}	
		return res;
	}
	
	
	public Object get(int index) {
		return	(index < 0 || index >= length) ? null : data[index];
	}	

	public void clear() {
		for	(int i = 0 ; i < length ; i++) {
			data[i] = null;
		}
		length = 0;
	}
	
	public void reverse() {
		int count = length / 2;
		for	(int i = 0 ; i < count ; i++) {
			Object temp = data[i];
			data[i] = data[length - i - 1];
			data[length - i - 1] = temp;
		}
	}
	
	/**
	 * Selection sort on the sign of comp: a negative compare(a, b) puts a first. It is not stable,
	 * since swaps can move equal elements past each other.
	 */
	public void sort(Comparor comp) {
		for	(int i = 0 ; i < length ; i++) {
			int minindex = i;
			Object minobj = data[i];
			for	(int j = i + 1 ; j < length ; j++) {
				Object temp = data[j];
				if	(comp.compare(temp, minobj) < 0) {
					minobj = temp;
					minindex = j;
				}
			}	
			if	(minindex != i) {
				Object temp = data[i];
				data[i] = data[minindex];
				data[minindex] = temp;
			}
		}
	}
	
	public void set(int index , Object obj) {
		if	(index < 0) {
			return ;
		}
		// Grows to about 4/3 of index, e.g. index 9 gives 12 slots; slots between the old length
		// and index stay null.
		if	(index >= data.length) {
			Object[] newdata = new Object[(index * 4) / 3];
			System.arraycopy(data, 0, newdata, 0, length);
			data = newdata;
		}
		data[index] = obj;
		if	(index >= length) {
			length = index + 1;
		}
	}
	/**
	 * Shallow copy with the same capacity; both lists share the element objects.
	 */
	public ArrayList copy() {	
		ArrayList res = new ArrayList(data.length);
		System.arraycopy(data, 0, res.data, 0, length);
		res.length = length;
		return res;
	}
}
