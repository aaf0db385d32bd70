/*
 * Declares one operation that turns a Project into an array of floats.
 */
package org.tornenex.genee.heatmap;

public interface Grouper
{
    float[] group(Project project);
}
