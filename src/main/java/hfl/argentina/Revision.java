/*
 * Holds one interface constant giving the revision number, implicitly public, static and final.
 */
package hfl.argentina;

public interface Revision {
	/**
	 * Revision 95
	 */
	static final int HFL_REVISION = 95;
}
