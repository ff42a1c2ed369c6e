/*
 * A Place parsed from XML and persisted in the fav_entertainer table, adding nothing of its own.
 */
package com.talralor.keywestapp.model.server;

import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Root;

@Root(strict = false)
@DatabaseTable(tableName = "fav_entertainer")
public class Entertainer extends Place {
}
