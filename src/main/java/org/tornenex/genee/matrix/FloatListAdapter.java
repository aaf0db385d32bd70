/*
 * Passes each FloatList call unchanged to the list given at construction, so reads and writes
 * reach that list.
 */
package org.tornenex.genee.matrix;

public class FloatListAdapter implements FloatList {

    private FloatList list;

    public FloatListAdapter(FloatList list) {
        this.list = list;
    }

    public float getValue(final int index) {
        return list.getValue(index);
    }

    public void setValue(final int index, final float value) {
        list.setValue(index, value);
    }

    public int size() {
        return list.size();
    }
}
