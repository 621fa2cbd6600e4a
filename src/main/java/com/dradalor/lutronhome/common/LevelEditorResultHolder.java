/*
 * Mutable holder that carries a level editor's outcome back to the caller: a new preset assignment
 * and an integer error type, which starts at 0 until it is set.
 */
package com.dradalor.lutronhome.common;

import com.dradalor.lutronhome.model.PresetAssignment;

public class LevelEditorResultHolder {
	private PresetAssignment mPresetAssignment;
	private int error_type = 0;
	
	public void setError_type(int type)
	{
		error_type = type;
	}
	
	public int getError_type()
	{
		return error_type;
	}
	
	public void setNewPresetAssignment(PresetAssignment assignment)
	{
		mPresetAssignment  = assignment;
	}
	
	public PresetAssignment getNewPresetAssignment()
	{
		return mPresetAssignment;
	}
}
