/*
 * Command held on undo and redo stacks, and told when it is dropped from either one.
 */
package com.belterix.cloudclassroom.sketchpadview;

public interface IUndoCommand {
	void undo();

	void redo();

	boolean canUndo();

	boolean canRedo();

	void onDeleteFromUndoStack();

	void onDeleteFromRedoStack();
}
