// Stand-in for the commercial chemaxon API (written from what this program calls), handing on to CDK.
package chemaxon.descriptors;

/**
 * Settings of ChemicalFingerprint; the defaults (1024 bits, paths up to 7 bonds) are the only ones.
 */
public class CFParameters {
}
