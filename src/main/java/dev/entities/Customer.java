/*
 * Holds the contact details of one customer as eleven independent, nullable strings with plain
 * getters and setters, and no checks or derived values. It is Serializable, so instances can be
 * written and read with Java serialization. The fields are protected, so subclasses reach them
 * directly.
 */
package dev.entities;

import java.io.Serializable;

/**
 * The person a licence is requested or activated for.
 */
public class Customer implements Serializable {
	/**
	 * The fixed id keeps serialized instances readable after compatible changes, but renaming
	 * fields or changing their types still breaks reading old data.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every field starts null, and the setters store values as given, without trimming or
	 * validation.
	 */
	protected String fFirstName;
	protected String fLastName;
	protected String fTitle;
	protected String fCompany;
	protected String fPhone;
	protected String fEmail;
	protected String fAddress;
	protected String fCity;
	protected String fZip;
	protected String fState;
	protected String fCountry;

	public String getFirstName() {
		return fFirstName;
	}

	public void setFirstName(String value) {
		fFirstName = value;
	}

	public String getLastName() {
		return fLastName;
	}

	public void setLastName(String value) {
		fLastName = value;
	}

	public String getTitle() {
		return fTitle;
	}

	public void setTitle(String value) {
		fTitle = value;
	}

	public String getCompany() {
		return fCompany;
	}

	public void setCompany(String value) {
		fCompany = value;
	}

	public String getPhone() {
		return fPhone;
	}

	public void setPhone(String value) {
		fPhone = value;
	}

	public String getEmail() {
		return fEmail;
	}

	public void setEmail(String value) {
		fEmail = value;
	}

	public String getAddress() {
		return fAddress;
	}

	public void setAddress(String value) {
		fAddress = value;
	}

	public String getCity() {
		return fCity;
	}

	public void setCity(String value) {
		fCity = value;
	}

	public String getZip() {
		return fZip;
	}

	public void setZip(String value) {
		fZip = value;
	}

	public String getState() {
		return fState;
	}

	public void setState(String value) {
		fState = value;
	}

	public String getCountry() {
		return fCountry;
	}

	public void setCountry(String value) {
		fCountry = value;
	}
}
