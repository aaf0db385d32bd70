package org.tornenex.genee.matrix;

/**
 * An interface that provides an assignment vector view of rows (columns)
 * of a dataset.
 *
 */
public interface ClassVector {
    /**
     * Returns the assignment for a specified index
     * @param index the index of the row (column)
     * @return the class assignment of the item
     */
    int getAssignment(final int index);

    /**
     * Provides the number of classes defined in this vector
     * @return the number of classes
     */
    int getClassCount();

    /**
     *  Provides the name associated with a specific class
     * @param classIndex the class index
     * @return the name of the class
     */
    String getClassName(final int classIndex);

    /**
     * Get the classvector description.
     *
     * @return The vector description.
     */
    String getDescription();

    /**
     * Provides the number of rows (columns) in this vector
     * @return the number of rows (columns)
     */
    int size();

}
