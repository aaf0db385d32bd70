// Stand-in for the commercial chemaxon API (written from what this program calls), handing on to CDK.
package chemaxon.descriptors;

/**
 * Settings of ECFP; the defaults (diameter 4, 1024 bits) are the only ones.
 */
public class ECFPParameters {
}
