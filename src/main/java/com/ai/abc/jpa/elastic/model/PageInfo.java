/*
 * Paging and sorting request for the repository: startNumber and pageSize become the search offset
 * and size, and a non-empty sortName with its direction becomes a field sort.
 */
package com.ai.abc.jpa.elastic.model;

public class PageInfo {
	private int startNumber;
	private int pageSize;
	private String sortName;
	private String direction;
	
	public int getStartNumber() {
		return startNumber;
	}
	public int getPageSize() {
		return pageSize;
	}
	public String getSortName() {
		return sortName;
	}
	public String getDirection() {
		return direction;
	}
	
	public void setStartNumber(int startNumber) {
		this.startNumber = startNumber;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	public void setSortName(String sortName) {
		this.sortName = sortName;
	}
	public void setDirection(String direction) {
		this.direction = direction;
	}
}
