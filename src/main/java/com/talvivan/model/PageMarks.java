/*
 * Records the positions marked on one zero-based page, parcels them, and turns a list of pages
 * into a JSON array of points.
 */
package com.talvivan.model;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PageMarks implements Parcelable{
	
	
	
	private int page;
	private List<Point> positions;
		
	public PageMarks(int page) {
		this.positions = new ArrayList<Point>(); 
		this.page = page;
	}
	
	
	/**
	 * Reads positions before the page number, the same order writeToParcel uses.
	 */
	public PageMarks(Parcel in){
		this.positions = new ArrayList<Point>();
		in.readTypedList(positions, Point.CREATOR );
		this.page = in.readInt();
	}


	/**
	 * Emits one object per point, not per page, with the page shown one-based and each value
	 * quoted as a string; page 0 with point (10,20) gives [{"nPage" :"1","xCoord" :"10","yCoord"
	 * :"20"}].
	 */
	public static String toJson(List<PageMarks> pages) {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("[");

		for (PageMarks item : pages) {
			for (Point point : item.getPositions()) {

				strBuilder.append("{");
				strBuilder.append("\"nPage\" :" + "\"" + (item.getPage()+1) + "\",");
				strBuilder.append("\"xCoord\" :" + "\"" + point.x + "\",");
				strBuilder.append("\"yCoord\" :" + "\"" + point.y + "\"");
				strBuilder.append("},");
			}

		}
		// Strip the trailing comma after the last entry
		int loc = strBuilder.lastIndexOf(",");
		// With no points no comma was written, so the result is just "[]".
		if(loc>=0){
			strBuilder.delete(loc,strBuilder.length());
		}
		strBuilder.append("]");
		
		
		return strBuilder.toString();

	}


	public  int getPage() {
		return page;
	}

   public  List<Point> getPositions() {
		return positions;
	}

	
    public static final Parcelable.Creator CREATOR = new Creator() {

		@Override
		public PageMarks[] newArray(int size) {
			return new PageMarks[size];
		}

		@Override
		public PageMarks createFromParcel(Parcel source) {
			return new PageMarks(source);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public String toString() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("\nPage: " +page);
		strBuilder.append(" - Pdf positions: ");
		for (Point point : positions) {
			strBuilder.append("( "+point.x+", "+point.y+") - ");
		}
		// Removes the last dash but keeps the final space; with no positions the dash in the
		// header and the text after it are removed instead.
		strBuilder.delete(strBuilder.lastIndexOf("-"), strBuilder.length()-1);
		strBuilder.append("\n");
		return  strBuilder.toString();
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(positions);
		dest.writeInt(page);
	}
}
