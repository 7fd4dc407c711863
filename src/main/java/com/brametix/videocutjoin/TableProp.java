/*
 * Column definitions for two table views. Each nested class holds parallel arrays of property
 * names, header labels, pixel widths and alignments, indexed by column. A static initializer
 * builds a map from property name to label.
 */
package com.brametix.videocutjoin;

import java.util.HashMap;

import org.eclipse.nebula.widgets.nattable.style.HorizontalAlignmentEnum;

public class TableProp {
	public static class SimpleMovieFile {
		/**
		 * Entry i of PROP_NAMES, PROP_LABELS, PROP_WIDTHS and ALIGNS describes the same column, so
		 * all four must stay equal in length and order.
		 */
		public static String PROP_NAMES[] = {"fileName","fileExt", "fileSizeStr","codec"};
		public static String PROP_LABELS[] = {"파일명","Ext", "크기","코덱"};
		public static int PROP_WIDTHS[] = {250, 40, 60, 150};
		public final static HorizontalAlignmentEnum ALIGNS[] = {HorizontalAlignmentEnum.LEFT,HorizontalAlignmentEnum.CENTER, 
				HorizontalAlignmentEnum.RIGHT, HorizontalAlignmentEnum.CENTER};
		
		public static HashMap<String,String> PROP_MAP = new HashMap<String,String>();
		static {
			for(int i=0; i < PROP_NAMES.length; i++) {
				PROP_MAP.put(PROP_NAMES[i], PROP_LABELS[i]);
			}
		}
	}	
	
	public static class MovieFileForMerge {
		public static String PROP_NAMES[] = {"fileName","fileExt",  "partNo", "fileDate","fileSizeStr","codec", "dirPath", "newFileName"};
		public static String PROP_LABELS[] = {"파일명", "Ext","Part No", "수정일", "크기","코덱",  "폴더", "N"};
		/**
		 * The eighth column, newFileName, gets width 0.
		 */
		public static int PROP_WIDTHS[] = {350, 40, 100, 100,  60, 120,150, 0};
		public final static HorizontalAlignmentEnum ALIGNS[] = {HorizontalAlignmentEnum.LEFT, HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.LEFT, HorizontalAlignmentEnum.CENTER,                             
				HorizontalAlignmentEnum.RIGHT, HorizontalAlignmentEnum.CENTER,  HorizontalAlignmentEnum.LEFT, HorizontalAlignmentEnum.LEFT};

		public static HashMap<String,String> PROP_MAP = new HashMap<String,String>();
		static {
			for(int i=0; i < PROP_NAMES.length; i++) {
				PROP_MAP.put(PROP_NAMES[i], PROP_LABELS[i]);
			}
		}
	}
	
}
