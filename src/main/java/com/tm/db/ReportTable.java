/*
 * Collects columns for one named table and writes them as a brace-delimited text block. The block
 * starts with a header holding the name, dimension, column count and auxiliary row counts,
 * followed by one colN block per column in the order the columns were added.
 */
package com.tm.db;

import java.util.ArrayList;
import java.util.List;

public final class ReportTable {

	private final String name;

	private final int dimension;
	private final int auxStartRows;
	private final int auxEndRows;
	/**
	 * Always equals the size of each of the four lists, since addColumn increments it and appends
	 * to all of them together.
	 */
	private int columnCount;
	private final List<String> captions = new ArrayList<String>();
	private final List<String> units = new ArrayList<String>();
	private final List<String> types = new ArrayList<String>();
	private final List<String> data = new ArrayList<String>();

	public ReportTable(String name, int dimension, int auxStartRows, int auxEndRows) {
		this.name = name;
		this.dimension = dimension;

		this.auxStartRows = auxStartRows;
		this.auxEndRows = auxEndRows;
		this.columnCount = 0;
	}

	public final void addColumn(String eventColumnCaption, String eventColumnUnit, String eventColumnType, String eventColumnData) {
		columnCount++;
		captions.add(eventColumnCaption);
		units.add(eventColumnUnit);
		types.add(eventColumnType);
		data.add(eventColumnData);
	}

	/**
	 * Values are appended verbatim. For example, name "t", dimension 3, aux rows 0 and 1 and one
	 * column ("c","s","i","5") give
	 * gtable{v{1}name{t}dim{3,1}nRowsAuxStart{0}nRowsAuxEnd{1}col0{caption{c}unit{s}type{i}data{5}}}.
	 */
	public final void appendTo(StringBuilder buffer) {
		buffer.append("gtable{");
		buffer.append("v{1}");
		buffer.append("name{");
		buffer.append(name);
		buffer.append("}");
		buffer.append("dim{");
		buffer.append(dimension);
		buffer.append(",");
		buffer.append(columnCount);
		buffer.append("}");
		buffer.append("nRowsAuxStart{");
		buffer.append(auxStartRows);
		buffer.append("}");
		buffer.append("nRowsAuxEnd{");
		buffer.append(auxEndRows);
		buffer.append("}");
		for (int x = 0; x < columnCount; x++) {
			buffer.append("col");
			buffer.append(x);
			buffer.append("{");
			buffer.append("caption{");
			buffer.append(captions.get(x));
			buffer.append("}");
			buffer.append("unit{");
			buffer.append(units.get(x));
			buffer.append("}");
			buffer.append("type{");
			buffer.append(types.get(x));
			buffer.append("}");
			buffer.append("data{");
			buffer.append(data.get(x));
			buffer.append("}");
			buffer.append("}");
		}
		buffer.append("}");
	}

}
