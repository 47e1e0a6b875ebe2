/*
 * Plain data holder with one public province field.
 */
package nl.dordator.ro.models;

public class Address {
	
	public String province;

}
