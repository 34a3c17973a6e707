package de.jalrotor.javahelp.viewer.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The purpose of this helper class is to carry help pages/ help documents that contain a string that is searched.
 */
public class HelpMappingFilterObject {
	
	/**
	 * help pages/ help documents that contain a string that is searched.
	 */
	private HelpMappingObject mappingObj;
	
	/** 
	 * Number of words contained within the help page/ help document.
	 */
	private Integer count;
	
	/**
	 * Areas that contain a word that has been searched.
	 */
	private List<AreaSelection> areaList;
	
	/**
	 * The search scope.
	 */
	private String searchText;

	/**
	 * Constructor
	 */
	public HelpMappingFilterObject() {
		// count starts at 0 so getCount().intValue() has a value to unbox; the two-argument
		// constructor stores count as given, null included.
		count = 0;
		areaList = new ArrayList<AreaSelection>();
	}
	
	/**
	 * Constructor
	 * @param mappingObj - help pages/ help documents that contain a string that is searched.
	 */
	public HelpMappingFilterObject(HelpMappingObject mappingObj) {
		this.mappingObj = mappingObj;
		count = 0;
		areaList = new ArrayList<AreaSelection>();
	}
	
	/**
	 * Constructor
	 * @param mappingObj - help pages/ help documents that contain a string that is searched.
	 * @param count - Number of words contained within the help page/ help document.
	 */
	public HelpMappingFilterObject(HelpMappingObject mappingObj, Integer count) {
		this.mappingObj = mappingObj;
		this.count = count;
		areaList = new ArrayList<AreaSelection>();
	}
	
	/**
	 * Add an area with the start-position and the length to areaList
	 * @param area
	 */
	public void addArea(AreaSelection area) {
		// The area is appended as given; nulls and duplicates are kept in call order.
		areaList.add(area);
	}
	
	/**
	 * @return areaList
	 */
	public List<AreaSelection> getAreaList() {
		// Returns the live list, which startSearch fills directly.
		return areaList;
	}

	/**
	 * @return count
	 */
	public Integer getCount() {
		return count;
	}

	/**
	 * @param count
	 */
	public void setCount(Integer count) {
		this.count = count;
	}

	/**
	 * @return mappingObj
	 */
	public HelpMappingObject getMappingObj() {
		return mappingObj;
	}

	/**
	 * @param mappingObj
	 */
	public void setMappingObj(HelpMappingObject mappingObj) {
		this.mappingObj = mappingObj;
	}

	/**
	 * @return the search scope.
	 */
	public String getSearchText() {
		return searchText;
	}

	/**
	 * @param searchText 
	 */
	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}
	
}
