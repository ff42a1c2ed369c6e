/*
 * A place category parsed from XML (id attribute, plus name and type elements, both required) and
 * stored in the PlaceCategory table, keyed by the server id, with name and type declared as
 * non-null columns.
 */
package com.talralor.keywestapp.model.server;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@DatabaseTable(tableName = "PlaceCategory")
@Root(strict=false)
public class PlaceCategory{

	public PlaceCategory(){}

	@DatabaseField(id = true, columnName = "_id")
	@Attribute(name="id")
	int mId;
	@DatabaseField(canBeNull=false, columnName = "name")
	@Element(name="name")
	private String mName;
	@DatabaseField(canBeNull=false, columnName = "type")
	@Element(name="type")
	private String mType;

	public int getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public String getType() {
		return mType;
	}

}
