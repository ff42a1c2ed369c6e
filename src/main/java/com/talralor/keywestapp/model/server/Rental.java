/*
 * Reuses every Place field and mapping, but is stored in the separate fav_rentals table.
 */
package com.talralor.keywestapp.model.server;

import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Root;

@DatabaseTable(tableName = "fav_rentals")
@Root(strict=false)
public class Rental extends Place{
		
	public Rental(){}

}
