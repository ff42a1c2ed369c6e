/*
 * A rental category parsed from XML (id attribute and required name element) and stored in the
 * RentalsCategory table, keyed by the server id, with name a non-null column. Unlike
 * PlaceCategory, it has no type.
 */
package com.talralor.keywestapp.model.server;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@DatabaseTable(tableName = "RentalsCategory")
@Root(strict=false)
public class RentalCategory {

	public RentalCategory(){}

	@DatabaseField(id = true, columnName = "_id")
	@Attribute(name="id")
	int mId;
	@DatabaseField(canBeNull=false, columnName = "name")
	@Element(name="name")
	private String mName;

	public int getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}
}
