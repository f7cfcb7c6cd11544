/*
 * Declares boolean step methods (setDetail, hasNext, next) and string getters for an id and a
 * description.
 */
package com.valbedor.adapter;

public interface MappingAdapter {
	public boolean setDetail();

	public boolean hasNext();

	public boolean next();

	public String getId();

	public String getDescription();
}
