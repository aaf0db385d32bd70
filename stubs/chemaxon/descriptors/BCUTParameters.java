// Stand-in for the commercial chemaxon API (written from what this program calls), handing on to CDK.
package chemaxon.descriptors;

/**
 * Settings of BCUT; the defaults (lowest and highest eigenvalue of each matrix) are the only ones.
 */
public class BCUTParameters {
}
