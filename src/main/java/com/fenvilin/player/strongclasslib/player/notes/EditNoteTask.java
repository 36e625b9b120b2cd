/*
 * Edits an existing note: once NoteSaver has finished its uploads, execute sends an
 * EditNoteRequest with the note id and the uploaded image and audio URLs, then reports completion
 * or an error code through the shared callback.
 */
package com.fenvilin.player.strongclasslib.player.notes;

import android.content.Context;

import com.fenvilin.player.strongclasslib.request.BaseRequest;
import com.fenvilin.player.strongclasslib.request.RequestListener;
import com.fenvilin.player.strongclasslib.note.edit.EditNoteRequest;

public class EditNoteTask extends NoteSaver {
	
	private long noteId;

	public EditNoteTask(Context context) {
		super(context);
	}

	public EditNoteTask setNoteId(long noteId){
		this.noteId = noteId;
		return this;
	}
	
	@Override
	protected void reset() {
		super.reset();
		noteId = 0;
	}

	@Override
	protected void execute() {
		super.execute();
		EditNoteRequest request = new EditNoteRequest();
		request.setNoteInfo(imageUrl, audioUrl, title, noteId, preview)
		.setListener(new RequestListener() {
			
			@Override
			public void onResult(boolean valid, BaseRequest request) {
				if(valid){
					if(request instanceof EditNoteRequest){
						if(callback != null){
							callback.onComplete(request, "EDIT_NOTE_TOOL");
						}
						// reset also clears the callback and noteId, so a reused task needs
						// setNoteId and setCallback again before the next start.
						reset();
					}else{
						notifyResult(ERROR_NO_CONTEXT);
					}
				}else{
					notifyResult(ERROR_REQUEST);
				}
			}
		})
		.sendGet();
	}
	
}
