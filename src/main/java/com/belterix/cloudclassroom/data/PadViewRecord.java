/*
 * Holds a sketch pad's state: its undo stack of drawing tools, its widgets, and a background
 * bitmap and colour, with plain getters and setters. The lists are CopyOnWriteArrayList, so
 * iterating them is unaffected by changes made during the iteration. Setters keep the given
 * references, so this holder and whoever passed the lists share the same objects.
 */
package com.belterix.cloudclassroom.data;

import android.graphics.Bitmap;

import com.belterix.cloudclassroom.sketchpadview.ISketchPadTool;
import com.belterix.cloudclassroom.sketchpadview.SketchPadWidget;

import java.util.concurrent.CopyOnWriteArrayList;

public class PadViewRecord {

	private CopyOnWriteArrayList<ISketchPadTool> m_undoStack;
	private CopyOnWriteArrayList<SketchPadWidget> widgets;
	
	private Bitmap bkBitmap;
	private int bkColor;
	
	public CopyOnWriteArrayList<ISketchPadTool> getM_undoStack() {
		return m_undoStack;
	}
	public void setM_undoStack(CopyOnWriteArrayList<ISketchPadTool> m_undoStack) {
		this.m_undoStack = m_undoStack;
	}
	public CopyOnWriteArrayList<SketchPadWidget> getWidgets() {
		return widgets;
	}
	public void setWidgets(CopyOnWriteArrayList<SketchPadWidget> widgets) {
		this.widgets = widgets;
	}
	public Bitmap getBkBitmap() {
		return bkBitmap;
	}
	public void setBkBitmap(Bitmap bkBitmap) {
		this.bkBitmap = bkBitmap;
	}
	public int getBkColor() {
		return bkColor;
	}
	public void setBkColor(int bkColor) {
		this.bkColor = bkColor;
	}
	
}
