/*
 * Saves a new note: setNoteInfo supplies the subject, section and book details, NoteSaver performs
 * the uploads, and execute sends a SaveNoteRequest with the uploaded URLs. On success it first
 * requests the incentive score through submitNote, then calls onComplete with SAVE_NOTE_TOOL and
 * resets the task.
 */
package com.fenvilin.player.strongclasslib.player.notes;

import android.content.Context;

import com.fenvilin.player.strongclasslib.player.answer.ExerciseType;
import com.fenvilin.player.strongclasslib.request.BaseRequest;
import com.fenvilin.player.strongclasslib.request.RequestListener;
import com.fenvilin.player.strongclasslib.note.edit.SaveNoteRequest;

public class SaveNoteTask extends NoteSaver {
	
	private long subjectId;
	private long csId;
	
	private long timestamp;
	private String sectionTitle;
	private String bookTitle;
	private long updatedAt;
	
	private int chapter;
	private int section;
	
	public SaveNoteTask(Context ctx) {
		super(ctx);
	}
	
	/**
	 * Returns the NoteSaver type so the base setters can be chained straight after it.
	 */
	public NoteSaver setNoteInfo(long timestamp, long subjectId, long csId, String sectionTitle, String bookTitle, long updatedAt, int chapter, int section){
		this.subjectId = subjectId;
		this.csId = csId;
		this.timestamp = timestamp;
		this.sectionTitle = sectionTitle;
		this.bookTitle = bookTitle;
		this.updatedAt = updatedAt;
		this.chapter = chapter;
		this.section = section;
		return this;
	}

	@Override
	protected void reset() {
		super.reset();
		sectionTitle = null;
		bookTitle = null;
		updatedAt = 0;
		subjectId = csId = 0;
	}

	@Override
	protected void execute() {
		SaveNoteRequest request = new SaveNoteRequest();
		request.setNoteInfo(subjectId, csId, imageUrl, audioUrl, title, sectionTitle, bookTitle, updatedAt)
		.setListener(new RequestListener() {
			
			@Override
			public void onResult(boolean valid, BaseRequest request) {
				if(valid){
					if(request instanceof SaveNoteRequest){
						submitNote(bookTitle, sectionTitle, chapter, section,ExerciseType.SAVENOTE);
						if(callback != null){
							callback.onComplete(request, "SAVE_NOTE_TOOL");
						}
						// submitNote builds its title from bookTitle and sectionTitle when called,
						// so it must run before reset nulls them; afterwards the callback and note
						// details are gone and a reused task needs its setters called again.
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
