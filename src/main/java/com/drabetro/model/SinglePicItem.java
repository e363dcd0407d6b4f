/*
 * Holds a single picture with a numeric id and a URL, and exposes the URL as its userface. Two
 * pictures compare equal by id.
 */
package com.drabetro.model;

public class SinglePicItem extends DrabetroItem {

	private int Id;
	private String url;

	public int getId() {
		return Id;
	}
	
	public void setId(int id) {
		Id = id;
	}

	@Override
	public boolean checkValid() {
		return false;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String getUserface() {
		return getUrl();
	}
	
    @Override  
    public boolean equals(Object obj) {  
        if (obj instanceof SinglePicItem) {
        	SinglePicItem s = (SinglePicItem) obj;  
            return String.valueOf(s.getId()).equals(String.valueOf(getId()));  
        }  
        return super.equals(obj);  
    }

}
