// Stand-in for the commercial chemaxon API (written from what this program calls); plain stand-in, CDK has no counterpart.
package chemaxon.descriptors;

/**
 * Settings of ShapeDescriptor.
 */
public class ShapeParameters {
}
