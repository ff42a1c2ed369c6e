/*
 * Reuses Place's mapping, storing rows in the fav_venues table.
 */
package com.talralor.keywestapp.model.server;

import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Root;

@DatabaseTable(tableName="fav_venues")
@Root(strict=false)
public class Venue extends Place {

}
