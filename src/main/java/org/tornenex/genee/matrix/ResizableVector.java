/*
 * Holds a metadata column as a growable list of objects. next() appends a null slot, and setValue
 * can only overwrite slots that next() has already made.
 */
package org.tornenex.genee.matrix;

import java.util.ArrayList;

public class ResizableVector extends AbstractVector{

    private ArrayList<Object> values = new ArrayList<Object>();

    public ResizableVector(String columnName, Class<?> c) {
        super(columnName, c);

    }

    public Object getValue(int index) {
        return values.get(index);
    }

    public void next(){
        values.add(null);
    }

    public void setValue(int index, Object value) {
        // ArrayList.set throws IndexOutOfBoundsException when index is not below size(), so next()
        // must run first.
        values.set(index, value);
    }

    public int size() {
        return values.size();
    }

}
