package org.tornenex.genee.matrix;

import gnu.trove.list.array.TIntArrayList;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Class assignments held as class indices. An item with no class has assignment -1.
 */
public class DefaultClassVector implements ClassVector {

    private int[] assignments;
    private String[] classNames;
    private String description;

    /**
     * The classes are the distinct non-null values in order of first appearance, named by their
     * string form. For example, {"b", "a", "b"} gives classes "b" and "a" and assignments 0, 1, 0.
     */
    public DefaultClassVector(Object[] x) {
        Map<Object, Integer> valueToClass = new LinkedHashMap<Object, Integer>();
        assignments = new int[x.length];
        for (int i = 0; i < x.length; i++) {
            if (x[i] == null) {
                assignments[i] = -1;
            } else {
                Integer classIndex = valueToClass.get(x[i]);
                if (classIndex == null) {
                    classIndex = valueToClass.size();
                    valueToClass.put(x[i], classIndex);
                }
                assignments[i] = classIndex;
            }
        }
        classNames = new String[valueToClass.size()];
        for (Object value : valueToClass.keySet()) {
            classNames[valueToClass.get(value)] = String.valueOf(value);
        }
    }

    /**
     * Class i is classNames[i]. An assignment that is null or not among the names gets no class.
     */
    public DefaultClassVector(String[] assignments, String[] classNames) {
        this.classNames = classNames;
        this.assignments = new int[assignments.length];
        for (int i = 0; i < assignments.length; i++) {
            this.assignments[i] = -1;
            for (int k = 0; k < classNames.length; k++) {
                if (classNames[k].equals(assignments[i])) {
                    this.assignments[i] = k;
                    break;
                }
            }
        }
    }

    public int getAssignment(int index) {
        return assignments[index];
    }

    public int getClassCount() {
        return classNames.length;
    }

    public String getClassName(int classIndex) {
        return classNames[classIndex];
    }

    public String getDescription() {
        return description;
    }

    /**
     * @return the positions assigned to the class, in ascending order
     */
    public int[] getIndices(int classIndex) {
        TIntArrayList indices = new TIntArrayList();
        for (int i = 0; i < assignments.length; i++) {
            if (assignments[i] == classIndex) {
                indices.add(i);
            }
        }
        return indices.toArray();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int size() {
        return assignments.length;
    }
}
