package org.tornenex.genee.matrix;

/**
 * A metadata model for a fixed number of items. Each field is an array of that many values,
 * null until set.
 */
public class DefaultMetadataModel extends AbstractMetadataModel {

    private int itemCount;

    public DefaultMetadataModel(int itemCount) {
        this.itemCount = itemCount;
    }

    protected Vector createVector(String name, Class<?> c) {
        return new ArrayVector(name, c, itemCount);
    }

    public int getItemCount() {
        return itemCount;
    }

    private static class ArrayVector extends AbstractVector {
        private Object[] values;

        ArrayVector(String name, Class<?> c, int size) {
            super(name, c);
            values = new Object[size];
        }

        public Object getValue(int index) {
            return values[index];
        }

        public void setValue(int index, Object value) {
            values[index] = value;
        }

        public int size() {
            return values.length;
        }
    }
}
