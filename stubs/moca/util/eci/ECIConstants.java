/*
 * Stand-in for the constants of the outside event service library (ECI), which no registry
 * serves: the protocols by which a subscriber takes its events.
 */
package moca.util.eci;

public class ECIConstants {

	public static final Integer TCP = new Integer(1);

	public static final Integer UDP = new Integer(2);
}
