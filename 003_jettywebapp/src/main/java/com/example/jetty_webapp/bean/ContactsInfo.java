/*
 * Holds a contact's name, number and photo. Equality and hashing both rest on the number alone, so
 * two records with the same number but different names or photos count as one contact in sets and
 * map keys.
 */
package com.example.jetty_webapp.bean;

import android.graphics.drawable.Drawable;

/**
 * 联系人
 */
public class ContactsInfo
{

	private String ContactsName = "";
	private String ContactsNumber = "";
	private Drawable ContactsPhonto;

	public ContactsInfo(String contactsName, String contactsNumber, Drawable contactsPhonto)
	{
		ContactsName = contactsName;
		ContactsNumber = contactsNumber;
		ContactsPhonto = contactsPhonto;
	}

	public String getContactsName()
	{
		return ContactsName;
	}

	public void setContactsName(String contactsName)
	{
		ContactsName = contactsName;
	}

	public String getContactsNumber()
	{
		return ContactsNumber;
	}

	public void setContactsNumber(String contactsNumber)
	{
		ContactsNumber = contactsNumber;
	}
	
	public Drawable getContactsPhonto()
	{
		return ContactsPhonto;
	}

	public void setContactsPhonto(Drawable photo)
	{
		ContactsPhonto = photo;
	}

	@Override
	public boolean equals(Object o)
	{
		// 号码相同即视为同一联系人
		if (!(o instanceof ContactsInfo))
		{
			return false;
		}
		// This object's number must not be null here, since equals is called on it. An argument
		// whose number is null gives false.
		boolean flag = this.getContactsNumber().equals(((ContactsInfo) o).getContactsNumber());
		return flag;

	}

	@Override
	public int hashCode()
	{
		// A null number hashes to 0, in line with equals comparing numbers only.
		return ContactsNumber == null ? 0 : ContactsNumber.hashCode();
	}

	@Override
	public String toString()
	{
		return "ContactsName:" + ContactsName + "ContactsNumber:" + ContactsNumber + "ContactsPhonto:"
				+ ContactsPhonto;
	}

}
